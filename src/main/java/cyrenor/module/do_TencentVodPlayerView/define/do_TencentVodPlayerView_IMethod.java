/*
 * Declares the script-callable methods: pause and resume run synchronously and receive an invoke
 * result, while play runs asynchronously and receives only a callback function name.
 */
package cyrenor.module.do_TencentVodPlayerView.define;

import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;

import org.json.JSONObject;

/**
 * 声明自定义扩展组件方法
 */
public interface do_TencentVodPlayerView_IMethod {

	void pause(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;
	void resume(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;

	void play(JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception;

}
