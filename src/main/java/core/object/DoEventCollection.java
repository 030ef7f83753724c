/*
 * Multicast list of callback tasks for one named event, with an optional minimum interval between
 * fires and a piece of event data attached to every fire. fireEvent stamps that data onto the
 * result and hands the same result object to each task in subscription order, logging and skipping
 * any task that throws.
 */
package core.object;

import core.DoServiceContainer;
import core.interfaces.DoIScriptEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件集合，允许多点订阅一点多播消息
 * 
 *
 */
public class DoEventCollection {
	private List<DoCallBackTask> callBackCollections;
	private String messageID;
	private String eventData;
	/**
	 * Minimum gap in milliseconds between accepted fires; 0 accepts every fire.
	 */
	private int responseTimeLimit = 0;
	private long lastFireTime = 0;

	/**
	 * 创建一个新的事件集合
	 */
	public DoEventCollection() {
		callBackCollections = new ArrayList<DoCallBackTask>();
		this.responseTimeLimit = 0;
		lastFireTime = 0;
	}

	/**
	 * 结束事件集合，解除内存关联
	 */
	public void dispose() {
		if (callBackCollections != null) {
			callBackCollections.clear();
			callBackCollections = null;
		}
	}

	/**
	 * 触发该事件的所有回调，回调事件所传递的数据在内部已设置好
	 * 
	 * @param jsonResult
	 *            事件参数
	 */
	public void fireEvent(DoInvokeResult jsonResult) {
		long now = System.currentTimeMillis();
		long timespan = now - lastFireTime;

		// Fires inside the window are dropped, not queued. With a limit of 500 and a last fire at
		// 1000, a fire at 1300 (gap 300) does nothing, and one at 1500 runs and becomes the new
		// last fire; lastFireTime starting at 0 lets the first fire through.
		if (timespan >= responseTimeLimit) {
			lastFireTime = now;
			jsonResult.setEventData(eventData);
			// A copy, since a handler run on this thread may on() or off() this event.
			for (DoCallBackTask callBackTask : new ArrayList<DoCallBackTask>(callBackCollections)) {
				try {
					// Each task writes its own callback name into the shared result, so after the
					// loop it holds the last task's name.
					callBackTask.callback(jsonResult);
				} catch (Exception e) {
					DoServiceContainer.getLogEngine().writeError(
							"触发" + getMessageID() + "事件时发生错误", e);
				}
			}
		}
	}

	/**
	 * 获得所有回调集合
	 * 
	 * @return
	 */
	public List<DoCallBackTask> getCallBackCollections() {
		return callBackCollections;
	}

	/**
	 * 获得事件数据
	 * 
	 * @return
	 */
	public String getEventData() {
		return eventData;
	}

	/**
	 * 获得该事件集合的唯一标识
	 * 
	 * @return
	 */
	public String getMessageID() {
		return messageID;
	}

	/**
	 * 获得事件集合回调时的最小间隔时间
	 * 
	 * @return 最小间隔时间，单位为ms
	 */
	public int getResponseTimeLimit() {
		return responseTimeLimit;
	}

	/**
	 * 重新订阅消息，清除所有回调任务，并添加新的callBackTask
	 * 
	 * @param callBackTask
	 *            回调任务
	 */
	public void reSubscribeMessage(DoCallBackTask callBackTask) {
		callBackCollections.clear();
		callBackCollections.add(callBackTask);
	}

	/**
	 * 设置事件数据
	 * 
	 * @param eventData
	 */
	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	/**
	 * 设置事件集合的唯一标识
	 * 
	 * @param messageID
	 */
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	/**
	 * 设置触发最小时间间隔
	 * 
	 * @param responseTimeLimit
	 */
	public void setResponseTimeLimit(int responseTimeLimit) {
		this.responseTimeLimit = responseTimeLimit;
	}

	/**
	 * 订阅callBackTask
	 * 
	 * @param callBackTask
	 */
	public void subscribe(DoCallBackTask callBackTask) {
		callBackCollections.add(callBackTask);
	}

	/**
	 * 解除对scriptEngine的回调订阅
	 * 
	 * @param scriptEngine
	 */
	public void unsubscribe(DoIScriptEngine scriptEngine) {
		List<DoCallBackTask> removeList = new ArrayList<DoCallBackTask>();
		if (callBackCollections != null) {
			// Matches are collected first and removed in a second pass, since removing while
			// iterating the list would throw ConcurrentModificationException.
			for (DoCallBackTask callBackTask : callBackCollections) {
				if (callBackTask.getScriptEngine() == scriptEngine) {
					removeList.add(callBackTask);
				}
			}

			for (DoCallBackTask callBackTask : removeList) {
				callBackCollections.remove(callBackTask);
			}
		}
	}

	/**
	 * 解除回调订阅：uniqueKey对应单例构件时解除全部订阅，否则解除对scriptEngine的订阅
	 * 
	 * @param scriptEngine
	 * @param uniqueKey
	 */
	public void unsubscribe(DoIScriptEngine scriptEngine,String uniqueKey) {
		List<DoCallBackTask> removeList = new ArrayList<DoCallBackTask>();
		if (callBackCollections != null) {

			for (DoCallBackTask callBackTask : callBackCollections) {
				// When a singleton module is registered under uniqueKey, every task is removed
				// whatever its engine; the lookup does not depend on the task, so the outcome is
				// the same for each element.
				DoSingletonModule singletonModule=DoServiceContainer.getSingletonModuleFactory().getSingletonModuleAddress(uniqueKey);
				if(singletonModule!=null && singletonModule instanceof DoSingletonModule){
					removeList.add(callBackTask);
				}else{
					if (callBackTask.getScriptEngine() == scriptEngine) {
						removeList.add(callBackTask);
					}
				}	
			}

			for (DoCallBackTask callBackTask : removeList) {
				callBackCollections.remove(callBackTask);
			}
		}
	}
}
