package cyrenor.module.do_AndroidPermission.define;

import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;

import org.json.JSONObject;

/**
 * 声明自定义扩展组件方法（同步方法，结果写入 _invokeResult）
 */
public interface do_AndroidPermission_IMethod {
	/** 检查应用是否拥有权限 name；结果为 checkSelfPermission 的值（0 已授权，-1 未授权） */
	void check(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;

	/** 申请权限 names，请求码 code；结果随后由 result 事件送出 */
	void request(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;

	/** 是否需要向用户说明申请权限 name 的理由 */
	void rationale(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception;
}
