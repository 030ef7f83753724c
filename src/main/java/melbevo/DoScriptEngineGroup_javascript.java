/*
 * Supplies the JavaScript script engine: a new DoScriptEngine_javascript for the ".js" extension,
 * otherwise null.
 */
package melbevo;

import core.interfaces.DoIScriptEngine;
import core.interfaces.DoIScriptEngineGroup;

public class DoScriptEngineGroup_javascript implements DoIScriptEngineGroup {
	@Override
	public DoIScriptEngine createScriptEngine(String fileExtension) throws Exception {
		return ".js".equals(fileExtension) ? new DoScriptEngine_javascript() : null;
	}
}
