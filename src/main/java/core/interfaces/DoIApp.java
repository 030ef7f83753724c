package core.interfaces;

import core.object.DoMultitonModule;

import org.json.JSONObject;

public interface DoIApp {
	DoISourceFS getSourceFS();

	DoIDataFS getDataFS();

	String getAppID();

	DoMultitonModule createMultitonModule(String typeID, String address) throws Exception;

	boolean deleteMultitonModule(String uniqueKey) throws Exception;

	DoMultitonModule getMultitonModule(String uniqueKey);

	void fireEvent(String eventName, JSONObject data);
}
