/*
 * Contract that opens and closes pages and exits the app, and gives the current Activity and the
 * Application. DoUIContainer reads display metrics from getAppContext. A page can be closed either
 * by level or by id.
 */
package core.interfaces;

import android.app.Activity;
import android.app.Application;

public interface DoIPageViewFactory {
	void closePage(String transitionType, String scriptEval, int level);

	void closePage(String transitionType, String scriptEval, String id);

	void exitApp();

	Activity getAppContext();

	Application getApplicationContext();

	void openPage(String pageId, String appID, String uiPath, String scriptType, String animation, String data, String statusBarState, String statusBarBgColor, String statusBarFgColor, String keyboardMode, String callbackFuncName);

	void setApplicationContext(Application application);
}
