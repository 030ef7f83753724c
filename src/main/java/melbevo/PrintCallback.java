/*
 * Script-callable print hook: argument 0 is read as a tag and argument 1 as bytes, and both go to
 * the host's _do_print.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.JavaVoidCallback;
import net.deviceone.v8.V8Array;

final class PrintCallback implements JavaVoidCallback {
	PrintCallback(DoScriptHost_javascript scriptHost_javascript) {
		host = scriptHost_javascript;
	}

	final DoScriptHost_javascript host;

	@Override
	public final void invoke(V8Array parameters) {
		try {
			// The bytes are decoded with the platform default charset.
			host._do_print(parameters.getString(0), new String(parameters.getBytes(1)));
		} catch (Exception ex) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript", ex);
			ex.printStackTrace();
		}
	}

}
