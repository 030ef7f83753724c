/*
 * Bridges one Lua state to the native module system. The constructor opens the standard libraries,
 * registers nine Java functions under _do_* global names, adds three script folders (backslashes
 * turned into slashes) to package.path and defines _do_load_scripts_as_module. The sync functions
 * resolve a ui, sm or mm module by address, call it and push its result text back to Lua; most
 * async calls hand the work to a new thread and return nothing. Results and module loads reach Lua
 * later through tasks posted to the UI thread.
 */
package torlavio;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import core.DoServiceContainer;
import core.helper.DoJsonHelper;
import core.helper.DoScriptEngineHelper;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;
import core.object.DoSingletonModule;
import core.object.DoUIModule;

import org.json.JSONObject;

public class DoScriptHost_lua {
    public DoScriptHost_lua(DoIScriptEngine scriptEngine) {
        this.engine = scriptEngine;
        this.state = new LuaState();
        // Must come before the init script, which uses the package library and load.
        this.state.openLibs();
        this.state.register(new UiSyncInvokeFunction());
        this.state.register(new UiAsyncInvokeFunction());
        this.state.register(new SmSyncInvokeFunction());
        this.state.register(new SmAsyncInvokeFunction());
        this.state.register(new MmSyncInvokeFunction());
        this.state.register(new MmAsyncInvokeFunction());
        this.state.register(new MmCreateNewFunction());
        this.state.register(new MmReleaseFunction());
        this.state.register(new PrintFunction());
        // the three script folders form one ';'-separated Lua string literal
        String initScript = "package.path = package.path .. \";" + this.engine.getCurrentApp().getSourceFS().getMappingSourceRootPath().replace("\\", "/") + "/script/?.lua;" + this.engine.getCurrentApp().getSourceFS().getDefaultRootPath().replace("\\", "/") + "/script/?.lua;" +
        this.engine.getCurrentApp().getDataFS().getRootPath().replace("\\", "/") + "/script/?.lua\"";
        // The defined function compiles the source with load, runs the chunk and stores its return
        // value in package.loaded, so a later require of that name returns it without searching
        // package.path; for example m "util" fills package.loaded["util"].
        initScript = initScript + ";_ENV._do_load_scripts_as_module = function(s, m) package.loaded[m] = load(s)(); end";
        // With the "=" prefix, Lua shows the chunk name as written in error messages.
        this.state.load(initScript, "=_G");
        // Runs the init chunk with no arguments and discards any results.
        this.state.call(0, 0);
    }

