package core.object;

import org.json.JSONObject;

/**
 * A module of which one instance serves every script (sm).
 */
public class DoSingletonModule extends DoModule {
	public DoSingletonModule() throws Exception {
		super();
	}

	/**
	 * Raises the event to the scripts that subscribed to it; data (a JSONObject, a text or null) is
	 * the result's data.
	 */
	public void fireEvent(String eventName, Object data) {
		// The result is tagged with this module's unique key.
		DoInvokeResult result = new DoInvokeResult(getUniqueKey());
		if (data instanceof JSONObject)
			result.setResultNode((JSONObject) data);
		else if (data != null)
			result.setResultText(data.toString());
		// Without an event center the event is dropped and nothing is reported.
		if (getEventCenter() != null)
			getEventCenter().fireEvent(eventName, result);
	}
}
