/*
 * Contract that creates UI modules from a page source file or from a type ID, and binds a view to
 * a module. DoUIContainer uses the last two.
 */
package core.interfaces;

import core.object.DoUIModule;

public interface DoIUIModuleFactory {
	DoUIModule createUIModuleBySourceFile(String pageSourceFile, DoIPage pageModel, boolean isRoot) throws Exception;

	DoUIModule createUIModule(String typeID) throws Exception;

	void registGroup(DoIUIModuleGroup group);

	void bindUIModuleView(DoUIModule module) throws Exception;
}
