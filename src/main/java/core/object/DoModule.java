/*
 * Base for script-visible modules, giving each one an event center, a type ID and a lazily created
 * address. Scripts reach it through invokeSyncMethod and invokeAsyncMethod, which handle the
 * built-in getType, getAddress, on, off and fire and return false for any other name so that a
 * subclass can handle it.
 */
package core.object;

import core.helper.DoJsonHelper;
import core.interfaces.DoIScriptEngine;

import org.json.JSONObject;

/**
 * 基础构件类，提供事件注册和触发功能 所有构件均继承此类，此类包括构件基本接口和重要属性typeID
 * 
 *
 */
public abstract class DoModule {
	private DoEventCenter eventCenter;
	private String uniqueKey;
	private String typeID;

	protected DoModule() throws Exception {
		// onInit runs from this constructor, before any subclass field initializers; an override
		// that does not call super.onInit leaves the event center null, and on, off and fire then
		// fail.
		onInit();
	}

	/**
	 * 结束构件对象，清空所有引用关系
	 */
	public void dispose() {
		if (eventCenter != null) {
			eventCenter.dispose();
			eventCenter = null;
		}
	}

	/**
	 * 获得构件对象有关的事件中心
	 * 
	 * @return
	 */
	public DoEventCenter getEventCenter() {
		return eventCenter;
	}

	/**
	 * 获得构件的类型
	 * 
	 * @return DoType string
	 */
	public String getTypeID() {
		return typeID;
	}

	/**
	 * 获得当前对象的唯一请求地址
	 * 
	 * @return
	 */
	public String getUniqueKey() {
		if (uniqueKey == null) {
			// Built once from hashCode, e.g. "@123456789", and cached so that repeated calls give
			// the same address.
			uniqueKey = "@" + this.hashCode();
		}
		return uniqueKey;
	}

	/**
	 * 以异步方式调用当前构件中的方法
	 * 
	 * @param method
	 *            方法名称
	 * @param params
	 *            参数
	 * @param scriptEngine
	 *            脚本引擎
	 * @param callbackName
	 *            回调函数名
	 * @return boolean 方法名称是否存在
	 */
	public boolean invokeAsyncMethod(String method, JSONObject params,
			DoIScriptEngine scriptEngine,String callbackName) throws Exception {
		boolean isExist = false;
		if ("on".equals(method)) {
			String eventName = DoJsonHelper.getString(params, "name", null);
			if (eventName != null && eventName.length() > 0) {
				// Example: {"name":"tap","delay":300,"data":"x"} subscribes callbackName to tap,
				// drops fires within 300 ms of the last one and attaches x as event data; a
				// missing delay (-1) keeps the current limit. "on" reports true even when name is
				// missing or empty.
				getEventCenter().subscribe(eventName, callbackName, scriptEngine);
				int delay = DoJsonHelper.getInt(params, "delay", -1);
				if (delay >= 0) {
					getEventCenter().setResponseTime(eventName, delay);
				}
				String data = DoJsonHelper.getString(params, "data", null);
				if (data != null) {
					getEventCenter().setEventData(eventName, data);
				}
			}
			isExist = true;
		}
		return isExist;
	}

	/**
	 * 以同步方式调用当前构件中的同步方法
	 * 
	 * @param method
	 *            方法名称
	 * @param params
	 *            参数
	 * @param scriptEngine
	 *            脚本引擎
	 * @param connectResult
	 *            方法执行结果
	 * @return 方法名称是否存在
	 */
	public boolean invokeSyncMethod(String method, JSONObject params,
			DoIScriptEngine scriptEngine, DoInvokeResult connectResult) throws Exception {
		boolean isExist = true;
		if ("getType".equals(method)) {
			connectResult.setResultText(getTypeID());
		} else if ("getAddress".equals(method)) {
			connectResult.setResultText(getUniqueKey());
		} else if ("off".equals(method)) {
			String eventName = DoJsonHelper.getString(params, "name", null);
			if (eventName != null && eventName.length() > 0)
				getEventCenter().unsubscribe(eventName, scriptEngine,getUniqueKey());
		}else if("fire".equals(method)){
			String eventName = DoJsonHelper.getString(params, "name", null);
			if (eventName != null && eventName.length() > 0){
				// The caller's result object is itself fired: its data is set to the fire data
				// (empty by default), and each subscriber receives it with the event's own data
				// added.
				String options = DoJsonHelper.getString(params, "data", "");
				connectResult.setResultText(options);
				getEventCenter().fireEvent(eventName, connectResult);
			}
		} else {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * 初始化方法，在构造时执行，创建事件中心
	 */
	public void onInit() throws Exception {
		this.eventCenter = new DoEventCenter();
	}

	/**
	 * 设置构件的类型
	 * 
	 * @param typeID
	 *            构件类型
	 */
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
}
