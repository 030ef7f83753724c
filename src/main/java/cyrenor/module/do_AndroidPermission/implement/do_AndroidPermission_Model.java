/*
 * Exposes Android runtime permissions to page scripts: check reads a permission's status,
 * rationale asks whether an explanation should be shown, and request starts the system prompt. The
 * constructor treats the app context as the current activity and registers itself for permission
 * callbacks. Because of that, request returns at once, and the outcome arrives later through
 * onRequestPermissionsResult. That callback fires a result event carrying the request code and one
 * grant code per permission. Scripts reach all three operations through the synchronous
 * dispatcher.
 */
package cyrenor.module.do_AndroidPermission.implement;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import core.DoServiceContainer;
import core.helper.DoJsonHelper;
import core.interfaces.DoIPageView;
import core.interfaces.DoIScriptEngine;
import core.interfaces.DoRequestPermissionsResultListener;
import core.object.DoInvokeResult;

import cyrenor.module.do_AndroidPermission.define.do_AndroidPermission_IMethod;
import cyrenor.module.do_AndroidPermission.define.do_AndroidPermission_MAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义扩展SM组件Model实现
 */
public class do_AndroidPermission_Model extends do_AndroidPermission_MAbstract implements do_AndroidPermission_IMethod, DoRequestPermissionsResultListener {

	private Activity mActivity;

	public do_AndroidPermission_Model() throws Exception {
		super();
		// The cast requires the factory's app context to be an Activity that also implements
		// DoIPageView; otherwise construction throws ClassCastException.
		mActivity = (Activity) DoServiceContainer.getPageViewFactory().getAppContext();
		((DoIPageView) mActivity).registActivityListener(this);
	}

	/**
	 * 同步方法，JS脚本调用该组件对象方法时会被调用，可以根据_methodName调用相应的接口实现方法；
	 *
	 * @param _methodName  方法名称
	 * @param _dictParas   参数（K,V），获取参数值使用API提供DoJsonHelper类；
	 * @param _scriptEngine 当前Page JS上下文环境对象
	 * @param _invokeResult 用于返回方法结果对象
	 * @throws Exception
	 */
	@Override
	public boolean invokeSyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
		if ("check".equals(_methodName)) {
			check(_dictParas, _scriptEngine, _invokeResult);
		} else if ("request".equals(_methodName)) {
			request(_dictParas, _scriptEngine, _invokeResult);
		} else if ("rationale".equals(_methodName)) {
			rationale(_dictParas, _scriptEngine, _invokeResult);
		} else {
			// Method names not handled here fall through to the base class, and its return value
			// is passed back unchanged.
			return super.invokeSyncMethod(_methodName, _dictParas, _scriptEngine, _invokeResult);
		}
		return true;
	}

	/**
	 * 异步方法（通常都处理些耗时操作，避免UI线程阻塞），JS脚本调用该组件对象方法时会被调用，可以根据_methodName调用相应的接口实现方法；
	 *
	 * @param _methodName     方法名称
	 * @param _dictParas     参数（K,V），获取参数值使用API提供DoJsonHelper类；
	 * @param _scriptEngine    当前Page JS上下文环境
	 * @param _callbackFuncName 回调函数名
	 * @throws Exception
	 */
	@Override
	public boolean invokeAsyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		return super.invokeAsyncMethod(_methodName, _dictParas, _scriptEngine, _callbackFuncName);
	}

	/**
	 * 检查应用是否拥有权限
	 *
	 * @param _dictParas
	 * @param _scriptEngine
	 * @param _invokeResult
	 * @throws Exception
	 */
	@Override
	public void check(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
		String per = DoJsonHelper.getString(_dictParas, "name", "");
		if (TextUtils.isEmpty(per)) {
			_invokeResult.setError("name 不能为空!");
			throw new Exception("name 不能为空!");
		}
		// checkSelfPermission exists only from API 23, so on older devices no result is set.
		if (Build.VERSION.SDK_INT >= 23) {
			int res = mActivity.checkSelfPermission(per);
			_invokeResult.setResultInteger(res);
		}
	}

	/**
	 * 统一动态申请权限
	 *
	 * @param _dictParas
	 * @param _scriptEngine
	 * @param _invokeResult
	 * @throws Exception
	 */
	@Override
	public void request(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
		JSONArray names = DoJsonHelper.getJSONArray(_dictParas, "names");
		if (names == null || names.length() == 0) {
			throw new Exception("names 不能为空!");
		}
		// -12345 is a sentinel meaning the code key is absent, so a caller who passes -12345 on
		// purpose is rejected too.
		int code = DoJsonHelper.getInt(_dictParas, "code", -12345);
		if (code == -12345) {
			throw new Exception("code 不能为空!");
		}

		String[] strings = new String[names.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = names.getString(i);
		}
		// The same code comes back as "code" in the result event, which lets scripts match each
		// response to its request.
		ActivityCompat.requestPermissions(mActivity, strings, code);
	}

	/**
	 * 是否需要向用户说明申请该权限的理由
	 *
	 * @param _dictParas
	 * @param _scriptEngine
	 * @param _invokeResult
	 */
	@Override
	public void rationale(JSONObject _dictParas, DoIScriptEngine _scriptEngine, DoInvokeResult _invokeResult) throws Exception {
		String per = DoJsonHelper.getString(_dictParas, "name", "");
		if (TextUtils.isEmpty(per)) {
			_invokeResult.setError("name 不能为空!");
			throw new Exception("name 不能为空!");
		}
		// Unlike check, this compat call works on every API level and returns false before 23.
		boolean res = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, per);
		_invokeResult.setResultBoolean(res);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The event is fired under this model's unique key. For example, code 7 with one
		// permission granted and one denied yields {code:7, grantResults:[0,-1]}.
		DoInvokeResult result = new DoInvokeResult(getUniqueKey());
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", requestCode);
			JSONArray results = new JSONArray();
			for (int i = 0; i < grantResults.length; i++) {
				results.put(grantResults[i]);
			}
			obj.put("grantResults", results);
		} catch (JSONException e) {
			// On a JSON error the event still fires, carrying whatever fields were set before the
			// failure.
			e.printStackTrace();
		}
		result.setResultNode(obj);
		getEventCenter().fireEvent("result", result);
	}
}
