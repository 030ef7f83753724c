/*
 * Holds one app of the bundle: its id, its source and data file systems, an init-data file system,
 * a registry of app-scope multiton modules and at most one script engine. loadApp runs the
 * app-level script, and once an engine exists, later calls return early. Scripts call openPage,
 * closePage and exit either synchronously or asynchronously. Each call hands its parameters to the
 * page view factory from the service container, and unknown names go to the singleton base.
 */
package cyrenor.module.do_App.implement;

import core.DoServiceContainer;
import core.helper.DoJsonHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoIDataFS;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoISourceFS;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;
import core.object.DoMultitonModules;
import core.object.DoSingletonModule;
import core.object.DoSourceFile;

import frame.object.DoDataFS;
import frame.object.DoInitDataFS;
import frame.object.DoSourceFS;

import org.json.JSONObject;

/**
 * An app of the bundle (do_App): its file systems, its app-scope multiton modules, its script and
 * the page calls its script makes.
 */
public class do_App_Model extends DoSingletonModule implements DoIApp {
	private final String appID;
	private final DoISourceFS sourceFS;
	private final DoIDataFS dataFS;
	private final DoInitDataFS initDataFS;
	/**
	 * App-scope modules live here, apart from any page's registry, and create, delete and get all
	 * act on it.
	 */
	private final DoMultitonModules multitonModules = new DoMultitonModules();
	private DoIScriptEngine scriptEngine;

	public do_App_Model(String appID) throws Exception {
		super();
		setTypeID("do_App");
		this.appID = appID;
		this.sourceFS = new DoSourceFS(this);
		this.dataFS = new DoDataFS(this);
		this.initDataFS = new DoInitDataFS(this);
	}

	/**
	 * Runs source://app.js or source://app.lua, by the bundle's script type, in an engine of this
	 * app and no page.
	 */
	public void loadApp() throws Exception {
		if (scriptEngine != null)
			return;
		String fileName = "source://app" + DoServiceContainer.getGlobal().getScriptType();
		DoSourceFile file = sourceFS.getSourceByFileName(fileName);
		// An app with no app script keeps a null engine, so a later loadApp call looks for the
		// script again.
		if (file == null)
			return;
		scriptEngine = DoServiceContainer.getScriptEngineFactory().createScriptEngine(this, null, null, file.getFileFullName());
		// If the factory returns null, nothing runs and the next loadApp call tries again.
		if (scriptEngine != null)
			scriptEngine.callLoadScriptsAsModelWithPreDefine(appID, file.getTxtContent(), file.getFileFullName());
	}

	@Override
	public String getAppID() {
		return appID;
	}

	@Override
	public DoISourceFS getSourceFS() {
		return sourceFS;
	}

	@Override
	public DoIDataFS getDataFS() {
		return dataFS;
	}

	@Override
	public DoMultitonModule createMultitonModule(String typeID, String address) throws Exception {
		return multitonModules.create(typeID);
	}

	@Override
	public boolean deleteMultitonModule(String uniqueKey) throws Exception {
		return multitonModules.delete(uniqueKey);
	}

	@Override
	public DoMultitonModule getMultitonModule(String uniqueKey) {
		return multitonModules.get(uniqueKey);
	}


	/**
	 * openPage({source, data, animationType, statusBarState, statusBarBgColor, statusBarFgColor,
	 * keyboardMode, scriptType, id}), closePage({data, animationType, layer} or {id, ...}) and exit().
	 */
	@Override
	public boolean invokeSyncMethod(String method, JSONObject params, DoIScriptEngine engine, DoInvokeResult result) throws Exception {
		if ("openPage".equals(method)) {
			String source = DoJsonHelper.getString(params, "source", "");
			// source is the only required parameter, and an empty or missing value throws before
			// any page opens.
			if (source.length() == 0)
				throw new Exception("source 不能为空!");
			// Every other parameter defaults to an empty string, except statusBarState, which
			// defaults to "show", and the last argument is always empty.
			DoServiceContainer.getPageViewFactory().openPage(DoJsonHelper.getString(params, "id", ""), appID, source,
					DoJsonHelper.getString(params, "scriptType", ""), DoJsonHelper.getString(params, "animationType", ""),
					DoJsonHelper.getString(params, "data", ""), DoJsonHelper.getString(params, "statusBarState", "show"),
					DoJsonHelper.getString(params, "statusBarBgColor", ""), DoJsonHelper.getString(params, "statusBarFgColor", ""),
					DoJsonHelper.getString(params, "keyboardMode", ""), "");
		} else if ("closePage".equals(method)) {
			String data = DoJsonHelper.getString(params, "data", "");
			String animation = DoJsonHelper.getString(params, "animationType", "");
			String id = DoJsonHelper.getString(params, "id", "");
			// A non-empty id closes the page with that id; otherwise the layer number is used,
			// which is 1 when absent.
			if (id.length() > 0)
				DoServiceContainer.getPageViewFactory().closePage(animation, data, id);
			else
				DoServiceContainer.getPageViewFactory().closePage(animation, data, DoJsonHelper.getInt(params, "layer", 1));
		} else if ("exit".equals(method)) {
			DoServiceContainer.getPageViewFactory().exitApp();
		} else {
			return super.invokeSyncMethod(method, params, engine, result);
		}
		// Every recognised page call ends here with true and writes no result value.
		return true;
	}

	/**
	 * The page calls also work asynchronously; the callback gets the same result.
	 */
	@Override
	public boolean invokeAsyncMethod(String method, JSONObject params, DoIScriptEngine engine, String callbackName) throws Exception {
		// The base gets first choice, so a name it handles asynchronously never reaches the
		// fallback below.
		if (super.invokeAsyncMethod(method, params, engine, callbackName))
			return true;
		DoInvokeResult result = new DoInvokeResult(getUniqueKey());
		// The name on is kept out of the synchronous fallback. Any other name the sync path
		// accepts, including names the base handles synchronously, gets an immediate callback with
		// whatever result that path filled, which is empty for the three page calls.
		if (!"on".equals(method) && invokeSyncMethod(method, params, engine, result)) {
			engine.callback(callbackName, result);
			return true;
		}
		return false;
	}
}
