// Stand-in for the V8 binding that melbevo imports, written over Rhino (see V8.java).
package net.deviceone.v8;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * An argument list: built by Java with push() to call a script function, or handed to a Java
 * callback holding the script's arguments.
 */
public class V8Array {
	private final List<Object> values = new ArrayList<Object>();

	/**
	 * The runtime is ignored, and nothing must be released, unlike the binding's arrays.
	 */
	public V8Array(V8 runtime) {
	}

	V8Array(Object[] scriptArgs) {
		values.addAll(Arrays.asList(scriptArgs));
	}

	public V8Array push(String value) {
		values.add(value);
		return this;
	}

	/** The value at index as a string; null when it is missing, null or undefined. */
	public String getString(int index) {
		Object value = index < values.size() ? values.get(index) : null;
		if (value == null || value instanceof Undefined)
			return null;
		return Context.toString(value);
	}

	/** The UTF-8 bytes of getString(index); null when that is null. */
	public byte[] getBytes(int index) {
		String value = getString(index);
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	/** Frees the list; it holds no values afterwards. */
	public void release() {
		values.clear();
	}

	Object[] toArray() {
		return values.toArray();
	}
}
