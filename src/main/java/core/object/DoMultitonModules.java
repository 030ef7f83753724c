package core.object;

import core.DoServiceContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The multiton modules that scripts created in one scope (an app or a page), by address.
 */
public class DoMultitonModules {
	/**
	 * Keyed by each module's unique key, which scripts use as its address.
	 */
	private final Map<String, DoMultitonModule> modules = new HashMap<String, DoMultitonModule>();

	/** A new module of the type from the multiton factory, or null when no group knows the type. */
	public synchronized DoMultitonModule create(String typeID) throws Exception {
		DoMultitonModule module = DoServiceContainer.getMultitonModuleFactory().createMultitonModule(typeID);
		// A null module is handed back to the caller but never stored.
		if (module != null)
			modules.put(module.getUniqueKey(), module);
		return module;
	}

	/** Disposes the module at the address; false when this scope has none there. */
	public synchronized boolean delete(String uniqueKey) {
		// The module is removed before it is disposed, so a second delete of the same key returns
		// false and does not dispose it twice.
		DoMultitonModule module = modules.remove(uniqueKey);
		if (module == null)
			return false;
		module.dispose();
		return true;
	}

	public synchronized DoMultitonModule get(String uniqueKey) {
		return modules.get(uniqueKey);
	}

	public synchronized void dispose() {
		for (DoMultitonModule module : modules.values())
			module.dispose();
		modules.clear();
	}
}
