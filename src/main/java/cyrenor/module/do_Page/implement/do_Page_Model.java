/*
 * Model of one page: it keeps the app and page view it was opened with, the `.ui` source file, the
 * root UI module built from that file, the registered UI containers by id, a page-scope module
 * registry and the page's script engine. loadRootUiContainer must run before loadScriptEngine,
 * which reads the root view's container id. dispose tears these down in order: the containers,
 * then the engine, then the modules, then the base.
 */
package cyrenor.module.do_Page.implement;

import core.DoServiceContainer;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIPageView;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;
import core.object.DoMultitonModules;
import core.object.DoSingletonModule;
import core.object.DoSourceFile;
import core.object.DoUIContainer;
import core.object.DoUIModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The model of one open page (do_Page): its UI tree, its script engine, its page-scope multiton
 * modules and the data it was opened with.
 */
public class do_Page_Model extends DoSingletonModule implements DoIPage {
	private final DoIApp app;
	private final DoIPageView pageView;
	private final DoSourceFile uiFile;
	/**
	 * Written by registUIContainer and read or emptied under this object's lock; a second
	 * container with the same id replaces the first.
	 */
	private final Map<String, DoUIContainer> containers = new HashMap<String, DoUIContainer>();
	private final DoMultitonModules multitonModules = new DoMultitonModules();
	private DoUIModule rootView;
	private DoIScriptEngine scriptEngine;
	/**
	 * The text passed to setData, which getData returns as null if it was never set.
	 */
	private String data;
	private int designScreenWidth;
	private int designScreenHeight;
	private boolean transparent;
	private boolean fullScreen;

	public do_Page_Model(DoIApp app, DoIPageView pageView, DoSourceFile uiFile) throws Exception {
		super();
		setTypeID("do_Page");
		this.app = app;
		this.pageView = pageView;
		this.uiFile = uiFile;
	}

	public DoIPageView getPageView() {
		return pageView;
	}

	@Override
	public void setDesignScreenResolution(int width, int height) {
		designScreenWidth = width;
		designScreenHeight = height;
	}

	@Override
	public int getDesignScreenWidth() {
		return designScreenWidth;
	}

	@Override
	public int getDesignScreenHeight() {
		return designScreenHeight;
	}

	@Override
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	@Override
	public boolean isTransparent() {
		return transparent;
	}

	@Override
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public void loadRootUiContainer() throws Exception {
		// The root module is built from the `.ui` file's name in the context of this page.
		rootView = DoServiceContainer.getUIModuleFactory().createUIModuleBySourceFile(uiFile.getFileName(), this, true);
	}

	@Override
	public DoUIModule getRootView() {
		return rootView;
	}

	/**
	 * Loads the `.ui` file's twin script (index.ui -> index.js or index.lua) with the pre-define
	 * that scopes ui(x) to the root container. A page without a script still gets its engine.
	 */
	@Override
	public void loadScriptEngine(String uiPath, String scriptType, String fileFullName) throws Exception {
		scriptEngine = DoServiceContainer.getScriptEngineFactory().createScriptEngine(app, this, scriptType, fileFullName);
		// A factory that returns null for the script type makes page loading fail with an
		// exception, so no page is left without an engine.
		if (scriptEngine == null)
			throw new Exception("无法创建脚本引擎:" + scriptType);
		String extension;
		// Only "lua" picks .lua, and null or empty uses the global extension. Any other value,
		// even ".lua" or "js", picks .js.
		if ("lua".equals(scriptType))
			extension = ".lua";
		else if (scriptType == null || scriptType.length() == 0)
			extension = DoServiceContainer.getGlobal().getScriptType();
		else
			extension = ".js";
		int dot = uiPath.lastIndexOf('.');
		String scriptName = (dot > uiPath.lastIndexOf('/') ? uiPath.substring(0, dot) : uiPath) + extension;
		DoSourceFile script = app.getSourceFS().getSourceByFileName(scriptName);
		// A missing script is not an error, and the engine stays created with nothing loaded into
		// it.
		if (script != null)
			scriptEngine.callLoadScriptsAsModelWithPreDefine(rootView.getUIContainer().getId(), script.getTxtContent(), script.getFileFullName());
	}


	/** getData() gives the data the page was opened with. */
	@Override
	public boolean invokeSyncMethod(String method, JSONObject params, DoIScriptEngine engine, DoInvokeResult result) throws Exception {
		if ("getData".equals(method)) {
			result.setResultText(data);
			return true;
		}
		return super.invokeSyncMethod(method, params, engine, result);
	}

	@Override
	public DoMultitonModule createMultitonModule(String typeID, String address) throws Exception {
		// Page-scope modules go to this page's own registry, separate from the app's, and dispose
		// releases them.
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

	@Override
	public DoIApp getCurrentApp() {
		return app;
	}

	@Override
	public synchronized void registUIContainer(DoUIContainer container) {
		containers.put(container.getId(), container);
	}

	@Override
	public synchronized DoUIContainer getUIContainer(String id) {
		return containers.get(id);
	}

	/** Releases the UI tree, the script engine and the page's multiton modules. */
	@Override
	public synchronized void dispose() {
		// The loop runs over a copy, so a change to the map during a container's dispose does not
		// break it.
		for (DoUIContainer container : new ArrayList<DoUIContainer>(containers.values()))
			container.dispose();
		containers.clear();
		if (scriptEngine != null) {
			scriptEngine.dispose();
			// Nulled so that a second dispose call does not dispose the engine again.
			scriptEngine = null;
		}
		multitonModules.dispose();
		// The base is released last, after everything the page owns.
		super.dispose();
	}
}
