package core.helper;

import core.DoServiceContainer;
import core.interfaces.DoIScriptEngine;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;
import core.object.DoUIContainer;
import core.object.DoUIModule;

/**
 * Turns the addresses that scripts pass into modules.
 */
public class DoScriptEngineHelper {
	/** An address ("@...") of a singleton handed out before, or a type id. */
	public static DoSingletonModule parseSingletonModule(DoIScriptEngine engine, String address) throws Exception {
		if (address == null || address.length() == 0)
			return null;
		if (address.startsWith("@"))
			return DoServiceContainer.getSingletonModuleFactory().getSingletonModuleAddress(address);
		return DoServiceContainer.getSingletonModuleFactory().createSingletonModule(engine, address);
	}

	/** A multiton module of the engine's page, else of its app. */
	public static DoMultitonModule parseMultitonModule(DoIScriptEngine engine, String address) {
		DoMultitonModule module = null;
		if (engine.getCurrentPage() != null)
			module = engine.getCurrentPage().getMultitonModule(address);
		if (module == null && engine.getCurrentApp() != null)
			module = engine.getCurrentApp().getMultitonModule(address);
		return module;
	}

	/** "<container id>.<view id>" on the engine's page. */
	public static DoUIModule parseUIModule(DoIScriptEngine engine, String address) {
		if (address == null || engine.getCurrentPage() == null)
			return null;
		int index = address.lastIndexOf('.');
		if (index < 0)
			return null;
		DoUIContainer container = engine.getCurrentPage().getUIContainer(address.substring(0, index));
		return container == null ? null : container.getUIModuleByID(address.substring(index + 1));
	}
}
