/*
 * Runs one asynchronous multiton-module call on a thread started by _do_mm_async_invoke. It uses
 * the host's engine as read at run time and an empty object for null parameters. Failures are only
 * logged, since no caller waits on this thread.
 */
package melbevo;

import core.DoServiceContainer;
import core.object.DoMultitonModule;

import org.json.JSONObject;

final class MmAsyncInvokeTask implements Runnable {
	final DoScriptHost_javascript host;
	private final JSONObject params;
	private final DoMultitonModule module;
	private final String methodName;
	private final String callbackName;
	
	MmAsyncInvokeTask(final DoScriptHost_javascript host, final JSONObject params, final DoMultitonModule module, final String methodName, final String callbackName) {
		this.host = host;
		this.params = params;
		this.module = module;
		this.methodName = methodName;
		this.callbackName = callbackName;
	}
	
	@Override
	public final void run() {
		JSONObject _param = this.params;
		try {
			if (_param == null)
				_param = new JSONObject();
			module.invokeAsyncMethod(methodName, _param, host.engine, callbackName);
		} catch (final Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + methodName, e);
		}
	}
}
