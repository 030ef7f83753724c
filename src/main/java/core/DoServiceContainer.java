/*
 * Holds one shared instance of each framework service in static fields: startup code installs each
 * one with its setter, and other code reads it back with the getter, as DoIOHelper does with the
 * page view factory to reach the APK assets. The fields are neither volatile nor synchronized, so
 * the services should be set before other threads read them. getBarHeight is a separate lookup of
 * the platform status-bar dimension.
 */
package core;

import android.content.Context;

import core.interfaces.DoIApp;
import core.interfaces.DoIDataFS;
import core.interfaces.DoIGlobal;
import core.interfaces.DoII18NEngine;
import core.interfaces.DoIInitDataFS;
import core.interfaces.DoILogEngine;
import core.interfaces.DoIMultitonModuleFactory;
import core.interfaces.DoIPageFactory;
import core.interfaces.DoIPageViewFactory;
import core.interfaces.DoIScriptEngineFactory;
import core.interfaces.DoISingletonModuleFactory;
import core.interfaces.DoISourceFS;
import core.interfaces.DoIUIModuleFactory;

/**
 * Static registry through which every part reaches the framework services.
 */
public class DoServiceContainer {
	/**
	 * Every field stays null until its setter runs, and the getters return it unchecked, so a
	 * caller that runs before startup gets null.
	 */
	private static DoIPageViewFactory pageViewFactory;
	private static DoIPageFactory pageFactory;
	private static DoIGlobal global;
	private static DoIApp app;
	private static DoILogEngine logEngine;
	private static DoIScriptEngineFactory scriptEngineFactory;
	private static DoII18NEngine i18nEngine;
	private static DoISingletonModuleFactory singletonModuleFactory;
	private static DoIUIModuleFactory uiModuleFactory;
	private static DoIMultitonModuleFactory multitonModuleFactory;
	private static DoIDataFS dataFS;
	private static DoISourceFS sourceFS;
	private static DoIInitDataFS initDataFS;

	public static DoIPageViewFactory getPageViewFactory() { return pageViewFactory; }
	public static void setPageViewFactory(DoIPageViewFactory factory) { pageViewFactory = factory; }
	public static DoIPageFactory getPageFactory() { return pageFactory; }
	public static void setPageFactory(DoIPageFactory factory) { pageFactory = factory; }
	public static DoIGlobal getGlobal() { return global; }
	public static void setGlobal(DoIGlobal value) { global = value; }
	public static DoIApp getApp() { return app; }
	public static void setApp(DoIApp value) { app = value; }
	public static DoILogEngine getLogEngine() { return logEngine; }
	public static void setLogEngine(DoILogEngine engine) { logEngine = engine; }
	public static DoIScriptEngineFactory getScriptEngineFactory() { return scriptEngineFactory; }
	public static void setScriptEngineFactory(DoIScriptEngineFactory factory) { scriptEngineFactory = factory; }
	public static void setI18NEngine(DoII18NEngine engine) { i18nEngine = engine; }
	public static DoISingletonModuleFactory getSingletonModuleFactory() { return singletonModuleFactory; }
	public static void setSingletonModuleFactory(DoISingletonModuleFactory factory) { singletonModuleFactory = factory; }
	public static DoIUIModuleFactory getUIModuleFactory() { return uiModuleFactory; }
	public static void setUIModuleFactory(DoIUIModuleFactory factory) { uiModuleFactory = factory; }
	public static DoIMultitonModuleFactory getMultitonModuleFactory() { return multitonModuleFactory; }
	public static void setMultitonModuleFactory(DoIMultitonModuleFactory factory) { multitonModuleFactory = factory; }
	public static void setDataFS(DoIDataFS fs) { dataFS = fs; }
	public static void setSourceFS(DoISourceFS fs) { sourceFS = fs; }
	public static void setInitDataFS(DoIInitDataFS fs) { initDataFS = fs; }

	/**
	 * Height of the status bar in pixels, 0 when the platform has none.
	 */
	public static int getBarHeight(Context context) {
		// getIdentifier returns 0 when the platform defines no such resource, which is why only a
		// positive id is looked up.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The dimension is converted to whole pixels for the current display density, so the same
		// resource gives a larger number on a denser screen.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
