/*
 * Per-module registry that maps event names to event collections. Collections are created on the
 * first subscribe, with the event name as their message ID, and are kept after unsubscribing even
 * when empty. fireEvent, setEventData and setResponseTime only act on names that already have a
 * collection, so they do nothing before the first subscribe.
 */
package core.object;

import core.interfaces.DoIScriptEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件中心，脚本可以使用事件中心的方法对事件进行订阅和触发事件
 * 
 *
 */
public class DoEventCenter {
	private Map<String, DoEventCollection> eventCollections;

	/**
	 * 创建一个新的事件中心
	 */
	public DoEventCenter() {
		eventCollections = new HashMap<String, DoEventCollection>();
	}

	/**
	 * 是否包含该触发事件
	 * 
	 * @param eventName
	 *            触发事件名称
	 * @return 是否存在该事件
	 */
	public boolean containsEvent(String eventName) {
		// An event with a collection but no remaining callbacks counts as absent.
		return this.eventCollections.containsKey(eventName)
				&& eventCollections.get(eventName).getCallBackCollections()
						.size() > 0;
	}

	/**
	 * 结束事件中心，解除所有事件集合
	 */
	public void dispose() {
		if (eventCollections != null) {
			// Each collection is disposed before the map is dropped, so a later task dispose that
			// unsubscribes from one of them finds nothing to remove.
			for (String key : eventCollections.keySet()) {
				DoEventCollection eventCollection = eventCollections.get(key);
				eventCollection.dispose();
			}
			eventCollections.clear();
			eventCollections = null;
		}
	}

	/**
	 * 触发eventName对应的事件集合
	 * 
	 * @param eventName
	 *            触发事件名称
	 * @param jsonResult
	 *            返回结果
	 */
	public void fireEvent(String eventName, DoInvokeResult jsonResult) {
		if (eventCollections.containsKey(eventName)) {
			eventCollections.get(eventName).fireEvent(jsonResult);
		}
	}

	/**
	 * 设置事件回调时所需要传递的数据
	 * 
	 * @param eventName
	 *            事件名称
	 * @param data
	 *            要传递给事件的数据
	 */
	public void setEventData(String eventName, String data) {
		if (eventCollections.containsKey(eventName)) {
			eventCollections.get(eventName).setEventData(data);
		}
	}

	/**
	 * 设置事件进行触发时的间隔
	 * 
	 * @param eventName
	 *            事件名称
	 * @param responseTime
	 *            事件间隔
	 */
	public void setResponseTime(String eventName, int responseTime) {
		if (eventCollections.containsKey(eventName)) {
			eventCollections.get(eventName).setResponseTimeLimit(responseTime);
		}
	}

	/**
	 * 订阅事件
	 * 
	 * @param eventName
	 *            事件名称
	 * @param callbackName
	 *            回调函数名
	 * @param scriptEngine
	 */
	public void subscribe(String eventName, String callbackName,
			DoIScriptEngine scriptEngine) {
		synchronized (this) {
			// Subscribing the same callback twice adds two tasks, and each fire then calls it
			// twice; the lock only orders concurrent subscribe and unsubscribe calls on this
			// center.
			DoCallBackTask callBackTask = scriptEngine
					.createCallBackTask(callbackName);
			if (!eventCollections.containsKey(eventName)) {
				DoEventCollection eventCollection = new DoEventCollection();
				eventCollection.setMessageID(eventName);
				eventCollections.put(eventName, eventCollection);
			}
			DoEventCollection eventCollection = eventCollections.get(eventName);
			// The task keeps a link to its collection so that its own dispose can unsubscribe its
			// engine.
			callBackTask.setEventCollection(eventCollection);
			eventCollection.subscribe(callBackTask);
		}
	}

	/**
	 * 取消订阅事件
	 * 
	 * @param eventName
	 *            事件名称
	 * @param scriptEngine
	 *            脚本引擎
	 * @param uniqueKey
	 *            构件的唯一地址
	 */
	public void unsubscribe(String eventName, DoIScriptEngine scriptEngine, String uniqueKey) {
		synchronized (this) {
			if (eventCollections.containsKey(eventName))
				eventCollections.get(eventName).unsubscribe(scriptEngine, uniqueKey);
		}
	}
}
