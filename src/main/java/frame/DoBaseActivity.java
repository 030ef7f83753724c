/*
 * Hosts one script-driven page per activity. onCreate reads the page settings from the intent
 * extras and sets the status-bar window flags. init then resolves the UI file, builds the page
 * model through the page factory, sets its root view as content, styles the status bar and loads
 * the script engine. Lifecycle, key, intent, permission, result and configuration callbacks go to
 * registered listener lists and are raised as page events. The static inBackground flag, shared by
 * all instances, links onStop's "background" event to onRestart's "foreground" event, and each
 * instance enters DoPageViewFactory on create and leaves it on destroy.
 */
package frame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import core.DoServiceContainer;
import core.helper.DoUIModuleHelper;
import core.interfaces.DoActivityListener;
import core.interfaces.DoActivityResultListener;
import core.interfaces.DoBaseActivityListener;
import core.interfaces.DoConfigurationChangedListener;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.interfaces.DoIPageView;
import core.interfaces.DoKeyCodeListener;
import core.interfaces.DoNewIntentListener;
import core.interfaces.DoRequestPermissionsResultListener;
import core.object.DoSourceFile;
import core.object.DoUIModule;

import frame.receiver.SystemBroadcastReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DoBaseActivity
	extends
		Activity
	implements
		DoIPageView {
	/**
	 * Cleared on the first window focus, so the loaded-event thread and the keyboard-mode handling
	 * run once per activity.
	 */
	private boolean firstFocus = true;
	/**
	 * Deprecated single key listener; when set, its return value becomes onKeyDown's result.
	 */
	private DoKeyCodeListener keyCodeListener;
	private DoPageViewFactory factory;
	/**
	 * Deprecated single lifecycle listener, called after every listener in baseActivityListeners.
	 */
	private DoBaseActivityListener baseActivityListener;
	/**
	 * Created and registered in onCreate only when a page view factory exists, which is why
	 * onDestroy checks it for null before unregistering.
	 */
	private SystemBroadcastReceiver systemReceiver;
	private String pageId;
	// 上次记录的可见区域高度
	int lastVisibleHeight;
	// 是否处于后台
	private static boolean inBackground = false;
	/**
	 * Static, so it must be set before an activity is created; onCreate reads it before
	 * super.onCreate.
	 */
	public static boolean isLandscape = false;

	/**
	 * These lists are filled by interface type in registActivityListener, so one listener
	 * implementing several interfaces sits in several lists, and registering it twice adds it
	 * twice.
	 */
	private ArrayList<DoActivityResultListener> activityResultListeners = new ArrayList<DoActivityResultListener>();
	private ArrayList<DoBaseActivityListener> baseActivityListeners = new ArrayList<DoBaseActivityListener>();
	private ArrayList<DoNewIntentListener> newIntentListeners = new ArrayList<DoNewIntentListener>();
	private ArrayList<DoKeyCodeListener> keyCodeListeners = new ArrayList<DoKeyCodeListener>();
	private ArrayList<DoRequestPermissionsResultListener> permissionResultListeners = new ArrayList<DoRequestPermissionsResultListener>();
	private ArrayList<DoConfigurationChangedListener> configurationListeners = new ArrayList<DoConfigurationChangedListener>();

	/**
	 * 通过反射设置魅族（Flyme）状态栏图标为深色或浅色
	 */
	public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
		// Returns true only when both Flyme fields exist and were written; where getDeclaredField
		// throws, the exception is swallowed and false is returned.
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class
						.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				// The bit comes from a static field, hence the null receiver, and is set or
				// cleared in the window's flag word, which setAttributes then applies.
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				window.setAttributes(lp);
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 设置MIUI状态栏文字的深色模式
	 */
	public static boolean MIUISetStatusBarLightMode(Activity activity,
			boolean darkmode) {
		// Returns false when the MIUI layout-params class, its field or setExtraFlags is missing;
		// once those succeed it returns true even if the second block fails.
		boolean result = false;
		Window window = activity.getWindow();
		if (window != null) {
			Class clazz = window.getClass();
			try {
				int darkModeFlag = 0;
				Class layoutParams = Class
						.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams
						.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags",
						int.class, int.class);
				// 只需要状态栏黑色字体
				if (darkmode) {
					// setExtraFlags takes (value, mask): passing the flag as both sets it, while 0
					// with the flag as mask clears it.
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
				}
				else {
					extraFlagField.invoke(window, 0, darkModeFlag);
				}

			} catch (Exception e) {
				return result;
			}
			try {
				// On API 23 and up the standard light-status-bar flag is also applied, or every
				// system UI flag is reset when darkmode is false.
				if (Build.VERSION.SDK_INT >= 23) {
					if (darkmode) {
						activity.getWindow().getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					} else {
						activity.getWindow().getDecorView()
								.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			} catch (Exception e) {

			}
			result = true;
		}
		return result;
	}

	/**
	 * Makes the focused EditText unfocusable and repeats with whatever takes focus next, stopping
	 * at null or at a view that is not an EditText.
	 */
	private void hideEditTextFocus(View focusView){
		while (true) {
			if (focusView == null || !(focusView instanceof EditText)) {
				break;
			}
			focusView.setFocusable(false);
			focusView = getCurrentFocus();
		}
	}

	// 可见区域变化（如软键盘弹出）时调整内容视图高度
	static void adjustContentHeight(DoBaseActivity activity, View view) {
		// The keyboard counts as open when the hidden height, minus the status bar, exceeds a
		// quarter of the root height. Example: root 1920, status bar 72, visible 1000 gives
		// 1920-1000-72 = 848 > 480, so the height becomes 1072; with visible 1800 the difference
		// is 48 and the height stays 1920.
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		int visibleHeight = rect.bottom - rect.top;
		// lastVisibleHeight starts at 0, so the first call with a nonzero height always adjusts;
		// later calls act only when the visible height changes.
		if (visibleHeight != activity.lastVisibleHeight) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			int rootHeight = view.getRootView().getHeight();
			int resourceId = activity.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			int heightDifference = rootHeight - visibleHeight
					- activity.getResources().getDimensionPixelSize(resourceId);
			if (heightDifference > rootHeight / 4) {
				layoutParams.height = rootHeight - heightDifference;
			} else {
				layoutParams.height = rootHeight;
			}
			view.requestLayout();
			activity.lastVisibleHeight = visibleHeight;
		}
	}

	/**
	 * Static; it affects only activities whose onCreate runs afterwards.
	 */
	public static void setLandscape(boolean landscape) {
		isLandscape = landscape;
	}

	@Override
	public void disposeView() {

	}

	public String getId() {
		return pageId;
	}

	/**
	 * Created in init and disposed and cleared in onDestroy; event forwarding checks it for null
	 * because init may have thrown before creating it.
	 */
	DoIPage page;

	@Override
	public DoIPage getPageModel() {

		return page;
	}

	/**
	 * Throws when the app id is unknown or when neither UI file exists; onCreate catches and logs
	 * these exceptions.
	 */
	public void init(String appId, String uiPath, String scriptType,
			String data, String callbackFuncName, String statusBarState,
			int statusBarBgColor, String statusBarFgColor) throws Exception {
		DoIApp appModel = DoServiceContainer.getGlobal().getAppByID(appId);
		if (appModel == null) {
			throw new Exception("无效的应用ID:" + appId);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Prefers a file named for this screen size. Example: "/view/main.ui" on a 1080x1920
		// screen becomes "/view/main_1080x1920.ui". A path with no slash is used unchanged.
		String newUiPath = uiPath;
		int index = uiPath.lastIndexOf("/");
		if (index != -1) {
			String fileName = uiPath.substring(index).replace(".",
					"_" + dm.widthPixels + "x" + dm.heightPixels + ".");
			newUiPath = uiPath.substring(0, index) + fileName;
		}
		// Stays true only when the size-specific file exists; in that case the page is told that
		// its design resolution equals this screen.
		boolean isFindOK = true;
		DoSourceFile uiFile = appModel.getSourceFS().getSourceByFileName(
				newUiPath);
		if (uiFile == null) {
			uiFile = appModel.getSourceFS().getSourceByFileName(uiPath);
			isFindOK = false;
			if (uiFile == null)
				throw new Exception("试图打开一个无效的页面文件:" + uiPath);
		}

		page = DoServiceContainer.getPageFactory().createPage(appModel, this,
				uiFile);
		if (isFindOK) {
			page.setDesignScreenResolution(dm.widthPixels, dm.heightPixels);
		}
		// "transparent" marks the page transparent, and any statusBarState other than "show", null
		// included, makes it full screen.
		page.setTransparent("transparent".equalsIgnoreCase(statusBarState));
		page.setFullScreen(!"show".equalsIgnoreCase(statusBarState));
		page.setData(data);
		// The root container must be loaded before getRootView can return the module whose view
		// becomes the content.
		page.loadRootUiContainer();
		DoUIModule rootView = page.getRootView();
		View view = (View) rootView.getCurrentUIModuleView();
		if (view != null) {
			// "-1" for both width and height makes the root fill the window.
			rootView.setPropertyValue("width", "-1");
			rootView.setPropertyValue("height", "-1");
			setContentView(view);
			// 根据状态栏状态设置
			if ("show".equalsIgnoreCase(statusBarState)) {
				// From API 19 the bar is made translucent. A view of status-bar height in the
				// requested color is added to the decor view, and the content root fits system
				// windows so its content is padded below that view.
				if (Build.VERSION.SDK_INT >= 19) {

					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					// 获取status_bar_height资源的ID
					int resourceId = getResources().getIdentifier(
							"status_bar_height", "dimen", "android");
					// 根据资源ID获取响应的尺寸值
					int statusBarHeight = getResources().getDimensionPixelSize(
							resourceId);
					View v = new View(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight);
					v.setLayoutParams(params);
					v.setBackgroundColor(statusBarBgColor);
					ViewGroup vg = (ViewGroup) this.getWindow().getDecorView();
					vg.addView(v);

					ViewGroup content = (ViewGroup) this
							.findViewById(Window.ID_ANDROID_CONTENT);
					ViewGroup contentRoot = (ViewGroup) content.getChildAt(0);
					contentRoot.setFitsSystemWindows(true);
					contentRoot.setClipToPadding(true);
				}
			} else if ("transparent".equalsIgnoreCase(statusBarState)) {
				// Transparent pages follow layout changes through ActivityLayoutListener, which
				// gets this activity and the root view.
				ViewTreeObserver vto = view.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ActivityLayoutListener(this,
						view));
			}

			// Only "black" is acted on; all three calls run, and each changes the bar only on
			// systems that support it.
			if (statusBarFgColor != null) {
				if ("black".equals(statusBarFgColor)) {
					// 设置状态栏黑色字体
					if (Build.VERSION.SDK_INT >= 23) {
						this.getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					}
					// 设置小米状态栏字体颜色的灰色
					MIUISetStatusBarLightMode(this, true);
					// 设置魅族手机状态栏字体的样式为黑色
					FlymeSetStatusBarLightMode(this.getWindow(), true);
				}
			}
		}

		// Null when no root view was created, which skips the margin step below.
		ViewGroup.MarginLayoutParams lp = view == null ? null : ((ViewGroup.MarginLayoutParams) view.getLayoutParams());

		// Example: with a Y zoom of 1.5 the top margin becomes -60 px.
		if (lp != null && page.isTransparent() && Build.VERSION.SDK_INT <= 18) {
			// android 4时下沉40dp处理
			lp.topMargin = -(int) (40 * rootView.getYZoom());
		}

		// The script engine loads after the view tree exists and before didLoadView is signalled.
		page.loadScriptEngine(uiPath, scriptType, uiFile.getFileFullName());
		rootView.didLoadView();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The deprecated registActivityResultListener feeds this same list.
		for (int i = 0; i < activityResultListeners.size(); i++) {
			activityResultListeners.get(i).onActivityResult(requestCode,
					resultCode, intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		for (int i = 0; i < configurationListeners.size(); i++) {
			configurationListeners.get(i).configurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so the window is created in landscape.
		if (isLandscape) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏
			}
		}

		super.onCreate(savedInstanceState);
		factory = (DoPageViewFactory) DoServiceContainer.getPageViewFactory();
		// Without a page view factory the activity sends the "com.restart.main" broadcast and
		// finishes, registering no receiver.
		if (factory == null) {
			Intent it = new Intent("com.restart.main");
			sendBroadcast(it);
			finish();
		} else {
			// Puts this activity at the front of the factory's open pages and takes its class out
			// of the pool of free activity classes.
			factory.pushUsedActivity(this);
			// 注册系统广播
			systemReceiver = new SystemBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SCREEN_OFF");// 屏幕灭屏广播
			filter.addAction("android.intent.action.SCREEN_ON");
			filter.addAction("android.intent.action.USER_PRESENT"); // 解锁的广播
			filter.setPriority(Integer.MAX_VALUE);
			this.registerReceiver(systemReceiver, filter);

			String pageId = getIntent().getStringExtra("pageId");
			this.setId(pageId);

			String appId = getIntent().getStringExtra("appId");
			String uiPath = getIntent().getStringExtra("uiPath");
			String scriptType = getIntent().getStringExtra("scriptType");
			String data = getIntent().getStringExtra("data");
			String showStatusBar = getIntent().getStringExtra("statusBarState");
			// Color.BLACK is the fallback passed with the background color string.
			int showStatusBarColor = DoUIModuleHelper.getColorFromString(
					getIntent().getStringExtra("statusBarBgColor"),
					Color.BLACK);
			String foregroundColor = getIntent().getStringExtra(
					"statusBarFgColor");
			try {
				// Window flags are set here, before init calls setContentView. "hide" and
				// "transparent" both record the full-screen size as the screen height plus
				// getBarHeight.
				if ("hide".equalsIgnoreCase(showStatusBar)) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
					DoServiceContainer
							.getGlobal()
							.setFullScreenWidth(
									DoServiceContainer.getGlobal()
											.getScreenWidth());
					DoServiceContainer.getGlobal().setFullScreenHeight(
							DoServiceContainer.getGlobal().getScreenHeight()
									+ DoServiceContainer.getBarHeight(this));
				} else if ("transparent".equalsIgnoreCase(showStatusBar)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 设置全透明
						getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						getWindow()
								.addFlags(
										WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						// setStatusBarColor is called by reflection with a fully transparent
						// color.
						Method method = getWindow().getClass().getMethod(
								"setStatusBarColor", int.class);
						method.invoke(getWindow(), Color.TRANSPARENT);

					} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {//半透明状态栏
						// Reached only on API 19 and 20, which get a translucent status bar
						// instead.
						getWindow()
								.setFlags(
										WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
										WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}

					DoServiceContainer
							.getGlobal()
							.setFullScreenWidth(
									DoServiceContainer.getGlobal()
											.getScreenWidth());
					DoServiceContainer.getGlobal().setFullScreenHeight(
							DoServiceContainer.getGlobal().getScreenHeight()
									+ DoServiceContainer.getBarHeight(this));
				}
				// Any exception from the flag setup or from init is logged, and the activity stays
				// open, possibly with page null.
				init(appId, uiPath, scriptType, data, getIntent()
						.getStringExtra("callbackFuncName"), showStatusBar,
						showStatusBarColor, foregroundColor);
			} catch (Exception e) {
				DoServiceContainer.getLogEngine().writeError("init \t", e);
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The page is disposed first; the factory gets the class back after super.onDestroy.
		if (page != null) {
			page.dispose();
			page = null;
		}
		super.onDestroy();
		if (factory != null) {
			factory.pushUnusedActivity(this);
		}
		// 生命周期结束时，需取消当前监听
		if (systemReceiver != null) {
			this.unregisterReceiver(systemReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every listed listener sees the key, but their return values are ignored.
		for (int i = 0; i < keyCodeListeners.size(); i++) {
			keyCodeListeners.get(i).keyDown(keyCode, event);
		}
		// The deprecated listener's result decides when it is set; otherwise the page gets
		// "keyDown" with {"keyCode": n} and the default handling runs.
		if (keyCodeListener != null)
			return keyCodeListener.keyDown(keyCode, event);
		else {
			JSONObject jsonObject = null;
			if (page != null) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("keyCode", keyCode);
				} catch (JSONException e) {
				}
				page.fireEvent("keyDown", jsonObject);
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu and back return true without calling super, so the default back action never runs
		// here and the page decides through its "back" event.
		switch (keyCode) {
			// 监控/拦截菜单键
			case KeyEvent.KEYCODE_MENU : {
				if (page != null) {
					page.fireEvent("menu", null);
				}
				return true;
			}
			case KeyEvent.KEYCODE_BACK : {
				if (page != null) {
					page.fireEvent("back", null);

				}
				return true;
			}
			default : {
				return super.onKeyUp(keyCode, event);

			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent comes first so that later getIntent calls, such as the keyboardMode read, see
		// the new extras.
		setIntent(intent);

		for (int i = 0; i < newIntentListeners.size(); i++) {
			newIntentListeners.get(i).onNewIntent(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each lifecycle callback uses the same order: list listeners, then the deprecated single
		// listener, then the page event.
		for (int i = 0; i < baseActivityListeners.size(); i++) {
			baseActivityListeners.get(i).onPause();
		}

		if (baseActivityListener != null) {
			baseActivityListener.onPause();
		}
		if (page != null) {
			page.fireEvent("pause", null);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissionResultListeners.size(); i++) {
			permissionResultListeners.get(i).onRequestPermissionsResult(
					requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (int i = 0; i < baseActivityListeners.size(); i++) {
			baseActivityListeners.get(i).onRestart();
		}

		if (baseActivityListener != null) {
			baseActivityListener.onRestart();
		}
		// The flag is static and set by any instance's onStop; the first activity to restart
		// clears it, so "foreground" fires once per return.
		if (inBackground) {
			inBackground = false;
			// 当应用退到后台重新回到前台时触发该事件
			DoServiceContainer.getGlobal().fireEvent("foreground", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < baseActivityListeners.size(); i++) {
			baseActivityListeners.get(i).onResume();
		}

		if (baseActivityListener != null) {
			baseActivityListener.onResume();
		}
		if (page != null) {
			page.fireEvent("resume", null);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		for (int i = 0; i < baseActivityListeners.size(); i++) {
			baseActivityListeners.get(i).onStop();
		}

		if (baseActivityListener != null) {
			baseActivityListener.onStop();
		}

		// 应用退到后台时触发该事件
		boolean isBackground = true;
		// While this app's process is in the foreground, another of its pages is in front, so
		// stopping one page while opening another of this app fires no "background" event.
		ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
		// getMyMemoryState fills in this process's importance; any value other than
		// IMPORTANCE_FOREGROUND sets the static flag and fires "background".
		ActivityManager.getMyMemoryState(processInfo);
		if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			isBackground = false;
		}
		if (isBackground) {
			inBackground = true;
			DoServiceContainer.getGlobal().fireEvent("background", null);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// LoadedEventRunnable runs on a new thread, not on the UI thread.
		if (hasFocus && firstFocus) {
			new Thread(new LoadedEventRunnable(this)).start();
			firstFocus = false;
			String mode = getIntent().getStringExtra("keyboardMode");
			// Acts only when focus is on an EditText: "visible" (trimmed, any case) shows the
			// keyboard and any other value hides it. Both paths keep adjust-resize.
			if (mode != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View v = this.getCurrentFocus();
				if (v != null && v instanceof EditText) {
					if ("visible".equalsIgnoreCase(mode.trim())) {
						v.requestFocus();
						// 切换软键盘显示
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_IMPLICIT_ONLY);
						getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
												| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					} else {
						hideEditTextFocus(v);
						getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
												| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						this.getCurrentFocus();
					}
				}
			}
		}
	}

	@Override
	public void registActivityListener(DoActivityListener listener) {
		// Separate ifs rather than else-if, so every matching list receives the listener.
		if (listener instanceof DoActivityResultListener)
			activityResultListeners.add((DoActivityResultListener) listener);
		if (listener instanceof DoBaseActivityListener)
			baseActivityListeners.add((DoBaseActivityListener) listener);
		if (listener instanceof DoKeyCodeListener)
			keyCodeListeners.add((DoKeyCodeListener) listener);
		if (listener instanceof DoNewIntentListener)
			newIntentListeners.add((DoNewIntentListener) listener);
		if (listener instanceof DoRequestPermissionsResultListener)
			permissionResultListeners
					.add((DoRequestPermissionsResultListener) listener);
		if (listener instanceof DoConfigurationChangedListener)
			configurationListeners
					.add((DoConfigurationChangedListener) listener);
	}

	/**
	 * 更换为registActivityListener(DoActivityListener listener)
	 */
	@Override
	@Deprecated
	public void registActivityResultListener(DoActivityResultListener listener) {
		activityResultListeners.add(listener);
	}

	/**
	 * 更换为registActivityListener(DoActivityListener listener)
	 */
	@Override
	@Deprecated
	public void setBaseActivityListener(DoBaseActivityListener listener) {
		this.baseActivityListener = listener;
	}

	/**
	 * Read back by DoPageViewFactory.closePage when it searches for a page by id.
	 */
	public void setId(String id) {
		this.pageId = id;
	}

	/**
	 * 更换为registActivityListener(DoActivityListener listener)
	 */
	@Override
	@Deprecated
	public void setKeyCodeListener(DoKeyCodeListener listener) {
		this.keyCodeListener = listener;
	}

	@Override
	public void unregistActivityListener(DoActivityListener listener) {
		// ArrayList.remove drops only the first occurrence, so a listener registered twice stays
		// in the list once.
		if (listener instanceof DoActivityResultListener)
			activityResultListeners.remove(listener);
		if (listener instanceof DoBaseActivityListener)
			baseActivityListeners.remove(listener);
		if (listener instanceof DoKeyCodeListener)
			keyCodeListeners.remove(listener);
		if (listener instanceof DoNewIntentListener)
			newIntentListeners.remove(listener);
		if (listener instanceof DoRequestPermissionsResultListener)
			permissionResultListeners.remove(listener);
		if (listener instanceof DoConfigurationChangedListener)
			configurationListeners.remove(listener);

	}

	/**
	 * 更换为unregistActivityListener(DoActivityListener listener)
	 */
	@Override
	@Deprecated
	public void unregistActivityResultListener(DoActivityResultListener listener) {
		activityResultListeners.remove(listener);
	}
}
