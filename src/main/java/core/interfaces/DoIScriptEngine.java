/*
 * Contract of a script engine bound to one app and one page: it is initialized, loads scripts and
 * modules, sends results to named script callbacks or makes callback tasks for them, and is
 * disposed.
 */
package core.interfaces;

import core.object.DoCallBackTask;
import core.object.DoInvokeResult;

public interface DoIScriptEngine {
	void callLoadScriptsAsModel();

	void callLoadScriptsAsModel(String source, String moduleName, String fileName);

	void callLoadScriptsAsModelWithPreDefine(String moduleTag, String script, String fileName);

	void callback(String callbackName, DoInvokeResult invokeResult);

	DoCallBackTask createCallBackTask(String callbackName);

	void dispose();

	DoIApp getCurrentApp();

	DoIPage getCurrentPage();

	void init();

	void loadScripts(String script) throws Exception;

	void setCurrentApp(DoIApp currentApp);

	void setCurrentPage(DoIPage currentPage);
}
