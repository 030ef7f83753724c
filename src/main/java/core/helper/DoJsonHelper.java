package core.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of JSON values.
 */
public class DoJsonHelper {
	public static String getString(JSONObject json, String key, String defaultValue) {
		if (json == null || !json.has(key) || json.isNull(key))
			return defaultValue;
		return json.opt(key).toString();
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (json == null || !json.has(key) || json.isNull(key))
			return defaultValue;
		return json.optInt(key, defaultValue);
	}

	/** The array under key, or null when absent or not an array. */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	/** The object the text holds, or null when the text is empty or not a JSON object. */
	public static JSONObject loadDataFromText(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}
}
