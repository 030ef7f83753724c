/*
 * Bridges the global _do_sm_sync_invoke. It reads scriptsId, function name and parameter bytes
 * from V8 and returns the host's result string. If reading the arguments throws, the error is
 * logged and the script gets null back.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.JavaCallback;
import net.deviceone.v8.V8Array;

final class SmSyncInvokeCallback implements JavaCallback {
	/** 拥有该实例的对象 */
	final DoScriptHost_javascript host;
	
	/** 构造函数 */
	SmSyncInvokeCallback(final DoScriptHost_javascript host) {
		this.host = host;
	}
	
	@Override
	public final Object invoke(final V8Array params) {
		Object value = null;
		try {
			value = host._do_sm_sync_invoke(params.getString(0), params.getString(1), new String(params.getBytes(2)));
		} catch (final Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript", e);
			e.printStackTrace();
		}
		
		return value;
	}
}
