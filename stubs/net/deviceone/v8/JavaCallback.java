// Stand-in for the V8 binding that melbevo imports, written over Rhino (see V8.java).
package net.deviceone.v8;

/** A Java function registered on the runtime whose return value goes back to script. */
public interface JavaCallback {
	/**
	 * No receiver argument, unlike the binding's invoke(receiver, parameters).
	 */
	Object invoke(V8Array params);
}
