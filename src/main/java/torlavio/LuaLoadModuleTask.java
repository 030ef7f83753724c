/*
 * Loads a module source through the Lua global _do_load_scripts_as_module, which the host
 * constructor defines. The function, the source and the name are pushed in that order to match its
 * (s, m) parameters; failures are logged with the module name.
 */
package torlavio;

import core.DoServiceContainer;

final class LuaLoadModuleTask implements Runnable {
	  LuaLoadModuleTask(DoScriptHost_lua scriptHost_lua, String script, String moduleName) {
	    host = scriptHost_lua;
	    source = script;
	    this.moduleName = moduleName;
	  }

	  final DoScriptHost_lua host;
	  private final String source;
	  private final String moduleName;

	  @Override
	  public final void run() {
	    try {
	      host.state.getGlobal("_do_load_scripts_as_module");
	      host.state.pushString(source);
	      host.state.pushString(moduleName);
	      // Two arguments, no results kept.
	      host.state.call(2, 0);
	    } catch (Exception e) {
	      DoServiceContainer.getLogEngine().writeError("加载模块失败： \t" + moduleName, e);
	    }
	  }
}
