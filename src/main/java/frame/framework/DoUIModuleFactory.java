/*
 * Builds UI modules in two ways. One parses a page source file into a container and returns its
 * root view; the other looks up a type ID through groups tried in registration order.
 * bindUIModuleView attaches the first view any group creates for a module and leaves the module
 * unbound if no group does.
 */
package frame.framework;

import core.interfaces.DoIPage;
import core.interfaces.DoIUIModuleFactory;
import core.interfaces.DoIUIModuleGroup;
import core.interfaces.DoIUIModuleView;
import core.object.DoSourceFile;
import core.object.DoUIContainer;
import core.object.DoUIModule;

import java.util.ArrayList;
import java.util.List;

public class DoUIModuleFactory implements DoIUIModuleFactory {
	private List<DoIUIModuleGroup> groups = new ArrayList<DoIUIModuleGroup>();
	public DoUIModuleFactory() {}
	public DoUIModule createUIModuleBySourceFile(String pageSourceFile, DoIPage pageModel, boolean isRoot) throws Exception {
		DoSourceFile sourceFile = pageModel.getCurrentApp().getSourceFS().getSourceByFileName(pageSourceFile);
		// Throws when the app's source file system has no such file, so an invalid page name fails
		// before any parsing.
		if (sourceFile == null) throw new Exception("试图加载一个无效的页面文件:" + pageSourceFile);
		DoUIContainer uiContainer = new DoUIContainer(pageModel);
		uiContainer.loadFromContent(sourceFile.getTxtContent(), null, null);
		// Only a root page also loads the default script for this source file.
		if (isRoot) uiContainer.loadDefaultScriptFile(pageSourceFile);
		return uiContainer.getRootView();
	}

	@Override
	public DoUIModule createUIModule(String typeID) throws Exception {
		for (DoIUIModuleGroup group : groups) {
			DoUIModule module = group.createUIModule(typeID);
			if (module != null) {
				module.setTypeID(typeID);
				return module;
			}
		}
		return null;
	}

	@Override
	public void registGroup(DoIUIModuleGroup group) {
		groups.add(group);
	}

	@Override
	public void bindUIModuleView(DoUIModule module) throws Exception {
		for (DoIUIModuleGroup group : groups) {
			DoIUIModuleView uiModuleView = group.createUIModuleView(module);
			if (uiModuleView != null) {
				module.setCurrentUIModuleView(uiModuleView);
				return;
			}
		}
	}

}
