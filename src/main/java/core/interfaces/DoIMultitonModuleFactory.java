/*
 * Contract that creates multiton modules by type ID and accepts group registrations.
 */
package core.interfaces;

import core.object.DoMultitonModule;

public interface DoIMultitonModuleFactory {
	DoMultitonModule createMultitonModule(String typeID) throws Exception;

	void registGroup(DoIMultitonModuleGroup moduleGroup);
}
