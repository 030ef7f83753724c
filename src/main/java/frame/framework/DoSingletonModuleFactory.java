package frame.framework;

import core.interfaces.DoIScriptEngine;
import core.interfaces.DoISingletonModuleFactory;
import core.interfaces.DoISingletonModuleGroup;
import core.object.DoSingletonModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoSingletonModuleFactory implements DoISingletonModuleFactory {
	private final List<DoISingletonModuleGroup> groups = new ArrayList<DoISingletonModuleGroup>();
	/**
	 * instances is keyed by type ID and holds only modules stamped here; addresses is keyed by
	 * unique key and holds every module handed out.
	 */
	private final Map<String, DoSingletonModule> instances = new HashMap<String, DoSingletonModule>();
	private final Map<String, DoSingletonModule> addresses = new HashMap<String, DoSingletonModule>();

	public DoSingletonModuleFactory() {}

	@Override
	public synchronized void registGroup(DoISingletonModuleGroup group) {
		groups.add(group);
	}

	/**
	 * Groups are asked in registration order. A module a group creates has no type ID yet: it is
	 * stamped with the requested one and kept, so every later request gets the same instance. The
	 * objects the core group hands back (global, app, page) carry their type already and are asked
	 * for each time.
	 */
	@Override
	public synchronized DoSingletonModule createSingletonModule(DoIScriptEngine scriptEngine, String typeID) throws Exception {
		// A cached module is returned without asking any group.
		DoSingletonModule module = instances.get(typeID);
		if (module != null)
			return module;
		for (DoISingletonModuleGroup group : groups) {
			module = group.createSingletonModule(scriptEngine, typeID);
			if (module != null) {
				if (module.getTypeID() == null) {
					module.setTypeID(typeID);
					instances.put(typeID, module);
				}
				// Every module handed out can be found by its unique key; a later module with the
				// same key replaces the earlier one.
				addresses.put(module.getUniqueKey(), module);
				return module;
			}
		}
		return null;
	}

	/** The singleton module handed out under this address, or null. */
	@Override
	public synchronized DoSingletonModule getSingletonModuleAddress(String uniqueKey) {
		return addresses.get(uniqueKey);
	}
}
