/*
 * Builds JSON log records and queues them on a background HandlerThread. In debug mode that thread
 * prints each record and POSTs it to the designer's send_log endpoint; otherwise the record is
 * dropped. Each record holds level, time, OS, a device id or a substitute built from the model,
 * tag and text. Write methods only queue work, and a failure while building a debug or info entry
 * is itself logged through writeError.
 */
package frame.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import core.DoServiceContainer;
import core.interfaces.DoILogEngine;

import frame.helper.DoHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DoLogEngine implements DoILogEngine {

	private LogHandler handler;
	private boolean debugMode;
	private String designerIp;
	private String designerPort;
	/**
	 * Runs on the DoLogThread looper, so the HTTP post happens off the thread that called the
	 * write methods.
	 */
	final class LogHandler extends Handler {
		LogHandler(Looper looper) {
			super(looper);
		}
		public final void handleMessage(Message msg) {
			// in debug mode the log is sent to the designer
			String text = (String) msg.obj;
			if (debugMode) {
				Log.d("DoLogEngine", text);
				//发送http请求
				String url = "http://" + designerIp + ":" + designerPort + "/send_log";
				// Post failures are ignored, so an unreachable designer does not stop the log
				// thread from handling later messages.
				try {
					DoHttpHelper.getInstance().requestPost(url, "json", text, 5000, "utf-8");
				} catch (Exception e) {
				}
			}
		}
	}

	private static String buildLogJson(String text, String tag, String level) throws Exception {
		JSONObject entry = new JSONObject();
		// Needs the page view factory's app context to get the TelephonyManager, so logging
		// depends on that factory being registered in the container.
		TelephonyManager tm = (TelephonyManager) DoServiceContainer.getPageViewFactory().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		entry.put("level", level);
		entry.put("time", sDateFormat.format(date));
		entry.put("os", "Android");
		String id = null;
		try {
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			// without READ_PHONE_STATE (a runtime permission) there is no device id
		}
		// A null id or a SecurityException falls back to "id:none-" plus the model; for example,
		// model "X1" gives "id:none-X1".
		entry.put("id", id == null ? "id:none-" + Build.MODEL : id);
		entry.put("tag", tag);
		entry.put("text", text);
		return entry.toString();
	}

	private void sendLog(String log) {
		Message msg = handler.obtainMessage();
		msg.obj = log;
		handler.sendMessage(msg);
	}

	private static String stackTraceToString(Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		sb.append(throwable + "\n");
		for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
			sb.append(stackTraceElement.toString());
			sb.append("\n");
		}
		return sb.toString();
	}
	public DoLogEngine() {
		// The thread is started and its looper handed to the handler in the constructor, so
		// sendLog can queue messages as soon as the engine exists.
		HandlerThread thread = new HandlerThread("DoLogThread");
		thread.start();
		handler = new LogHandler(thread.getLooper());
	}
	public void setDebugModel(boolean debug) {
		this.debugMode = debug;
	}
	public void setDesignerIpAndPort(String ip, String port) {
		this.designerIp = ip;
		this.designerPort = port;
	}
	public void writeDebug(String text) {
		try {
			sendLog(buildLogJson(text, "debug", "debug"));
		} catch (Exception e) {
			// writeError swallows its own failures, so reporting a failed debug write through it
			// cannot loop back here.
			writeError("执行_do_print::writeDebug函数失败!", e);
		}
	}

	public void writeError(String text, Exception e) {
		StringBuilder sb = new StringBuilder();
		sb.append(text).append("\n");
		sb.append(stackTraceToString(e));
		try {
			sendLog(buildLogJson(sb.toString(), "Error", "error"));
		} catch (Exception e2) {
		}
	}

	public void writeInfo(String tag, String text) {
		try {
			sendLog(buildLogJson(text, tag, "info"));
		} catch (Exception e) {
			writeError("执行_do_print::writeInfo函数失败!", e);
		}
	}

	public void writePerformance(String text, int millisecond) {
	}

}
