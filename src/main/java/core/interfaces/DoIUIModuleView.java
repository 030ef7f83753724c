/*
 * Native view behind a UI module. DoUIContainer calls loadView, then onPropertiesChanged with all
 * values, then onRedraw. DoUIModule falls back to its invoke methods when it does not handle a
 * call itself.
 */
package core.interfaces;

import core.object.DoInvokeResult;
import core.object.DoUIModule;

import java.util.Map;

import org.json.JSONObject;

public interface DoIUIModuleView {
	void loadView(DoUIModule module) throws Exception;

	/**
	 * Returning false makes DoUIModule drop the whole change and keep the old values.
	 */
	boolean onPropertiesChanging(Map<String, String> changedValues);

	void onPropertiesChanged(Map<String, String> changedValues);

	boolean invokeSyncMethod(String methodName, JSONObject dictParas, DoIScriptEngine scriptEngine, DoInvokeResult invokeResult) throws Exception;

	boolean invokeAsyncMethod(String methodName, JSONObject dictParas, DoIScriptEngine scriptEngine, String callbackFuncName) throws Exception;

	void onDispose();

	void onRedraw();

	DoUIModule getModel();
}
