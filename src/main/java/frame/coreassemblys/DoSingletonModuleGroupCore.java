/*
 * Maps three built-in singleton type IDs to objects that already exist rather than building new
 * ones. do_Global comes from the service container, and do_App and do_Page come from the calling
 * script engine's current app and page. Any other ID yields null.
 */
package frame.coreassemblys;

import core.DoServiceContainer;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoISingletonModuleGroup;
import core.object.DoSingletonModule;

public class DoSingletonModuleGroupCore implements DoISingletonModuleGroup {
	public DoSingletonModuleGroupCore() {}
	public DoSingletonModule createSingletonModule(DoIScriptEngine scriptEngine, String typeID) throws Exception {
		if ("do_Global".equals(typeID)) return (DoSingletonModule) DoServiceContainer.getGlobal();
		if ("do_App".equals(typeID)) return (DoSingletonModule) scriptEngine.getCurrentApp();
		if ("do_Page".equals(typeID)) return (DoSingletonModule) scriptEngine.getCurrentPage();
		return null;
	}
}
