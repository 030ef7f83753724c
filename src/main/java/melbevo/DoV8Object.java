/*
 * Wraps one V8 runtime together with the reuse count kept by the factory. create starts the
 * runtime and runs REQUIRE_STRING. Clearing variables and loading modules are not run here
 * directly but posted to the UI thread.
 */
package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.V8;

public class DoV8Object {

	private int count;
	V8 runtime;

	public void clearScriptsVariables() {
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new ClearVariablesTask(this));
	}

	public void create() {
		runtime = V8.createV8Runtime();
		runtime.executeScript(DoScriptHost_javascript.REQUIRE_STRING);
	}

	public void dispose() {
		if (runtime != null) {
			try {
				runtime.release(false);
				runtime = null;
			} catch (Throwable e) {
				DoServiceContainer.getLogEngine().writeError("[js_env]内存释放失败", new Exception(e));
			}
		}
	}

	public int getCount() {
		return this.count;
	}

	public V8 getEnv() {
		return runtime;
	}

	public void loadScriptsAsModules(String source, String moduleName, String fileName, String address) {
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new LoadModuleTask(this, source, moduleName, fileName, address));
	}

	public void setCount() {
		this.count++;
	}
}
