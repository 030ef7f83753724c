/*
 * Tracks the app's page activities. usedPageViews is a stack with the newest page first,
 * unusedActivityClasses is the pool of activity classes free to launch, and rootActivity is the
 * fallback context. openPage starts the first free class with the page settings as intent extras.
 * The started DoBaseActivity calls pushUsedActivity in onCreate and pushUnusedActivity in
 * onDestroy, so each open page holds a distinct class.
 */
package frame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import core.DoServiceContainer;
import core.interfaces.DoIPageView;
import core.interfaces.DoIPageViewFactory;

import java.util.LinkedList;

public class DoPageViewFactory
	implements
		DoIPageViewFactory {
	Activity rootActivity;
	LinkedList<DoIPageView> usedPageViews = new LinkedList<DoIPageView>();
	LinkedList<Class<?>> unusedActivityClasses = new LinkedList<Class<?>>();
	LinkedList<DoIPageView> unusedPageViews = new LinkedList<DoIPageView>();
	private Application application;
	/**
	 * When true, exitApp does not finish the root activity.
	 */
	boolean keepRootActivity;

	public DoPageViewFactory(boolean keepRootActivity) {
		this.keepRootActivity = keepRootActivity;

	}

	private DoIPageView currentPageView() {
		return usedPageViews.size() > 0 ? usedPageViews.getFirst() : null;
	}

	// 将页面从已使用列表移到未使用列表
	static void pushUnusedPageView(DoPageViewFactory factory, DoIPageView pageView) {
		// Locks on the class pool, the same object the two push methods use.
		synchronized (factory.unusedActivityClasses) {
			factory.usedPageViews.remove(pageView);
			factory.unusedPageViews.addFirst(pageView);
		}
	}

	@Override
	public void closePage(String transitionType, String scriptEval, int level) {
		// 找到当前界面
		DoIPageView currentPage = usedPageViews.getFirst();
		// The current page is taken before posting; getFirst throws NoSuchElementException when no
		// page is open.
		this.getAppContext().runOnUiThread(new ClosePagesRunnable(this, level,
				currentPage, transitionType, scriptEval));

	}

	@Override
	public void closePage(String transitionType, String scriptEval, String id) {
		if (usedPageViews.size() > 0) {
			int level = -1;
			// Searches from the oldest page toward the newest and stops before index 0, the
			// current page; the index found becomes the level. Example: stack [C, B, A] with A's
			// id gives level 2.
			for (int i = usedPageViews.size() - 1; i > 0; i--) {
				DoBaseActivity activityFind = (DoBaseActivity) usedPageViews
						.get(i);
				if (id.equals(activityFind.getId())) {
					level = i;
					break;
				}
			}
			if (level != -1) {
				closePage(transitionType, scriptEval, level);
			} else {
				DoServiceContainer.getLogEngine().writeError(
						"closePageToID\t\n",
						new Exception("closePageToID id 为  " + id + " 不存在！"));
			}
		}
	}

	@Override
	public void exitApp() {
		if (!keepRootActivity) {
			if (rootActivity != null && !rootActivity.isFinishing())
				rootActivity.finish();
		}
		// Every open page is finished, and then System.exit ends the process.
		for (DoIPageView item : usedPageViews) {
			((Activity) item).finish();
		}
		//中断当前进程
		System.exit(0);
	}

	@Override
	public Activity getAppContext() {
		// 取当前Activity,取不到,则取RootActivity
		Activity current = (Activity) currentPageView();
		// The newest open page, or the root activity when none is open.
		return current == null ? rootActivity : current;
	}

	@Override
	public Application getApplicationContext() {
		return application;
	}

	@Override
	public void openPage(String pageId, String appID, String uiPath,
			String scriptType, String animation, String data,
			String statusBarState, String statusBarBgColor,
			String statusBarFgColor, String keyboardMode,
			String callbackFuncName) {
		Activity currentActivity = (Activity) currentPageView();
		if (currentActivity == null) {
			currentActivity = rootActivity;
		}
		// get(0) throws IndexOutOfBoundsException when every class in the pool is in use.
		Class<?> activityClass = unusedActivityClasses.get(0);
		// 启动新Activity

		Intent intent = new Intent(currentActivity, activityClass);
		intent.putExtra("pageId", pageId);
		intent.putExtra("appId", appID);
		intent.putExtra("uiPath", uiPath);
		intent.putExtra("scriptType", scriptType);
		intent.putExtra("data", data);
		intent.putExtra("statusBarState", statusBarState);
		intent.putExtra("statusBarBgColor", statusBarBgColor);
		intent.putExtra("statusBarFgColor", statusBarFgColor);
		intent.putExtra("keyboardMode", keyboardMode);
		intent.putExtra("callbackFuncName", callbackFuncName);
		intent.putExtra("animType", animation);
		// StartActivityRunnable receives the intent and the animation and runs on the current
		// activity's UI thread.
		currentActivity.runOnUiThread(new StartActivityRunnable(this,
				currentActivity, intent, animation));
	}

	public void pushUnusedActivity(DoIPageView pageView) {
		synchronized (unusedActivityClasses) {
			unusedPageViews.remove(pageView);
			// Called from onDestroy, which puts the class at the front, so openPage reuses it
			// next.
			unusedActivityClasses.addFirst(pageView.getClass());
		}
	}

	public void pushUsedActivity(DoIPageView pageView) {
		synchronized (unusedActivityClasses) {
			usedPageViews.addFirst(pageView);
			unusedActivityClasses.remove(pageView.getClass());
		}
	}

	@Override
	public void setApplicationContext(Application application) {
		this.application = application;

	}

	public void setRootActivity(Activity rootActivity) {
		this.rootActivity = rootActivity;
	}

	/**
	 * Replaces the pool list itself, which is also the lock object for the push methods.
	 */
	public void setUnUseActivitys(LinkedList<Class<?>> activitys) {
		unusedActivityClasses = activitys;
	}

}
