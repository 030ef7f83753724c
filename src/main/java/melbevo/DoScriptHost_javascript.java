/*
 * Hosts one JavaScript runtime for a script engine. The constructor borrows a pooled V8 object
 * from DoV8EngineFactory and registers Java methods as global functions, through which scripts
 * call UI, singleton and multiton modules, create and release multiton objects, import source
 * files and log. Sync calls return the string of a DoInvokeResult, with errors stored in it
 * instead of thrown. Async calls run on a new thread, except for "on". callFunction sends results
 * back on the UI thread, and dispose returns the V8 object to the pool.
 */
package melbevo;

import core.DoServiceContainer;
import core.helper.DoJsonHelper;
import core.helper.DoScriptEngineHelper;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;
import core.object.DoSourceFile;
import core.object.DoUIModule;

import net.deviceone.v8.V8;

import org.json.JSONObject;

/**
 * js运行时
 * 
 */
public class DoScriptHost_javascript {
	/**
	 * 引擎
	 */
	DoIScriptEngine engine;
	/**
	 * Pooled V8 wrapper borrowed in the constructor; dispose hands it back to the factory, which
	 * may give it to another host.
	 */
	private DoV8Object javaScript;
	/**
	 * js环境
	 */
	V8 env;

	public DoScriptHost_javascript(DoIScriptEngine engine) {
		this.engine = engine;
		try {
			javaScript = DoV8EngineFactory.getInstance().getJavaScript();
			env = javaScript.getEnv();
			// Each registered name becomes a global JavaScript function whose callback object
			// unpacks the V8 arguments and calls the matching method here. If any registration
			// throws, the rest are skipped and the error is only logged.
			env.registerJavaMethod(new UiSyncInvokeCallback(this), "_do_ui_sync_invoke");
			env.registerJavaMethod(new UiAsyncInvokeCallback(this), "_do_ui_async_invoke");
			env.registerJavaMethod(new SmSyncInvokeCallback(this), "_do_sm_sync_invoke");
			env.registerJavaMethod(new SmAsyncInvokeCallback(this), "_do_sm_async_invoke");
			env.registerJavaMethod(new MmSyncInvokeCallback(this), "_do_mm_sync_invoke");
			env.registerJavaMethod(new MmAsyncInvokeCallback(this), "_do_mm_async_invoke");
			// These three are bound by reflection to the methods of this class with the given
			// parameter types, so their names and signatures must stay as listed.
			env.registerJavaMethod(this, "_do_mm_createnew", "_do_mm_createnew", new Class<?>[] { String.class, String.class, String.class });
			env.registerJavaMethod(this, "_do_mm_release", "_do_mm_release", new Class<?>[] { String.class });
			env.registerJavaMethod(this, "_do_require", "_do_require", new Class<?>[] { String.class });
			env.registerJavaMethod(new PrintCallback(this), "_do_print");
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("DoScriptHost_javascript init失败", e);
		}
	}

	public void LoadScriptsAsModuleWithPreDefine(String scriptId, String script, String fileName) {
		// Prepends a prelude that aliases deviceone to appworker and makes ui(x) look up
		// appworker.ui with scriptId as prefix. For scriptId "page1", ui("btn") asks for
		// "page1.btn". scriptId also serves as the module name and address.
		StringBuffer sb = new StringBuffer("var deviceone,ui;deviceone=appworker;ui = function (x) { return appworker.ui(\"${R}.\"+ x); };".replace("${R}", scriptId));
		sb.append(script);
		javaScript.loadScriptsAsModules(sb.toString(), scriptId, fileName, scriptId);
	}

