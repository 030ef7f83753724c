/*
 * Lua script engine that keeps its app, page and callback tasks and forwards script work to a
 * DoScriptHost_lua. init builds the callback list and the host, and the host's constructor reads
 * the current app's file systems, so setCurrentApp must be called before init. Native modules
 * report back through callback, which turns the result into text and hands it to the host; dispose
 * releases every callback task and then the host.
 */
package torlavio;

import core.DoServiceContainer;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIScriptEngine;
import core.object.DoCallBackTask;
import core.object.DoInvokeResult;

import java.util.ArrayList;
import java.util.List;

public class DoScriptEngine_lua implements DoIScriptEngine {
	@Override
	public void callLoadScriptsAsModel() {
	}

	/**
	 * The file name is ignored.
	 */
	@Override
	public void callLoadScriptsAsModel(String source, String moduleName, String fileName) {
		host.loadScriptsAsModule(source, moduleName);
	}

	/**
	 * The file name is ignored.
	 */
	@Override
	public void callLoadScriptsAsModelWithPreDefine(String moduleTag, String script, String fileName) {
		host.LoadScriptsAsModuleWithPreDefine(moduleTag, script);
	}

	@Override
	public void callback(String callbackName, DoInvokeResult invokeResult) {
		// After dispose the host is null, so late callbacks are dropped silently.
		if (host == null)
			return;
		if (invokeResult == null) {
			// A null result still fires the callback, carrying an empty result under the
			// callback's name.
			invokeResult = new DoInvokeResult(null);
		}
		invokeResult.setCallbackName(callbackName);
		String result = "";
		try {
			if (invokeResult != null)
				result = invokeResult.getResult();
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("回调函数获取参数失败：" + callbackName + ":\t", e);
			// Rethrown unchecked so the caller sees that the callback could not be delivered.
			throw new RuntimeException("回调函数获取参数失败");
		}
		host.callFunction(result);
	}

	@Override
	public DoCallBackTask createCallBackTask(String callbackName) {
		DoCallBackTask doCallBackTask = new DoCallBackTask(this, callbackName);
		// Kept so dispose can release every task handed out.
		callbacks.add(doCallBackTask);
		return doCallBackTask;
	}

	@Override
	public void dispose() {
		if (callbacks != null) {
			for (DoCallBackTask callbackTask : callbacks) {
				callbackTask.dispose();
			}
			callbacks.clear();
			// Set to null after clearing, so a second dispose skips this block.
			callbacks = null;
		}
		if (host != null) {
			host.dispose();
			host = null;
		}
	}

	@Override
	public DoIApp getCurrentApp() {
		return app;
	}

	@Override
	public DoIPage getCurrentPage() {
		return page;
	}

	@Override
	public void init() {
		callbacks = new ArrayList<DoCallBackTask>();
		// The host constructor needs getCurrentApp, so the app must already be set.
		host = new DoScriptHost_lua(this);
	}

	@Override
	public void loadScripts(String script) throws Exception {
		if (host != null)
			host.loadScripts(script);
	}

	@Override
	public void setCurrentApp(DoIApp currentApp) {
		app = currentApp;
	}

	@Override
	public void setCurrentPage(DoIPage currentPage) {
		page = currentPage;
	}

	private DoScriptHost_lua host;
	private List<DoCallBackTask> callbacks;
	private DoIApp app;
	private DoIPage page;
}
