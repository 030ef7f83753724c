/*
 * Calls the Lua global _do_async_callback with one string on the UI thread, logging any failure.
 * The function is pushed first and then its argument, as a Lua call requires.
 */
package torlavio;

import core.DoServiceContainer;

final class LuaCallbackTask implements Runnable {
	LuaCallbackTask(DoScriptHost_lua scriptHost_lua, String data) {
		host = scriptHost_lua;
		this.data = data;
	}

	final DoScriptHost_lua host;
	private final String data;

	@Override
	public final void run() {
		try {
			host.state.getGlobal("_do_async_callback");
			host.state.pushString(data);
			// One argument and no results are taken back.
			host.state.call(1, 0);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行lua回调函数失败： \t" + data, e);
		}
	}

}
