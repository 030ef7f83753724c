package core.interfaces;

import android.content.Context;

/**
 * Application-level hook of a module, called from the Application's onCreate.
 */
public interface DoIAppDelegate {
	void onCreate(Context context);

	/**
	 * Identifies the module type that this application hook belongs to.
	 */
	String getTypeID();
}
