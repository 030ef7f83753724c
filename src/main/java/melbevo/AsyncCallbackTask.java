/*
 * Runs the script-side _do_async_callback function on the V8 runtime, passing one string as its
 * only argument. Any failure is logged with that string and not rethrown.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.V8Array;

final class AsyncCallbackTask implements Runnable {
	AsyncCallbackTask(DoScriptHost_javascript scriptHost_javascript, String data) {
		host = scriptHost_javascript;
		this.data = data;
	}

	final DoScriptHost_javascript host;
	private final String data;

	@Override
	public final void run() {
		try {
			V8Array args = new V8Array(host.env);
			try {
				args.push(data);
				host.env.executeObjectFunction("_do_async_callback", args);
			} finally {
				// Released in finally so the native array handle is freed even when the script
				// call throws.
				args.release();
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("回调函数失败：_do_async_callback:\t" + data, e);
		}
	}
}
