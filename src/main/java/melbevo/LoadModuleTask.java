package melbevo;

import android.text.TextUtils;

import core.DoServiceContainer;

import net.deviceone.v8.V8Array;

/**
 * Calls the script-side _do_load_scripts_as_module with source, name and root path. preDefine is
 * added only when it is non-empty, so the script receives three or four arguments.
 */
final class LoadModuleTask implements Runnable {
	LoadModuleTask(DoV8Object v8Object, String source, String moduleName, String rootPath, String preDefine) {
		host = v8Object;
		this.source = source;
		this.moduleName = moduleName;
		this.rootPath = rootPath;
		this.preDefine = preDefine;
	}

	final DoV8Object host;
	private final String source;
	private final String moduleName;
	private final String rootPath;
	private final String preDefine;

	@Override
	public final void run() {
		try {
			V8Array params = new V8Array(host.runtime);
			try {
				params.push(source);
				params.push(moduleName);
				params.push(rootPath);
				if (!TextUtils.isEmpty(preDefine))
					params.push(preDefine);
				host.runtime.executeObjectFunction("_do_load_scripts_as_module", params);
			} finally {
				params.release();
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("加载模块失败:\t" + moduleName, e);
		}
	}

}
