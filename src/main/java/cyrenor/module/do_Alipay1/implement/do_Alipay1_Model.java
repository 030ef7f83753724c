/*
 * Singleton payment module that exposes two asynchronous script methods, pay and auth. Each reads
 * one required string parameter and passes it to the payment SDK. It then turns the SDK's
 * string-map answer into a JSON object and sends it to the script callback under this module's
 * unique key. Other method names fall through to the parent.
 */
package cyrenor.module.do_Alipay1.implement;

import com.alipay.stub.PaymentSdk;

import core.helper.DoJsonHelper;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;

import cyrenor.module.do_Alipay1.define.do_Alipay1_IMethod;
import cyrenor.module.do_Alipay1.define.do_Alipay1_MAbstract;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义扩展SM组件Model实现：支付（pay）与授权（auth），两者都是异步方法，
 * 回调的 data 是支付SDK的应答（JSON对象）。
 */
public class do_Alipay1_Model extends do_Alipay1_MAbstract implements do_Alipay1_IMethod {

	public do_Alipay1_Model() throws Exception {
		super();
	}

	/**
	 * 异步方法，JS脚本调用该组件对象方法时会被调用（宿主已在新线程上调用，SDK的调用不在UI线程）；
	 * 未知的方法名交给父类（on 等）。
	 */
	@Override
	public boolean invokeAsyncMethod(String _methodName, JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		if ("pay".equals(_methodName)) {
			pay(_dictParas, _scriptEngine, _callbackFuncName);
			return true;
		}
		if ("auth".equals(_methodName)) {
			auth(_dictParas, _scriptEngine, _callbackFuncName);
			return true;
		}
		// Any other name is left to the base class, which decides whether it is handled.
		return super.invokeAsyncMethod(_methodName, _dictParas, _scriptEngine, _callbackFuncName);
	}

	/**
	 * 支付：把 orderStr 交给支付SDK，以SDK的应答回调脚本。
	 * orderStr 为空时抛出异常（不回调，由宿主记录错误）。
	 */
	@Override
	public void pay(JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		String orderStr = DoJsonHelper.getString(_dictParas, "orderStr", "");
		if (orderStr.length() == 0) {
			throw new Exception("orderStr 不能为空!");
		}
		// The callback is made only after the SDK returns an answer, and an exception from the SDK
		// propagates so that no callback is made.
		callback(PaymentSdk.pay(orderStr), _scriptEngine, _callbackFuncName);
	}

	/**
	 * 授权：把 authInfo 交给支付SDK，以SDK的应答回调脚本。
	 * authInfo 为空时抛出异常（不回调，由宿主记录错误）。
	 */
	@Override
	public void auth(JSONObject _dictParas, DoIScriptEngine _scriptEngine, String _callbackFuncName) throws Exception {
		String authInfo = DoJsonHelper.getString(_dictParas, "authInfo", "");
		if (authInfo.length() == 0) {
			throw new Exception("authInfo 不能为空!");
		}
		// The flow is the same as pay, with only the parameter name and SDK entry point differing.
		callback(PaymentSdk.auth(authInfo), _scriptEngine, _callbackFuncName);
	}

	private void callback(Map<String, String> answer, DoIScriptEngine _scriptEngine, String _callbackFuncName) {
		DoInvokeResult result = new DoInvokeResult(getUniqueKey());
		// Each key and value of the SDK's answer becomes a string field of the JSON node the
		// script receives.
		result.setResultNode(new JSONObject(answer));
		_scriptEngine.callback(_callbackFuncName, result);
	}
}
