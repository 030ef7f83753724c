/*
 * Wraps one call of a multiton module's async method, with its params, the host's engine and the
 * callback name, as a Runnable; a failure is logged rather than thrown.
 */
package torlavio;

import core.DoServiceContainer;
import core.object.DoMultitonModule;

import org.json.JSONObject;

// Runs a multiton-module's async method on a worker thread.
final class MultitonFunctionInvoker implements Runnable {
	final DoScriptHost_lua host;
	private final JSONObject params;
	private final DoMultitonModule module;
	private final String functionName;
	private final String callbackName;

	MultitonFunctionInvoker(DoScriptHost_lua host, JSONObject params,
			DoMultitonModule module, String functionName, String callbackName) {
		this.host = host;
		this.params = params;
		this.module = module;
		this.functionName = functionName;
		this.callbackName = callbackName;
	}

	@Override
	public final void run() {
		// Null params are replaced by an empty JSONObject, so the module always receives an
		// object.
		JSONObject p = this.params == null ? new JSONObject() : this.params;
		try {
			this.module.invokeAsyncMethod(this.functionName, p,
					this.host.engine, this.callbackName);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError(
					"执行mm函数失败：" + this.functionName, e);
		}
	}
}
