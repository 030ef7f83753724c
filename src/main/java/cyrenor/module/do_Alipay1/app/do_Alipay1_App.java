/*
 * A single shared app delegate that reports the type ID do_Alipay1; onCreate ignores the context.
 */
package cyrenor.module.do_Alipay1.app;

import android.content.Context;

import core.interfaces.DoIAppDelegate;

/**
 * do_Alipay1 的应用级代理（单例）
 */
public class do_Alipay1_App implements DoIAppDelegate {

	private static do_Alipay1_App instance;

	private do_Alipay1_App() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static do_Alipay1_App getInstance() {
		if (instance == null)
			instance = new do_Alipay1_App();
		return instance;
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public String getTypeID() {
		return "do_Alipay1";
	}
}
