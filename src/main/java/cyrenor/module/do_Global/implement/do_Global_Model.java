/*
 * Holds global state: the root paths and screen sizes the host sets, the main app id and script
 * extension read from the project config, and a cache of app models keyed by id. getAppByID builds
 * an app model on the first request for an id, reusing the service container's main app when the
 * ids match, and runs that app's script. Scripts can read the four screen sizes synchronously, and
 * other calls go to the singleton base.
 */
package cyrenor.module.do_Global.implement;

import core.DoServiceContainer;
import core.helper.DoIOHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoIGlobal;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoSingletonModule;

import cyrenor.module.do_App.implement.do_App_Model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The global object (do_Global): root paths, screen sizes, the bundle's config and its apps.
 */
public class do_Global_Model extends DoSingletonModule implements DoIGlobal {
	private String sourceRootPath;
	private String initDataRootPath;
	private String mappingSourceRootPath;
	private String dataRootPath;
	private int screenWidth;
	private int screenHeight;
	private int fullScreenWidth;
	private int fullScreenHeight;
	/**
	 * This keeps the very map object the caller passed, so later changes by the caller show
	 * through getAllExitFile.
	 */
	private Map<String, Boolean> allExitFile;
	private String mainAppID;
	/**
	 * This is the extension used when no config has been loaded or the config omits scriptType,
	 * and both app and page script lookups append it.
	 */
	private String scriptType = ".js";
	/**
	 * Guarded by this object's monitor, since getAppByID and clearAllApps are both synchronized.
	 */
	private final Map<String, DoIApp> apps = new HashMap<String, DoIApp>();

	public do_Global_Model() throws Exception {
		super();
		setTypeID("do_Global");
	}

	/**
	 * app.doproj is JSON: {"mainAppId", "scriptType" (".js" or ".lua"), "debug", "designerIp",
	 * "designerPort"}. The debug flag and the designer's address go to the log engine.
	 */
	@Override
	public void loadConfig(String path) throws Exception {
		// Invalid JSON or a missing mainAppId throws here, because getString requires its key, and
		// no field has changed at that point; the other keys fall back to defaults.
		JSONObject config = new JSONObject(DoIOHelper.readUTF8File(path));
		mainAppID = config.getString("mainAppId");
		scriptType = config.optString("scriptType", ".js");
		DoServiceContainer.getLogEngine().setDebugModel(config.optBoolean("debug", false));
		DoServiceContainer.getLogEngine().setDesignerIpAndPort(config.optString("designerIp", ""), config.optString("designerPort", ""));
	}

	/**
	 * An app is set up on first use and kept. The main app is the one the service container holds.
	 */
	@Override
	public synchronized DoIApp getAppByID(String appId) throws Exception {
		// A null or empty id gives null instead of creating an app.
		if (appId == null || appId.length() == 0)
			return null;
		DoIApp app = apps.get(appId);
		if (app == null) {
			DoIApp main = DoServiceContainer.getApp();
			// A main app with this id is reused as is, and the cast throws if it is not a
			// do_App_Model; any other id gets a new model.
			do_App_Model model = main != null && appId.equals(main.getAppID()) ? (do_App_Model) main : new do_App_Model(appId);
			// The model is stored before loadApp runs, so a script that asks for this same app
			// while loading gets the stored instance rather than a second one. If loadApp throws,
			// the entry stays.
			apps.put(appId, model);
			model.loadApp();
			app = model;
		}
		return app;
	}

	@Override
	public synchronized void clearAllApps() {
		// Only the cached models are forgotten, and the next getAppByID builds them again or
		// reuses the main app.
		apps.clear();
	}

	@Override
	public String getMainAppID() {
		return mainAppID;
	}

	@Override
	public String getScriptType() {
		return scriptType;
	}

	@Override
	public void setAllExitFile(Map<String, Boolean> allExitFile) {
		this.allExitFile = allExitFile;
	}

	@Override
	public Map<String, Boolean> getAllExitFile() {
		return allExitFile;
	}

	@Override
	public void setSourceRootPath(String path) {
		sourceRootPath = path;
	}

	@Override
	public String getSourceRootPath() {
		return sourceRootPath;
	}

	@Override
	public void setInitDataRootPath(String path) {
		initDataRootPath = path;
	}

	@Override
	public String getInitDataRootPath() {
		return initDataRootPath;
	}

	@Override
	public void setMappingSourceRootPath(String path) {
		mappingSourceRootPath = path;
	}

	@Override
	public String getMappingSourceRootPath() {
		return mappingSourceRootPath;
	}

	@Override
	public void setDataRootPath(String path) {
		dataRootPath = path;
	}

	@Override
	public String getDataRootPath() {
		return dataRootPath;
	}

	@Override
	public int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public int getScreenHeight() {
		return screenHeight;
	}

	@Override
	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	@Override
	public void setScreenHeight(int height) {
		screenHeight = height;
	}

	@Override
	public void setFullScreenWidth(int width) {
		fullScreenWidth = width;
	}

	@Override
	public void setFullScreenHeight(int height) {
		fullScreenHeight = height;
	}

	/**
	 * getScreenWidth/Height and getFullScreenWidth/Height return the sizes in pixels.
	 */
	@Override
	public boolean invokeSyncMethod(String method, JSONObject params, DoIScriptEngine scriptEngine, DoInvokeResult result) throws Exception {
		// Each result is the integer the host last set, or 0 if no setter has run.
		if ("getScreenWidth".equals(method))
			result.setResultInteger(screenWidth);
		else if ("getScreenHeight".equals(method))
			result.setResultInteger(screenHeight);
		else if ("getFullScreenWidth".equals(method))
			result.setResultInteger(fullScreenWidth);
		else if ("getFullScreenHeight".equals(method))
			result.setResultInteger(fullScreenHeight);
		else
			return super.invokeSyncMethod(method, params, scriptEngine, result);
		return true;
	}

}
