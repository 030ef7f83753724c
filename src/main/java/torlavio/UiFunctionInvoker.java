/*
 * Wraps one call of a UI module's async method, with its params, the host's engine and the
 * callback name, as a Runnable; a failure is logged together with errorInfo.
 */
package torlavio;

import core.DoServiceContainer;
import core.object.DoUIModule;

import org.json.JSONObject;

// Runs a UI-module's async method on a worker thread.
final class UiFunctionInvoker implements Runnable {
	final DoScriptHost_lua host;
	private final DoUIModule module;
	private final String functionName;
	private final JSONObject params;
	private final String callbackName;
	private final String errorInfo;

	UiFunctionInvoker(DoScriptHost_lua host, DoUIModule module,
			String functionName, JSONObject params, String callbackName,
			String errorInfo) {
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
			// params is passed as given, null included; any exception is logged with the function
			// name.
			this.module.invokeAsyncMethod(this.functionName, this.params,
					this.host.engine, this.callbackName);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError(
					"执行ui函数失败：" + this.functionName + ":\t" + this.errorInfo,
					e);
		}
	}
}
