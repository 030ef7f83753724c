/*
 * Bridges the global _do_mm_async_invoke to the host. It reads scriptsId, function name, parameter
 * bytes decoded with the platform default charset, and callback name. Errors are logged and
 * printed, not passed to the script.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.JavaVoidCallback;
import net.deviceone.v8.V8Array;

final class MmAsyncInvokeCallback implements JavaVoidCallback {
	/** 拥有该实例的对象 */
	final DoScriptHost_javascript host;
	
	/** 构造函数 */
	MmAsyncInvokeCallback(final DoScriptHost_javascript host) {
		this.host = host;
	}
	
	@Override
	public final void invoke(final V8Array args) {
		try {
			host._do_mm_async_invoke(args.getString(0), args.getString(1), new String(args.getBytes(2)), args.getString(3));
		} catch (final Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript", e);
			e.printStackTrace();
		}
	}
}
