/*
 * Contract that creates singleton modules for a script engine and type ID, accepts group
 * registrations and finds a module by unique key.
 */
package core.interfaces;

import core.object.DoSingletonModule;

public interface DoISingletonModuleFactory {
	void registGroup(DoISingletonModuleGroup group);

	DoSingletonModule createSingletonModule(DoIScriptEngine scriptEngine, String typeID) throws Exception;

	DoSingletonModule getSingletonModuleAddress(String uniqueKey);
}
