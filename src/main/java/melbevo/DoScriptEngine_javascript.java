/*
 * Adapts the script engine interface to a DoScriptHost_javascript. init creates the callback list
 * and the host, script loading and callbacks are forwarded to the host, and dispose tears both
 * down. Module results reach scripts as a string passed to host.callFunction, which posts them to
 * the UI thread. The current app and page are plain fields set from outside and read by the host
 * when it creates, releases or imports things.
 */
package melbevo;

import core.DoServiceContainer;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIScriptEngine;
import core.object.DoCallBackTask;
import core.object.DoInvokeResult;

import java.util.ArrayList;
import java.util.List;

public class DoScriptEngine_javascript implements DoIScriptEngine {
	/**
	 * 运行时
	 */
	private DoScriptHost_javascript host;
	/**
	 * 回调函数列表
	 */
	private List<DoCallBackTask> callbacks;
	/**
	 * 当前应用
	 */
	private DoIApp currentApp;
	/**
	 * 当前页面
	 */
	private DoIPage currentPage;

	@Override
	public void callLoadScriptsAsModel() {

	}

	/**
	 * Goes through the factory rather than the host, so the module is loaded only into the V8
	 * object the factory handed out last, and only if that object was freshly created.
	 */
	@Override
	public void callLoadScriptsAsModel(String source, String moduleName, String fileName) {
		DoV8EngineFactory.getInstance().loadScriptsAsModule(source, moduleName, fileName);
	}

	@Override
	public void callLoadScriptsAsModelWithPreDefine(String scriptId, String script, String fileName) {
		host.LoadScriptsAsModuleWithPreDefine(scriptId, script, fileName);
	}


	/**
	 * Does nothing before init or after dispose, when host is null. A null result becomes an empty
	 * one so the callback name can still be attached. A failure to read the result is logged and
	 * rethrown.
	 */
	@Override
	public void callback(String callbackName, DoInvokeResult invokeResult) {
		if (host == null) {
			return;
		}
		if (invokeResult == null) {
			invokeResult = new DoInvokeResult(null);
		}
		invokeResult.setCallbackName(callbackName);
		String result = "";
		if (invokeResult != null) {
			try {
				result = invokeResult.getResult();
			} catch (Exception e) {
				DoServiceContainer.getLogEngine().writeError("回调函数获取参数失败：" + callbackName + ":\t", e);
				throw new RuntimeException("回调函数获取参数失败");
			}
		}
		host.callFunction(result);
	}

	@Override
	public DoCallBackTask createCallBackTask(String callbackName) {
		// Relies on init having created the list; each task is kept so dispose can release it.
		DoCallBackTask callbackTask = new DoCallBackTask(this, callbackName);
		callbacks.add(callbackTask);
		return callbackTask;
	}

	@Override
	public void dispose() {
		if (callbacks != null) {
			for (DoCallBackTask callbackTask : callbacks) {
				callbackTask.dispose();
			}
			callbacks.clear();
			callbacks = null;
		}
		if (host != null) {
			host.dispose();
			host = null;
		}
	}

	@Override
	public DoIApp getCurrentApp() {
		return currentApp;
	}

	@Override
	public DoIPage getCurrentPage() {
		return this.currentPage;
	}

	@Override
	public void init() {
		callbacks = new ArrayList<DoCallBackTask>();
		host = new DoScriptHost_javascript(this);
	}

	@Override
	public void loadScripts(String script) throws Exception {
		if (host != null)
			host.loadScripts(script);
	}

	@Override
	public void setCurrentApp(DoIApp currentApp) {
		this.currentApp = currentApp;
	}

	@Override
	public void setCurrentPage(DoIPage currentPage) {
		this.currentPage = currentPage;
	}
}
