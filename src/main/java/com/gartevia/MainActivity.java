/*
 * Boots the framework when the app is launched and converts the launching intent into an event
 * payload. onCreate calls initFramework first, which sets the root-path fields, the global model
 * and the allExitFile map. It then builds resultData from one of these, chosen in order: push
 * data, local-notification data, or the bundle extras plus any URI query. Last, tryLoadAppFile
 * reads those fields and resultData to build the main app and fire the launch event. An activity
 * that was only brought to the front finishes at once and does none of this.
 */
package com.gartevia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import core.DoServiceContainer;
import core.helper.DoAnimHelper;
import core.helper.DoIOHelper;
import core.interfaces.DoIApp;
import core.interfaces.DoIApplication;

import cyrenor.module.do_App.implement.do_App_Model;
import cyrenor.module.do_Global.implement.do_Global_Model;

import frame.DoPageViewFactory;
import frame.DoServiceFrame;
import frame.activity.Test10Activity;
import frame.activity.Test11Activity;
import frame.activity.Test12Activity;
import frame.activity.Test13Activity;
import frame.activity.Test14Activity;
import frame.activity.Test15Activity;
import frame.activity.Test16Activity;
import frame.activity.Test1Activity;
import frame.activity.Test2Activity;
import frame.activity.Test3Activity;
import frame.activity.Test4Activity;
import frame.activity.Test5Activity;
import frame.activity.Test6Activity;
import frame.activity.Test7Activity;
import frame.activity.Test8Activity;
import frame.activity.Test9Activity;
import frame.helper.DoRuntimeHelper;
import frame.object.DoDataFS;
import frame.object.DoInitDataFS;
import frame.object.DoSourceFS;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity {

	private String sourceRootPath;

	private String initDataRootPath;

	private String dataRootPath;

	private String mappingSourceRootPath;
	private JSONObject resultData;
    private Map<String,Boolean> allExitFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that just reorders an existing task closes immediately, so initialisation is
		// skipped.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			// A failure here is only logged, and the intent is still parsed and the app load is
			// still attempted.
			try {
				initFramework();
			} catch (Exception _err) {
				DoServiceContainer.getLogEngine().writeError("initFramework \t", _err);
			}
			try {
				resultData = new JSONObject();
				String _pushData = getIntent().getStringExtra("pushData");
				String _localNotificationData = getIntent().getStringExtra("locaLNotificationData");
				// Push data takes precedence over local-notification data, and either one skips
				// the extras and URI handling entirely.
				if (_pushData != null) {
					resultData.put("type", "notification");
					resultData.put("data", _pushData);
				} else if (_localNotificationData != null) {
					resultData.put("type", "locaLNotification");
					resultData.put("data", _localNotificationData);
				} else {
					JSONObject _mData = new JSONObject();
					Bundle _bundle = getIntent().getExtras();
					if (_bundle != null) {
						// __TYPE is removed before the copy below, so it does not appear among the
						// data keys. Without it, the type defaults to other.
						if (_bundle.containsKey("__TYPE")) {
							resultData.put("type", _bundle.getString("__TYPE"));
							_bundle.remove("__TYPE");
						} else
							resultData.put("type", "other");
						for (String _key : _bundle.keySet())
							_mData.put(_key, _bundle.get(_key));
					}
					Uri _uri = getIntent().getData();
					// A data URI sets the type to other, overriding any __TYPE from the extras.
					// Its query pairs go into the same object as the extras, so a repeated key
					// takes the URI value.
					if (_uri != null) {
						resultData.put("type", "other");
						String _uriStr = _uri.toString();
						String _values[] = _uriStr.split("\\?");
						// a URI without a query string carries no parameters
						if (_values == null || _values.length < 2)
							_values = new String[0];
						else
							_values = _values[1].split("&");
						if (_values == null)
							return;
						int _len = _values.length;
						for (int i = 0; i < _len; i++) {
							String _value = _values[i];
							// For b or b=, the split yields one part, so the value is null, and
							// org.json's put treats a null value as removal. A pair like a=1=2
							// yields three parts, so no key is set and the pair is dropped.
							String _keyValue[] = _value.split("=");
							String _key = null;
							String _val = null;
							if (_keyValue != null) {
								int _keyValueLen = _keyValue.length;
								if (_keyValueLen == 1)
									_key = _keyValue[0];
								else if (_keyValueLen == 2) {
									_key = _keyValue[0];
									_val = _keyValue[1];
								}
							}
							if (_key != null)
								_mData.put(_key, _val);
						}
					}
					resultData.put("data", _mData);
				}
				// This runs only if building resultData threw nothing, because it shares that try
				// block.
				tryLoadAppFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The mapped source directory is named after the installed version. For example, versionName
	 * 1.2 with versionCode 5 gives 1.2.5 under the runtime source root, so each installed version
	 * gets its own directory.
	 */
	private void initFramework() throws Exception {
		sourceRootPath = "do_assets://deviceone";
		initDataRootPath = "do_assets://deviceone";
		mappingSourceRootPath = DoRuntimeHelper
				.getSourceRootPath(this)
				+ File.separator
				+ getMappingSourceRootDirName();
		dataRootPath = DoRuntimeHelper.getDataRootPath(this)
				+ File.separator + getPackageName();

		// Global
		DoServiceContainer.setGlobal(new do_Global_Model());
		DoServiceFrame.init(sourceRootPath, mappingSourceRootPath,
				initDataRootPath, dataRootPath, true);
		DoPageViewFactory pageViewFactory = (DoPageViewFactory) DoServiceContainer.getPageViewFactory();
		pageViewFactory.setRootActivity(this);
		// 获取所有文件的配置信息
		String _content = DoIOHelper.readUTF8File("do_assets://deviceone_source.json");
		// An unreadable or malformed list is only printed, and allExitFile then stays null. A
		// non-boolean entry stops the copy part-way, keeping the entries read before it.
		try {
			JSONObject _obj = new JSONObject(_content);
			if (_obj != null) {
				allExitFile = new HashMap<>();
				Iterator<String> _mIterator = _obj.keys();
				while (_mIterator.hasNext()) {
					String _key = _mIterator.next();
					allExitFile.put(_key, _obj.getBoolean(_key));
				}
			}
		} catch (Exception _err) {
			_err.printStackTrace();
		}
		// 判断deviceone是否在根目录中
		if (!DoIOHelper.existDirectory(sourceRootPath))
			throw new Exception("deviceone根目录不存在!!");
		// 判断data目录是否存在，不存在创建
		if (!DoIOHelper.existDirectory(mappingSourceRootPath)) {
			DoIOHelper.createDirectory(mappingSourceRootPath);
		}
		if (!DoIOHelper.existDirectory(dataRootPath)) {
			DoIOHelper.createDirectory(dataRootPath);
		}
	}

	private String getMappingSourceRootDirName() throws PackageManager.NameNotFoundException {
		PackageInfo _info = getPackageManager().getPackageInfo(getPackageName(), 0);
		return _info.versionName + "." + _info.versionCode;
	}

	/**
	 * The global config must be loaded before the main app ID is read. The app must be set before
	 * the three file systems that wrap it are built. Any failure is logged, and the launch and
	 * loaded events are then not fired.
	 */
	private void tryLoadAppFile() throws IOException {
		try {
			LinkedList<Class<?>> activitys = new LinkedList<Class<?>>();
			activitys.add(Test1Activity.class);
			activitys.add(Test2Activity.class);
			activitys.add(Test3Activity.class);
			activitys.add(Test4Activity.class);
			activitys.add(Test5Activity.class);
			activitys.add(Test6Activity.class);
			activitys.add(Test7Activity.class);
			activitys.add(Test8Activity.class);
			activitys.add(Test9Activity.class);
			activitys.add(Test10Activity.class);
			activitys.add(Test11Activity.class);
			activitys.add(Test12Activity.class);
			activitys.add(Test13Activity.class);
			activitys.add(Test14Activity.class);
			activitys.add(Test15Activity.class);
			activitys.add(Test16Activity.class);

			// 加载动画配置系统
			DoAnimHelper.initAnimationGroup(this);
			// 运行
			DoPageViewFactory pageViewFactory = (DoPageViewFactory) DoServiceContainer.getPageViewFactory();
			pageViewFactory.setRootActivity(this);
			pageViewFactory.setApplicationContext(getApplication());
			pageViewFactory.setUnUseActivitys(activitys);
			// 加载全局配置模块
			DoServiceContainer.getGlobal().setAllExitFile(allExitFile);
			DoServiceContainer.getGlobal().loadConfig(sourceRootPath + "/app.doproj");
			// 创建默认应用模块
			DoServiceContainer.setApp(new do_App_Model(DoServiceContainer.getGlobal().getMainAppID()));
			DoServiceContainer.setDataFS(new DoDataFS(DoServiceContainer.getApp()));
			DoServiceContainer.setSourceFS(new DoSourceFS(DoServiceContainer.getApp()));
			DoServiceContainer.setInitDataFS(new DoInitDataFS(DoServiceContainer.getApp()));
			// 加载相关对象
			DoServiceContainer.getGlobal().clearAllApps();
			DoIApp _app = DoServiceContainer.getGlobal().getAppByID(DoServiceContainer.getGlobal().getMainAppID());
			if (_app == null)
				throw new Exception("初始化主应用失败");
			// 设置崩溃日志
			Application _application = getApplication();
			// The crash log path is set only when the application implements DoIApplication. It
			// points to log/crashLog.txt under the main app's data root.
			if (_application instanceof DoIApplication) {
				String _logPath = _app.getDataFS().getRootPath() + "/log/crashLog.txt";
				((DoIApplication) _application).setCrashLogFile(_logPath);
			}
			// The global launch event, carrying resultData, fires before the app's loaded event,
			// which carries nothing.
			DoServiceContainer.getGlobal().fireEvent("launch", resultData);
			DoServiceContainer.getApp().fireEvent("loaded", null);
		} catch (Exception _err) {
			DoServiceContainer.getLogEngine().writeError("初始化主应用失败 \t", _err);
		}
	}

	/**
	 * Stores the visible window frame as the global screen size on each pause. The frame leaves
	 * out system areas such as the status bar, so it can be smaller than the physical display.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			DoServiceContainer.getGlobal().setScreenWidth(r.width());
			DoServiceContainer.getGlobal().setScreenHeight(r.height());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
