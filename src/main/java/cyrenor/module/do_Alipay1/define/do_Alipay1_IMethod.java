/*
 * Declares the pay and auth operations, each taking JSON parameters, the script engine and a
 * callback function name instead of a result object.
 */
package cyrenor.module.do_Alipay1.define;

import core.interfaces.DoIScriptEngine;

import org.json.JSONObject;

public interface do_Alipay1_IMethod {
	void pay(JSONObject _dictParas,DoIScriptEngine _scriptEngine,String _callbackFuncName) throws Exception;
	void auth(JSONObject _dictParas,DoIScriptEngine _scriptEngine,String _callbackFuncName) throws Exception;
}
