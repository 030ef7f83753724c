/*
 * Contract of one app: its source and data file systems, its ID, a registry of multiton modules
 * keyed by address, and app-wide events.
 */
package core.interfaces;

import core.object.DoMultitonModule;

public interface DoIApp {
	DoISourceFS getSourceFS();

	DoIDataFS getDataFS();

	String getAppID();

	DoMultitonModule createMultitonModule(String typeID, String address) throws Exception;

	boolean deleteMultitonModule(String uniqueKey) throws Exception;

	DoMultitonModule getMultitonModule(String uniqueKey);

	/** data is a JSONObject, a String or null. */
	void fireEvent(String eventName, Object data);
}