	/** 异步执行mm中的方法方法 */
	public void _do_mm_async_invoke(String scriptsId, String functionName, String param, String callbackName) {
		try {
			// An unresolvable path, like every other failure here, is only logged; nothing is
			// returned to the script.
			DoMultitonModule multitonModule = DoScriptEngineHelper.parseMultitonModule(engine, scriptsId);
			if (multitonModule == null)
				throw new Exception("mm对象的访问路径无效：" + scriptsId);
			// A null parse result becomes an empty object so modules always get a JSONObject.
			JSONObject _param = DoJsonHelper.loadDataFromText(param);
			if (_param == null)
				_param = new JSONObject();
			// Every other method starts a new thread per call; callbackName is handed on to the
			// module in both cases.
			if ("on".equals(functionName))// on 类型的方法在当前线程调用
				multitonModule.invokeAsyncMethod(functionName, _param, engine, callbackName);
			else
				new Thread(new MmAsyncInvokeTask(this, _param, multitonModule, functionName, callbackName)).start();
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + functionName + ":\t" + param, e);
		}
	}

	/**
	 * 创建一个新的mm对象
	 */
	public String _do_mm_createnew(String address, String scriptId, String scope) throws Exception {
		DoInvokeResult _invokeResult = new DoInvokeResult(null);
		try {
			DoMultitonModule multitonModule = null;
			// Only the exact scope "app" creates the object on the app. Null, blank or any other
			// value creates it on the current page, which must exist.
			if (scope != null && !"".equals(scope.trim()) && "app".equals(scope)) {
				multitonModule = engine.getCurrentApp().createMultitonModule(address, scriptId);
			} else {
				if (engine.getCurrentPage() == null) {
					throw new Exception("创建mm时，当前的页面无效！");
				}
				multitonModule = engine.getCurrentPage().createMultitonModule(address, scriptId);
			}
			if (multitonModule == null) {
				throw new Exception("创建mm失败：" + address + "\t" + scriptId);
			}
			// The script receives the new object's unique key, the handle _do_mm_release later
			// deletes by.
			_invokeResult.setResultText(multitonModule.getUniqueKey());
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("创建mm失败：" + address + "\t" + scriptId, e);
			// The exception goes into the result rather than up to V8, so the script receives it
			// as the call's return value.
			_invokeResult.setException(e);
		}
		return _invokeResult.getResult();
	}

	/**
	 * 释放mm对象
	 */
	public void _do_mm_release(String uniqueKey) {
		try {
			// Tries the current page first and falls back to the app when there is no page or the
			// page did not delete the key. This matches the two scopes of _do_mm_createnew.
			if (engine.getCurrentPage() == null || !engine.getCurrentPage().deleteMultitonModule(uniqueKey)) {
				engine.getCurrentApp().deleteMultitonModule(uniqueKey);
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("释放mm失败：" + uniqueKey, e);
		}
	}

	/** 同步执行mm中的方法方法 */
	public String _do_mm_sync_invoke(String scriptsId, String functionName, String param) throws Exception {
		DoInvokeResult _invokeResult = new DoInvokeResult(null);
		try {
			DoMultitonModule multitonModule = DoScriptEngineHelper.parseMultitonModule(engine, scriptsId);
			if (multitonModule == null)
				throw new Exception("mm对象的访问路径无效：" + scriptsId);
			JSONObject _param = DoJsonHelper.loadDataFromText(param);
			if (_param == null) {
				_param = new JSONObject();
			}
			multitonModule.invokeSyncMethod(functionName, _param, engine, _invokeResult);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + functionName + ":\t" + param, e);
			_invokeResult.setException(e);
		}
		return _invokeResult.getResult();
	}

	/** java打印信息 */
	public void _do_print(String tag, String content) {
		DoServiceContainer.getLogEngine().writeInfo(tag, content);
	}

	/**
	 * 导入指定脚本文件
	 */
	public String _do_require(String scriptAddress) {
		String _script = null;
		try {
			if (scriptAddress != null && scriptAddress.length() > 0) {
				if (!scriptAddress.startsWith("source://") && !scriptAddress.startsWith("data://"))
					scriptAddress = "source://script/" + scriptAddress;
				scriptAddress += ".js";
				DoSourceFile sourceFile = engine.getCurrentApp().getSourceFS().getSourceByFileName(scriptAddress);
				// A missing file, empty address or any error yields an empty script, so require
				// builds an empty module instead of failing.
				_script = sourceFile == null ? "" : sourceFile.getTxtContent();
			} else {
				_script = "";
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("导入文件失败：" + scriptAddress, e);
			_script = "";
		}
		return _script;
	}

	/** 异步执行sm中的方法方法 */
	public void _do_sm_async_invoke(String scriptsId, String functionName, String param, String callbackName) throws Exception {
		try {
			DoSingletonModule singletonModule = DoScriptEngineHelper.parseSingletonModule(engine, scriptsId);
			if (singletonModule == null)
				throw new Exception("sm对象的访问路径无效：" + scriptsId);
			JSONObject _param = DoJsonHelper.loadDataFromText(param);
			if (_param == null)
				_param = new JSONObject();
			// Same split as for multiton modules: "on" runs on the calling thread, everything else
			// on a new thread. The raw text goes along only for the task's error log.
			if ("on".equals(functionName))// on 类型的方法在当前线程调用
				singletonModule.invokeAsyncMethod(functionName, _param, engine, callbackName);
			else
				new Thread(new SmAsyncInvokeTask(this, singletonModule, functionName, _param, callbackName, param)).start();
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + functionName + ":\t" + param, e);
		}
	}

	/** 同步执行sm中的方法方法 */
	public String _do_sm_sync_invoke(String scriptsId, String functionName, String param) throws Exception {
		DoInvokeResult _invokeResult = new DoInvokeResult(null);
		try {
			DoSingletonModule singletonModule = DoScriptEngineHelper.parseSingletonModule(engine, scriptsId);
			if (singletonModule == null)
				throw new Exception("sm对象的访问路径无效：" + scriptsId);
			JSONObject _param = DoJsonHelper.loadDataFromText(param);
			if (_param == null)
				_param = new JSONObject();
			singletonModule.invokeSyncMethod(functionName, _param, engine, _invokeResult);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + functionName + ":\t" + param, e);
			_invokeResult.setException(e);
		}
		return _invokeResult.getResult();
	}

	/** 异步执行ui中的方法方法 */
	public void _do_ui_async_invoke(String scriptsId, String functionName, String param, String callbackName) throws Exception {
		try {
			DoUIModule uiModule = DoScriptEngineHelper.parseUIModule(engine, scriptsId);
			if (uiModule == null)
				throw new Exception("UI对象的访问路径无效：" + scriptsId);
			JSONObject _param = DoJsonHelper.loadDataFromText(param);
			if (_param == null)
				_param = new JSONObject();
			if ("on".equals(functionName)) {// on 类型的方法在当前线程调用
				uiModule.invokeAsyncMethod(functionName, _param, engine, callbackName);
			} else {
				new Thread(new UiInvokeTask(this, uiModule, functionName, _param, callbackName, param)).start();
			}
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + functionName + ":\t" + param, e);
		}
	}

	/** 同步执行ui中的方法方法 */
	public String _do_ui_sync_invoke(String scriptsId, String functionName, String param) throws Exception {
		DoInvokeResult _invokeResult = new DoInvokeResult(null);
		try {
			DoUIModule uiModule = DoScriptEngineHelper.parseUIModule(engine, scriptsId);
			if (uiModule == null)
				throw new Exception("UI对象的访问路径无效：" + scriptsId);
			JSONObject _param = DoJsonHelper.loadDataFromText(param);
			if (_param == null)
				_param = new JSONObject();
			uiModule.invokeSyncMethod(functionName, _param, engine, _invokeResult);
		} catch (Exception e) {
			DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + functionName + ":\t" + param, e);
			_invokeResult.setException(e);
		}
		return _invokeResult.getResult();
	}

	public void callFunction(String resultValue) {
		if (env != null) {
			// Posts the result to the UI thread wrapped in an AsyncCallbackTask. If the
			// constructor failed before env was set, the result is dropped.
			DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new AsyncCallbackTask(this, resultValue));
		}
	}

	/** 释放运行时资源 */
	public void dispose() {
		// The factory either clears and pools the V8 object or disposes it, depending on its reuse
		// count. env still points at the runtime afterwards.
		DoV8EngineFactory.getInstance().releaseJavaScript(javaScript);
		engine = null;
	}

	/** 加载脚本 */
	public void loadScripts(String script) {
		// Runs directly on the calling thread, unlike module loading, which is posted to the UI
		// thread.
		env.executeScript(script);
	}

	/**
	 * Executed once in each new V8 runtime. It defines a global require that caches modules by id
	 * in Loaded, fetches missing ones through _do_require, and runs their source as a function of
	 * module, exports, require, __filename and __address. _do_load_scripts_as_module sets
	 * __filename and __address and loads a source under a given id. _do_clear_scripts_variables
	 * resets those two and drops every cached module except "deviceone".
	 */
	public static final String REQUIRE_STRING = "!function(b){var a;a=function(c){this.id=c},a.ins=a.prototype={constructor:a},a.Loaded={},a.loadScript=function(c){return b._do_require(c)},a.newObj=function(c){return new Function(\"module\",\"exports\",\"require\",\"__filename\",\"__address\",c)},a.ins.newEnv=function(c){var d={exports:{}};return a.newObj(c).call(b,d,d.exports,a.requireFunc,b.__filename,b.__address),this.exports=d.exports,this},a.ins.setOneObj=function(){return a.Loaded[this.id]=this,this},a.newExport=function(d,c){return new a(c).newEnv(d).setOneObj().exports},b.require=a.requireFunc=function(c){var d=a.Loaded[c];return d?d.exports:a.newExport(a.loadScript(c),c)},b._do_load_scripts_as_module=function(e,d,c,f){b.__filename=c;b.__address=f;new a(d).newEnv(e).setOneObj()},b._do_clear_scripts_variables=function(){b.__filename=null;b.__address=null;var c;for(c in a.Loaded){a.Loaded.hasOwnProperty(c)&&\"deviceone\"!==c&&(a.Loaded[c]=void 0,delete a.Loaded[c])}}}(this);";
	/**
	 * Names of the two global functions REQUIRE_STRING defines for loading and clearing modules.
	 */
	public static final String LOAD_SCRIPTS_AS_MODULE = "_do_load_scripts_as_module";
	public static final String CLEAR_SCRIPTS_VARIABLES = "_do_clear_scripts_variables";
}
