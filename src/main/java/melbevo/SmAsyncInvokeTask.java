/*
 * Runs one asynchronous singleton-module call on a thread started by _do_sm_async_invoke. The
 * parameters are passed unchanged because the host already replaced null with an empty object.
 * rawParams keeps the original text only for the error log.
 */
package melbevo;

import core.DoServiceContainer;
import core.object.DoSingletonModule;

import org.json.JSONObject;

final class SmAsyncInvokeTask implements Runnable {
	final DoScriptHost_javascript host;
	private final DoSingletonModule module;
	private final String methodName;
	private final JSONObject params;
	private final String callbackName;
	private final String rawParams;
	
	SmAsyncInvokeTask(final DoScriptHost_javascript host, final DoSingletonModule module, final String methodName, final JSONObject params, final String callbackName, final String rawParams) {
		this.host = host;
		this.module = module;
		this.methodName = methodName;
		this.params = params;
		this.callbackName = callbackName;
		this.rawParams = rawParams;
	}
	
	@Override
	public final void run() {
		try {
			module.invokeAsyncMethod(methodName, params, host.engine, callbackName);
		} catch (final Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + methodName + ":\t" + this.rawParams, e);
		}
	}
}
