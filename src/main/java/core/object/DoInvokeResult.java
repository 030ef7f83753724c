/*
 * Builds the JSON envelope returned to scripts. code is the string "0" or "1", message holds an
 * error text, sender holds the module address, and callback and eventdata are set during event
 * delivery. Every setResult method writes the single data key, so the last one called wins.
 */
package core.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json方式调用执行后的返回结果，主要使用setResultBoolean
 * setResultFloat等设置执行结果，如果执行错误，使用setError进行错误设置
 * 
 *
 */
public class DoInvokeResult {
	private JSONObject json;

	/**
	 * 创建一个新的执行结果对象
	 */
	public DoInvokeResult(String uniqueKey) {
		json = new JSONObject();
		try {
			json.put("code", "0");
			json.put("message", "");
			// org.json's put with a null value removes the key, so a null uniqueKey leaves sender
			// out; the same holds for a null event data, callback name or exception message.
			json.put("sender", uniqueKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得执行结果的JSON字符串
	 * 
	 * @return 执行结果
	 */
	public String getResult() throws Exception {
		// Serializes the envelope as it stands at call time; later setters change what the next
		// call returns.
		return json.toString();
	}

	/**
	 * 设置回调方法名
	 * 
	 * @param callbackName
	 */
	public void setCallbackName(String callbackName) {
		try {
			json.put("callback", callbackName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置错误信息，并将code设为1
	 * 
	 * @param error
	 */
	public void setError(String error) {
		try {
			// The error setters overwrite message and switch code to "1"; a later result setter
			// still fills data.
			json.put("code", "1");
			json.put("message", error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置回调时传递的参数
	 * 
	 * @param eventData
	 */
	public void setEventData(String eventData) {
		try {
			json.put("eventdata", eventData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置当前对象的内部错误
	 * 
	 * @param ex
	 *            异常
	 */
	public void setException(Exception ex) {
		try {
			json.put("code", "1");
			json.put("message", ex.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置执行结果Array数据
	 * 
	 * @param result
	 *            数组结果
	 */
	public void setResultArray(JSONArray result) {
		try {
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param result
	 *            执行结果
	 */
	public void setResultBoolean(boolean result) {
		try {
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置执行结果为浮点数
	 * 
	 * @param result
	 *            浮点结果
	 */
	public void setResultFloat(double result) {
		try {
			// JSONObject rejects NaN and infinite doubles with JSONException, which is printed and
			// leaves data as it was.
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置执行结果为整数
	 * 
	 * @param result
	 *            整数结果
	 */
	public void setResultInteger(int result) {
		try {
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置执行结果JSONObject数据
	 * 
	 * @param result
	 *            对象结果
	 */
	public void setResultNode(JSONObject result) {
		try {
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置执行结果为String
	 * 
	 * @param result
	 *            字符串结果
	 */
	public void setResultText(String result) {
		try {
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置执行结果为Object
	 * 
	 * @param result
	 *            对象结果
	 */
	public void setResultValue(Object result) {
		try {
			json.put("data", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
