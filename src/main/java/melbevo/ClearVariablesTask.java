/*
 * Runs the script function named by CLEAR_SCRIPTS_VARIABLES on the host's runtime with no
 * arguments, and logs any failure instead of rethrowing it.
 */
package melbevo;

import core.DoServiceContainer;

final class ClearVariablesTask implements Runnable {
	ClearVariablesTask(DoV8Object v8Object) {
		host = v8Object;
	}

	final DoV8Object host;

	@Override
	public final void run() {
		try {
			host.runtime.executeObjectFunction(DoScriptHost_javascript.CLEAR_SCRIPTS_VARIABLES, null);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("加载模块失败: clearScriptsVariables\t", e);
		}
	}

}
