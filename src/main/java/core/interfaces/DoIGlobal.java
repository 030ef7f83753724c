/*
 * Process-wide contract: it looks up apps by ID, holds the main app ID and the script type, and
 * loads configuration from a path. It also keeps the source, init-data, mapping-source and data
 * root paths, the screen sizes, a map from text keys to Boolean flags, and fires global events.
 */
package core.interfaces;

import java.util.Map;

public interface DoIGlobal {
	DoIApp getAppByID(String appId) throws Exception;

	void clearAllApps();

	String getMainAppID();

	String getScriptType();

	void loadConfig(String path) throws Exception;

	void setAllExitFile(Map<String, Boolean> allExitFile);

	Map<String, Boolean> getAllExitFile();

	void setSourceRootPath(String path);

	String getSourceRootPath();

	void setInitDataRootPath(String path);

	String getInitDataRootPath();

	void setMappingSourceRootPath(String path);

	String getMappingSourceRootPath();

	void setDataRootPath(String path);

	String getDataRootPath();

	int getScreenWidth();

	int getScreenHeight();

	void setScreenWidth(int width);

	void setScreenHeight(int height);

	void setFullScreenWidth(int width);

	void setFullScreenHeight(int height);

	/** data is a JSONObject, a String or null. */
	void fireEvent(String eventName, Object data);
}
