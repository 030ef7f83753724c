package melbevo;

import core.DoServiceContainer;

import net.deviceone.v8.V8;

public class DoV8Object {

	private int count;
	V8 runtime;

	public void clearScriptsVariables() {
		// Clearing is posted to the UI thread, so a runtime pushed back into the pool may be
		// handed out again before its variables are cleared.
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new ClearVariablesTask(this));
	}

	public void create() {
		runtime = V8.createV8Runtime();
		String REQUIRE_STRING = "!function(b){var a;a=function(c){this.id=c},a.ins=a.prototype={constructor:a},a.Loaded={},a.loadScript=function(c){return b._do_require(c)},a.newObj=function(c){return new Function(\"module\",\"exports\",\"require\",\"__filename\",\"__address\",c)},a.ins.newEnv=function(c){var d={exports:{}};return a.newObj(c).call(b,d,d.exports,a.requireFunc,b.__filename,b.__address),this.exports=d.exports,this},a.ins.setOneObj=function(){return a.Loaded[this.id]=this,this},a.newExport=function(d,c){return new a(c).newEnv(d).setOneObj().exports},b.require=a.requireFunc=function(c){var d=a.Loaded[c];return d?d.exports:a.newExport(a.loadScript(c),c)},b._do_load_scripts_as_module=function(e,d,c,f){b.__filename=c;b.__address=f;new a(d).newEnv(e).setOneObj()},b._do_clear_scripts_variables=function(){b.__filename=null;b.__address=null;var c;for(c in a.Loaded){a.Loaded.hasOwnProperty(c)&&\"deviceone\"!==c&&(a.Loaded[c]=void 0,delete a.Loaded[c])}}}(this);";
		// The bootstrap must run before any module load or clear, since both call the functions it
		// defines.
		runtime.executeScript(REQUIRE_STRING);
	}

	public void dispose() {
		if (runtime != null) {
			try {
				// Release errors are logged and do not propagate; on failure runtime stays
				// non-null, so a later dispose tries again.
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

	public void loadScriptsAsModules(String scriptId, String address, String script, String context) {
		DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new LoadModuleTask(this, scriptId, address, script, context));
	}

	public void setCount() {
		// Counts reuses from the pool; the factory compares it with USAGE_COUNT.
		this.count++;
	}
}
