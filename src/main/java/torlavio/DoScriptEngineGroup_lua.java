/*
 * Supplies a Lua engine only for the exact extension ".lua"; any other value, null included,
 * yields null.
 */
package torlavio;

import core.interfaces.DoIScriptEngine;
import core.interfaces.DoIScriptEngineGroup;

public class DoScriptEngineGroup_lua implements DoIScriptEngineGroup {
	@Override
	public DoIScriptEngine createScriptEngine(String matchExtName) throws Exception {
		if (".lua".equals(matchExtName)) {
			return new DoScriptEngine_lua();
		}
		return null;
	}
}
