// Stand-in for the JNLua binding (com.naef.jnlua), written over LuaJ; only what the torlavio host uses.
package com.naef.jnlua;

/**
 * Thrown by LuaState when a chunk does not compile or a call raises a Lua error; the message is
 * the Lua message.
 */
public class LuaException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LuaException(String msg) {
		super(msg);
	}

	public LuaException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
