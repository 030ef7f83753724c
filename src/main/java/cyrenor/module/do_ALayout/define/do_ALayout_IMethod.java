/*
 * Declares one add operation that takes JSON parameters, the script engine and a result object to
 * fill.
 */
package cyrenor.module.do_ALayout.define;

import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;

import org.json.JSONObject;

public interface do_ALayout_IMethod {
	void add(JSONObject _dictParas,DoIScriptEngine _scriptEngine,DoInvokeResult _invokeResult) throws Exception;
}
