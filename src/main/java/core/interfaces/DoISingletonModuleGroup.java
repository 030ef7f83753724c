/*
 * One registered source of singleton modules, creating one for a script engine and type ID.
 */
package core.interfaces;

import core.object.DoSingletonModule;

public interface DoISingletonModuleGroup {
	DoSingletonModule createSingletonModule(DoIScriptEngine scriptEngine, String typeID) throws Exception;
}
