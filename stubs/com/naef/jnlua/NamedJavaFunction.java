// Stand-in for the JNLua binding (com.naef.jnlua), written over LuaJ; only what the torlavio host uses.
package com.naef.jnlua;

/**
 * A Java function that LuaState.register makes a Lua global under getName(). During invoke,
 * LuaState.checkString(i) reads argument i and LuaState.pushString adds a result; invoke returns
 * the number of results.
 */
public interface NamedJavaFunction {
	String getName();

	int invoke(LuaState luaState);
}
