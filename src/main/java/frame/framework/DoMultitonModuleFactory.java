/*
 * Creates multiton modules by asking registered groups, in registration order, for a type ID. The
 * first non-null module is stamped with that type ID and returned; null means no group knows the
 * type.
 */
package frame.framework;

import core.interfaces.DoIMultitonModuleFactory;
import core.interfaces.DoIMultitonModuleGroup;
import core.object.DoMultitonModule;

import java.util.ArrayList;
import java.util.List;

public class DoMultitonModuleFactory implements DoIMultitonModuleFactory {
	private List<DoIMultitonModuleGroup> groups = new ArrayList<DoIMultitonModuleGroup>();
	public DoMultitonModuleFactory() {}

	@Override
	public DoMultitonModule createMultitonModule(String typeID) throws Exception {
		for (DoIMultitonModuleGroup group : groups) {
			DoMultitonModule module = group.createMultitonModule(typeID);
			if (module != null) {
				module.setTypeID(typeID);
				return module;
			}
		}
		return null;
	}

	@Override
	public void registGroup(DoIMultitonModuleGroup moduleGroup) {
		groups.add(moduleGroup);
	}
}
