/*
 * Wraps one call of a singleton module's async method, with its params, the host's engine and the
 * callback name, as a Runnable; a failure is logged together with errorInfo.
 */
package torlavio;

import core.DoServiceContainer;
import core.object.DoSingletonModule;

import org.json.JSONObject;

// Runs a singleton-module's async method on a worker thread.
final class SingletonFunctionInvoker implements Runnable {
	final DoScriptHost_lua host;
	private final DoSingletonModule module;
	private final String functionName;
	private final JSONObject params;
	private final String callbackName;
	private final String errorInfo;

	SingletonFunctionInvoker(DoScriptHost_lua host,
			DoSingletonModule module, String functionName, JSONObject params,
			String callbackName, String errorInfo) {
		this.host = host;
		this.module = module;
		this.functionName = functionName;
		this.params = params;
		this.callbackName = callbackName;
		this.errorInfo = errorInfo;
	}

	@Override
	public final void run() {
		try {
			// params is passed as given, null included; errorInfo is used only in the log message.
			this.module.invokeAsyncMethod(this.functionName, this.params,
					this.host.engine, this.callbackName);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError(
					"执行sm函数失败：" + this.functionName + ":\t" + this.errorInfo, e);
		}
	}
}
