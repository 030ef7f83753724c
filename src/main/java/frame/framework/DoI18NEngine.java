/*
 * Looks up localized text by key. When the primary table gives an empty result and the language is
 * not EN, it uses a second table instead.
 */
package frame.framework;

import core.helper.DoJsonHelper;
import core.interfaces.DoII18NEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class DoI18NEngine implements DoII18NEngine {
	private JSONObject texts;
	private JSONObject fallbackTexts;
	private String language;
	public DoI18NEngine() throws JSONException {
	}

	public String getText(String key) throws Exception {
		String result = DoJsonHelper.getString(texts, key, "");
		if ((result == null || "".equals(result)) && !"EN".equals(language)) {
			result = DoJsonHelper.getString(fallbackTexts, key, "");
		}
		return result;
	}
}
