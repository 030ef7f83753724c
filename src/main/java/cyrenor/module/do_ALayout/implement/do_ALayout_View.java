/*
 * Android view of the absolute layout. It binds to its model in loadView, hands property changes
 * to the shared basic-property helper, and sizes itself from the model on each redraw. It answers
 * one synchronous script method, add. That call reads a `.ui` source file of the current page's
 * app, builds a new UI container from it under this layout's model, and moves that container's
 * root view to the given x and y.
 */
package cyrenor.module.do_ALayout.implement;

import android.content.Context;
import android.widget.FrameLayout;

import core.helper.DoJsonHelper;
import core.helper.DoUIModuleHelper;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoIUIModuleView;
import core.object.DoInvokeResult;
import core.object.DoSourceFile;
import core.object.DoUIContainer;
import core.object.DoUIModule;

import cyrenor.module.do_ALayout.define.do_ALayout_IMethod;
import cyrenor.module.do_ALayout.define.do_ALayout_MAbstract;

import java.util.Map;

import org.json.JSONObject;

/**
 * Places each child at its own position and size (FrameLayout margins).
 */
public class do_ALayout_View extends FrameLayout implements DoIUIModuleView, do_ALayout_IMethod {
	private do_ALayout_MAbstract model;

	public do_ALayout_View(Context context) {
		super(context);
	}

	@Override
	public void loadView(DoUIModule module) throws Exception {
		// This must come first, because add dereferences model and getModel returns it.
		this.model = (do_ALayout_MAbstract) module;
	}

	@Override
	public boolean onPropertiesChanging(Map<String, String> changedValues) {
		// Every change is accepted and none is vetoed before it is applied.
		return true;
	}

	@Override
	public void onPropertiesChanged(Map<String, String> changedValues) {
		// Every change goes to the shared helper for basic properties, since this layout has no
		// properties of its own.
		DoUIModuleHelper.handleBasicViewProperChanged(model, changedValues);
	}

	@Override
	public boolean invokeSyncMethod(String methodName, JSONObject dictParas, DoIScriptEngine scriptEngine, DoInvokeResult invokeResult) throws Exception {
		if ("add".equals(methodName)) {
			add(dictParas, scriptEngine, invokeResult);
			return true;
		}
		// Any other name is not handled by this view.
		return false;
	}

	@Override
	public boolean invokeAsyncMethod(String methodName, JSONObject dictParas, DoIScriptEngine scriptEngine, String callbackFuncName) throws Exception {
		// There are no asynchronous methods, so every name returns false.
		return false;
	}

	/**
	 * add({path, id, x, y}) puts the tree of a `.ui` file into this layout at x, y (design pixels).
	 * Its views are then reached as "<id>.<view id>"; the result is that container id.
	 */
	@Override
	public void add(JSONObject dictParas, DoIScriptEngine scriptEngine, DoInvokeResult invokeResult) throws Exception {
		String path = DoJsonHelper.getString(dictParas, "path", "");
		DoSourceFile file = model.getCurrentPage().getCurrentApp().getSourceFS().getSourceByFileName(path);
		// A path that is not among the app's source files fails the call before any container is
		// built.
		if (file == null)
			throw new Exception("试图加载一个无效的页面文件:" + path);
		String id = DoJsonHelper.getString(dictParas, "id", "");
		DoUIContainer container = new DoUIContainer(model.getCurrentPage());
		// An empty id passes null, so the container's own id is used, and the result returns
		// whichever id the container ends up with.
		container.loadFromContent(file.getTxtContent(), id.length() == 0 ? null : id, model);
		// x and y default to "0", so {path: "a.ui"} places the tree at this layout's top-left
		// corner.
		container.getRootView().setPropertyValue("x", DoJsonHelper.getString(dictParas, "x", "0"));
		container.getRootView().setPropertyValue("y", DoJsonHelper.getString(dictParas, "y", "0"));
		invokeResult.setResultText(container.getId());
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void onRedraw() {
		// Position and size are read from the model again on every redraw, so property changes
		// take effect here.
		setLayoutParams(DoUIModuleHelper.getLayoutParams(model));
	}

	@Override
	public DoUIModule getModel() {
		return model;
	}
}
