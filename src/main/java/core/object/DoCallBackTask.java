/*
 * Binds a script engine to the name of a script function, and delivers results to that function
 * through the engine.
 */
package core.object;

import core.interfaces.DoIScriptEngine;

/**
 * 回调任务，该任务关联响应的脚本引擎和所需要执行的回调函数名
 * 
 *
 */
public class DoCallBackTask {
	private DoEventCollection eventCollection;
	private DoIScriptEngine scriptEngine;
	private String callbackMethodName;

	/**
	 * 创建一个回调任务，关联响应的脚本引擎和所需要执行的回调函数
	 * 
	 * @param scriptEngine
	 *            脚本引擎
	 * @param callbackMethodName
	 *            回调时需要执行的脚本方法名
	 */
	public DoCallBackTask(DoIScriptEngine scriptEngine, String callbackMethodName) {
		this.scriptEngine = scriptEngine;
		this.callbackMethodName = callbackMethodName;
	}

	/**
	 * 进行回调操作，主要是触发scriptEngine的callback函数，实现回调
	 * 
	 * @param jsonResult
	 * @throws Exception
	 */
	public void callback(DoInvokeResult jsonResult) throws Exception {
		// A null result becomes a fresh one with no sender, and the callback name is stamped into
		// the result before it is handed to the engine.
		if (jsonResult == null)
			jsonResult = new DoInvokeResult(null);
		jsonResult.setCallbackName(callbackMethodName);
		scriptEngine.callback(callbackMethodName, jsonResult);
	}

	/**
	 * 结束回调，解除对scriptEngine的引用
	 */
	public void dispose() {
		// Disposing asks the attached collection to drop every task of this engine, not only this
		// one, then releases the engine; a second call does nothing.
		if (scriptEngine != null) {
			if (eventCollection != null) {
				eventCollection.unsubscribe(scriptEngine);
				eventCollection = null;
			}
			scriptEngine = null;
		}
	}

	/**
	 * 获得回调函数
	 * 
	 * @return 回调函数名
	 */
	public String getCallbackMethodName() {
		return callbackMethodName;
	}

	/**
	 * 获得回调的脚本引擎
	 * 
	 * @return
	 */
	public DoIScriptEngine getScriptEngine() {
		return scriptEngine;
	}

	/**
	 * 设置事件集合对象
	 * 
	 * @param collection
	 */
	public void setEventCollection(DoEventCollection collection) {
		this.eventCollection = collection;
	}
}
