package frame.coreassemblys;

import core.interfaces.DoIScriptEngine;
import core.interfaces.DoISingletonModuleGroup;
import core.object.DoSingletonModule;

import cyrenor.module.do_Alipay1.implement.do_Alipay1_Model;
import cyrenor.module.do_AndroidPermission.implement.do_AndroidPermission_Model;

public class DoSingletonModuleGroupExtend implements DoISingletonModuleGroup {
	public DoSingletonModuleGroupExtend() {}
	/**
	 * Each call makes a new instance; the singleton factory keeps the first one per type.
	 */
	public DoSingletonModule createSingletonModule(DoIScriptEngine scriptEngine, String typeID) throws Exception {
		if ("do_AndroidPermission".equals(typeID)) return new do_AndroidPermission_Model();
		if ("do_Alipay1".equals(typeID)) return new do_Alipay1_Model();
		// Null for an unknown type ID sends DoSingletonModuleFactory on to the next registered
		// group.
		return null;
	}
}
