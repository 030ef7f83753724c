/*
 * Builds a script engine for a page. It picks an engine type from the requested script type, loads
 * the matching bootstrap script from the app assets, and asks each registered group in turn for an
 * engine of that type. The first engine returned gets the app and page, is initialized, loads the
 * bootstrap as the "deviceone" module and defines the appworker, print, sm and mm globals from it.
 * Each bootstrap text is read once and then cached in this factory.
 */
package frame.framework;

import android.content.Context;
import android.content.res.AssetManager;

import core.DoServiceContainer;
import core.helper.DoIOHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoIScriptEngineFactory;
import core.interfaces.DoIScriptEngineGroup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DoScriptEngineFactory implements DoIScriptEngineFactory {

	private List<DoIScriptEngineGroup> groups;
	private String luaScript;
	private String jsScript;
	private String htmlScript;

	public DoScriptEngineFactory() {
		groups = new ArrayList<DoIScriptEngineGroup>();
	}

	@Override
	public DoIScriptEngine createScriptEngine(DoIApp app, DoIPage pageModel, String scriptType, String sourceName) throws Exception {
		DoIScriptEngine scriptEngine;
		for (DoIScriptEngineGroup group : groups){
			// A null or empty type uses the global default, and other unknown types fall back to
			// ".js"; for example, "python" gives ".js", while "dhtm:x" stays "dhtm:x".
			String engineType = ".js";
			if (scriptType == null || scriptType.length() == 0) engineType = DoServiceContainer.getGlobal().getScriptType();
			else if ("lua".equals(scriptType)) engineType = ".lua";
			else if ("javascript".equals(scriptType)) engineType = ".js";
			else if (scriptType.startsWith("dhtm:")) engineType = scriptType;
			String sourceContent = "";
			Context context = DoServiceContainer.getPageViewFactory().getAppContext();
			// A global default matching none of these three branches leaves sourceContent empty
			// when it is loaded into the engine.
			if (".lua".equals(engineType)) {
				if (luaScript == null) {
					AssetManager asset = context.getResources().getAssets();
					InputStream inputStream = asset.open("do.lua");
					luaScript = DoIOHelper.readText(inputStream);
				}
				sourceContent = luaScript;
			} else if (".js".equals(engineType)) {
				if (jsScript == null) {
					AssetManager asset = context.getResources().getAssets();
					InputStream inputStream = asset.open("do.js");
					jsScript = DoIOHelper.readText(inputStream);
				}
				sourceContent = jsScript;
			} else if (engineType.startsWith("dhtm:")) {
				if (htmlScript == null) {
					AssetManager asset = context.getResources().getAssets();
					InputStream inputStream = asset.open("do_html.js");
					htmlScript = DoIOHelper.readText(inputStream);
				}
				sourceContent = htmlScript;
			}
			scriptEngine = group.createScriptEngine(engineType);
			// Groups that return null are skipped; if no group handles the type, the method
			// returns null.
			if (scriptEngine == null) continue;
			scriptEngine.setCurrentApp(app);
			scriptEngine.setCurrentPage(pageModel);
			scriptEngine.init();
			String label = "deviceone";
			scriptEngine.callLoadScriptsAsModel(sourceContent, label, sourceName);
			String globals = "var appworker,print,sm,mm;";
			globals += "appworker=require(\"deviceone\");sm=appworker.sm;mm=appworker.mm;print=appworker.print;";
			scriptEngine.loadScripts(globals);
			return scriptEngine;
		}
		return null;
	}

	@Override
	public void registerGroup(DoIScriptEngineGroup group) {
		groups.add(group);
	}

}
