package melbevo;

import android.text.TextUtils;

import core.DoServiceContainer;

import net.deviceone.v8.V8Array;

/**
 * Calls the script-side _do_load_scripts_as_module with source, name and file name. address is
 * added only when it is non-empty, so the script receives three or four arguments.
 */
final class LoadModuleTask implements Runnable {
	LoadModuleTask(DoV8Object v8Object, String source, String moduleName, String fileName, String address) {
		host = v8Object;
		this.source = source;
		this.moduleName = moduleName;
		this.fileName = fileName;
		this.address = address;
	}

	final DoV8Object host;
	private final String source;
	private final String moduleName;
	private final String fileName;
	private final String address;

	@Override
	public final void run() {
		try {
			V8Array params = new V8Array(host.runtime);
			try {
				params.push(source);
				params.push(moduleName);
				params.push(fileName);
				if (!TextUtils.isEmpty(address))
					params.push(address);
				host.runtime.executeObjectFunction(DoScriptHost_javascript.LOAD_SCRIPTS_AS_MODULE, params);
			} finally {
				params.release();
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("加载模块失败:\t" + moduleName, e);
		}
	}

}
