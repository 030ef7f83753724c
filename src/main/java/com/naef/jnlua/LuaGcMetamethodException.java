package com.naef.jnlua;

/**
 * Represents an exception from a {@code __gc} metamethod.
 */
public class LuaGcMetamethodException extends LuaException {
	/**
	 * Fixed so serialized instances stay compatible while the class fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a {@code LuaGcMetamethodException} with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public LuaGcMetamethodException(String msg) {
		super(msg);
	}

	/**
	 * Constructs a {@code LuaGcMetamethodException} with the specified
	 * detail message and cause.
	 *
	 * @param msg
	 *            the detail message
	 * @param cause
	 *            the cause
	 */
	public LuaGcMetamethodException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
