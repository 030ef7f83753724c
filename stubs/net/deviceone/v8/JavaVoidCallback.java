// Stand-in for the V8 binding that melbevo imports, written over Rhino (see V8.java).
package net.deviceone.v8;

/** A Java function registered on the runtime that returns nothing to script. */
public interface JavaVoidCallback {
	/**
	 * No receiver argument, unlike the binding's invoke(receiver, parameters).
	 */
	void invoke(V8Array params);
}