    public void callFunction(String paramString) {
        // Once dispose has closed the state the callback is dropped; otherwise LuaCallbackTask
        // runs it on the UI thread, where _do_async_callback receives the text.
        if (this.state!=null)
        DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new LuaCallbackTask(this, paramString));
    	
    }

    public void _do_mm_async_invoke(String address, String method, String data, String callbackName) {
    	try {
    		DoMultitonModule module = DoScriptEngineHelper.parseMultitonModule(this.engine, address);
    		if (module == null) {
    			throw new Exception("mm对象的访问路径无效：" + address);
    		}
    		JSONObject params = DoJsonHelper.loadDataFromText(data);
    		// Each call starts its own thread, so this returns before the method runs.
    		new Thread(new MultitonFunctionInvoker(this, params, module, method, callbackName)).start();
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + method + ":\t" + data, ex);
    	}
    }

    public String _do_mm_createnew(String module, String address, String scope) throws Exception {
    	DoInvokeResult result = new DoInvokeResult(null);
    	try {
    		DoMultitonModule mm = null;
    		// Only the exact scope "app" creates the object at app level; null, blank or any other
    		// value, such as "page" or "App", goes to the current page.
    		if(scope != null && !("").equals(scope.trim()) && "app".equals(scope)){
    			mm = this.engine.getCurrentApp().createMultitonModule(module, address);
    			
    		}else{
    			if (this.engine.getCurrentPage() == null) {
    				// Thrown inside the try, so it ends up logged and stored in the result.
    				throw new Exception("创建mm时，当前的页面无效！");
    			}
    			mm = this.engine.getCurrentPage().createMultitonModule(module, address);
    		}
    		if (mm == null) {
    			throw new Exception("创建mm失败：" + address);
    		}
    		// On success the result text carries the new object's unique key.
    		result.setResultText(mm.getUniqueKey());
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("创建mm失败：" + address, ex);
    		// Failures go into the result instead of propagating, so Lua still gets a result
    		// string.
    		result.setException(ex);
    	}
    	return result.getResult();
    }

    public void _do_mm_release(String address) {
    	try {
    		// Without a page the app is the only place to delete from; with one, the page is tried
    		// first and the app only when the page reports false.
    		if (this.engine.getCurrentPage() == null) {
    			this.engine.getCurrentApp().deleteMultitonModule(address);
    		}else{
    			if(!this.engine.getCurrentPage().deleteMultitonModule(address)){
    				this.engine.getCurrentApp().deleteMultitonModule(address);
    			}
    		}
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("release mm失败：" + address, ex);
    	}
    }

    public String _do_mm_sync_invoke(String address, String method, String data) throws Exception {
    	DoInvokeResult result = new DoInvokeResult(null);
    	try {
    		DoMultitonModule module = DoScriptEngineHelper.parseMultitonModule(this.engine, address);
    		if (module == null) {
    			throw new Exception("mm对象的访问路径无效：" + address);
    		}
    		JSONObject params = DoJsonHelper.loadDataFromText(data);
    		// A null or unparsable-to-null payload is replaced by an empty JSON object.
    		module.invokeSyncMethod(method, params == null ? new JSONObject() : params, engine, result);
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行mm函数失败：" + method + ":\t" + data, ex);
    		result.setException(ex);
    	}
    	return result.getResult();
    }

    public void _do_print(String tag, String content) {
    	DoServiceContainer.getLogEngine().writeInfo(tag, content);
    }

    public void _do_sm_async_invoke(String address, String method, String data, String callbackName) {
    	try {
    		DoSingletonModule module = DoScriptEngineHelper.parseSingletonModule(this.engine, address);
    		if (module == null) {
    			throw new Exception("sm对象的访问路径无效：" + address);
    		}
    		JSONObject params = DoJsonHelper.loadDataFromText(data);
    		if (params == null) {
    			params = new JSONObject();
    		}
    		// A method named exactly "on" runs in place on the calling thread; every other method
    		// runs on a new thread through SingletonFunctionInvoker, so this returns before it
    		// finishes.
    		if ("on".equals(method)) {
    			module.invokeAsyncMethod(method, params, engine, callbackName);
    		} else {
    			new Thread(new SingletonFunctionInvoker(this, module, method, params, callbackName, data)).start();
    		}
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + method + ":\t" + data, ex);
    	}
    }

    public String _do_sm_sync_invoke(String address, String method, String data) throws Exception {
    	DoInvokeResult result = new DoInvokeResult(null);
    	try {
    		DoSingletonModule module = DoScriptEngineHelper.parseSingletonModule(this.engine, address);
    		if (module == null) {
    			throw new Exception("sm对象的访问路径无效：" + address);
    		}
    		JSONObject params = DoJsonHelper.loadDataFromText(data);
    		module.invokeSyncMethod(method, params == null ? new JSONObject() : params, engine, result);
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行sm函数失败：" + method + ":\t" + data, ex);
    		result.setException(ex);
    	}
    	return result.getResult();
    }

    public void _do_ui_async_invoke(String address, String method, String data, String callbackName) {
    	try {
    		DoUIModule module = DoScriptEngineHelper.parseUIModule(this.engine, address);
    		if (module == null) {
    			throw new Exception("UI对象的访问路径无效：" + address);
    		}
    		JSONObject params = DoJsonHelper.loadDataFromText(data);
    		if (params == null) {
    			params = new JSONObject();
    		}
    		// Same split as the sm path: "on" runs here, anything else on a new thread via
    		// UiFunctionInvoker.
    		if ("on".equals(method)) {
    			module.invokeAsyncMethod(method, params, this.engine, callbackName);
    		} else {
    			new Thread(new UiFunctionInvoker(this, module, method, params, callbackName, data)).start();
    		}
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + method + ":\t" + data, ex);
    	}
    }

    public String _do_ui_sync_invoke(String address, String method, String data) throws Exception {
    	DoInvokeResult result = new DoInvokeResult(null);
    	try {
    		DoUIModule module = DoScriptEngineHelper.parseUIModule(this.engine, address);
    		if (module == null) {
    			throw new Exception("UI对象的访问路径无效：" + address);
    		}
    		JSONObject params = DoJsonHelper.loadDataFromText(data);
    		module.invokeSyncMethod(method, params == null ? new JSONObject() : params, engine, result);
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行ui函数失败：" + method + ":\t" + data, ex);
    		result.setException(ex);
    	}
    	return result.getResult();
    }

    public void dispose() {
    	// The engine reference is dropped first; the null guard on state makes a repeated dispose
    	// harmless.
    	this.engine = null;
    	if (this.state != null) {
    		this.state.close();
    		this.state = null;
    	}
    }

    public void loadScripts(String script) {
    	// Null or empty scripts return without touching the state.
    	if ((script == null) || (script.length() <= 0)) {
    		return;
    	}try {
    		// Runs on the calling thread, unlike loadScriptsAsModule, which posts its work to the
    		// UI thread.
    		this.state.load(script, "=_G");
    		this.state.call(0, 0);
    	} catch (Exception ex) {
    		DoServiceContainer.getLogEngine().writeError("执行lua脚本失败:\t" + script, ex);
    	}
    }

    public void loadScriptsAsModule(String script, String moduleName) {
    	// The Lua state is touched only when the posted task runs, so the module is not loaded yet
    	// when this returns.
    	DoServiceContainer.getPageViewFactory().getAppContext().runOnUiThread(new LuaLoadModuleTask(this, script, moduleName));
    }

    public void LoadScriptsAsModuleWithPreDefine(String loadModuleTag, String script) {
    	// The prefix declares locals deviceone, ui, sm and mm; ui puts the tag in front of each
    	// id, so with tag "page1" a call ui("btn") becomes deviceone.ui("page1.btn"). Every ${R}
    	// is replaced.
    	String preDefine = ("local deviceone, ui, sm, mm;deviceone = require(\"deviceone\");ui = function(x) return deviceone.ui(\"${R}.\" .. x); end "
    			+ "sm = deviceone.sm; mm = deviceone.mm;")
    					.replace("${R}", loadModuleTag);
    	// Appended directly; the prefix already ends with a semicolon.
    	preDefine = new StringBuffer(preDefine).append(script).toString();
    	// The tag doubles as the module name under which the result is stored.
    	loadScriptsAsModule(preDefine, loadModuleTag);
    }

    /**
     * Set to null by dispose.
     */
    DoIScriptEngine engine;
    /**
     * Shared with LuaCallbackTask and LuaLoadModuleTask, which use it on the UI thread.
     */
    LuaState state;
    final class UiSyncInvokeFunction implements NamedJavaFunction {
    	@Override
    	public final String getName() {
    		// register makes this name a Lua global bound to invoke.
    		return "_do_ui_sync_invoke";
    	}

    	@Override
    	public final int invoke(LuaState L) {
    		int i = 1;
    		// The checkString calls run outside the try, so a bad argument fails the Lua call
    		// instead of being logged here.
    		String address = L.checkString(1);
    		String method = L.checkString(2);
    		String data = L.checkString(3);
    		try {
    			L.pushString(DoScriptHost_lua.this._do_ui_sync_invoke(address, method, data));
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用ui的同步方法失败：" + address + ":\t" + method + ":\t" + data, ex);
    			// The return value is the number of results left for Lua: 1 after a pushed string,
    			// 0 when the call threw.
    			i = 0;
    		}
    		return i;
    	}
    }

    final class UiAsyncInvokeFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_ui_async_invoke";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		String address = L.checkString(1);
    		String method = L.checkString(2);
    		String data = L.checkString(3);
    		String callbackName = L.checkString(4);
    		try {
    			_do_ui_async_invoke(address, method, data, callbackName);
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用ui的异步方法失败：" + address + ":\t" + method + ":\t" + data + ":\t" + callbackName, ex);
    		}
    		// Nothing is returned to Lua; any result arrives later through _do_async_callback
    		// under callbackName.
    		return 0;
    	}
    }

    final class SmSyncInvokeFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_sm_sync_invoke";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		int i = 1;
    		String address = L.checkString(1);
    		String method = L.checkString(2);
    		String data = L.checkString(3);
    		try {
    			L.pushString(_do_sm_sync_invoke(address, method, data));
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用sm的同步方法失败：" + address + ":\t" + method + ":\t" + data, ex);
    			// Same contract as the UI sync function: one string result, or none when the call
    			// threw.
    			i = 0;
    		}
    		return i;
    	}
    }

    final class SmAsyncInvokeFunction implements NamedJavaFunction {
    	@Override
    	public String getName() {
    		return "_do_sm_async_invoke";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		String address = L.checkString(1);
    		String method = L.checkString(2);
    		String data = L.checkString(3);
    		String callbackName = L.checkString(4);
    		try {
    			_do_sm_async_invoke(address, method, data, callbackName);
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用sm的异步方法失败：" + address + ":\t" + method + ":\t" + data + ":\t" + callbackName, ex);
    		}
    		// Returns no values; the outcome reaches Lua only through the callback.
    		return 0;
    	}
    }

    final class MmSyncInvokeFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_mm_sync_invoke";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		int i = 1;
    		String address = L.checkString(1);
    		String method = L.checkString(2);
    		String data = L.checkString(3);
    		try {
    			L.pushString(_do_mm_sync_invoke(address, method, data));
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用mm的同步方法失败：" + address + ":\t" + method + ":\t" + data, ex);
    			// No result is pushed when the call throws, so Lua receives nothing.
    			i = 0;
    		}
    		return i;
    	}

    }

    final class MmReleaseFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_mm_release";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		String address = L.checkString(1);
    		try {
    			_do_mm_release(address);
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用release mm的同步方法失败：" + address + ":\t", ex);
    		}
    		// Release reports nothing back to Lua; failures are only logged.
    		return 0;
    	}
    }

    final class MmCreateNewFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_mm_createnew";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		int i = 1;
    		String module = L.checkString(1);
    		String address = L.checkString(2);
    		// Scope is checked as a required argument, so Lua must always pass a third value.
    		String scope = L.checkString(3);
    		try {
    			L.pushString(_do_mm_createnew(module, address, scope));
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用create mm的同步方法失败：" + module + ":\t" + address + ":\t" + scope + ":\t", ex);
    			// With i set to 0 no key is pushed, leaving Lua without a result.
    			i = 0;
    		}
    		return i;
    	}
    }

    final class MmAsyncInvokeFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_mm_async_invoke";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		String address = L.checkString(1);
    		String method = L.checkString(2);
    		String data = L.checkString(3);
    		String callbackName = L.checkString(4);
    		try {
    			_do_mm_async_invoke(address, method, data, callbackName);
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("调用mm的异步方法失败：" + address + ":\t" + method + ":\t" + data + ":\t" + callbackName, ex);
    		}
    		// Work continues on another thread after this returns 0.
    		return 0;
    	}
    }

    final class PrintFunction implements NamedJavaFunction {

    	@Override
    	public String getName() {
    		return "_do_print";
    	}

    	@Override
    	public int invoke(LuaState L) {
    		String tag = L.checkString(1);
    		String message = L.checkString(2);
    		try {
    			_do_print(tag, message);
    		} catch (Exception ex) {
    			DoServiceContainer.getLogEngine().writeError("执行_do_print函数失败!", ex);
    		}
    		// Printing returns no values to Lua.
    		return 0;
    	}
    }
}
