/*
 * Declares the script-callable operations: pause and resume run synchronously and fill a result
 * object, while play is asynchronous and receives a callback function name instead.
 */
package cyrenor.module.do_TencentSVPlayerView.define;

import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;

import org.json.JSONObject;

/**
 * UI组件方法规范
 *
 */
public interface do_TencentSVPlayerView_IMethod {
    //同步
    void pause(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;

    void resume(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;

    //异步
    void play(JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception;
}
