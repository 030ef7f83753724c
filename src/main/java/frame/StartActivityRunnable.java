/*
 * Starts the next page activity from the given activity and applies the opening animation. Unless
 * the factory keeps the root activity, it then finishes the factory's root activity.
 */
package frame;

import android.app.Activity;
import android.content.Intent;

import core.helper.DoAnimHelper;

final class StartActivityRunnable implements Runnable {
	StartActivityRunnable(DoPageViewFactory pageViewFactory, Activity activity, Intent intent, String animType) {
		this.factory = pageViewFactory;
		this.activity = activity;
		this.intent = intent;
		this.animType = animType;
	}

	final DoPageViewFactory factory;
	private final Activity activity;
	private final Intent intent;
	private final String animType;

    @Override
    public final void run() {
        // Because request code 0 is not negative, the started activity's result is delivered back
        // to this activity.
        this.activity.startActivityForResult(this.intent, 0);
        DoAnimHelper.setActivityAnimation(this.activity, this.animType, false);

        // Without keepRootActivity, the root activity is finished after the next one starts,
        // unless it is already finishing.
        if (!factory.keepRootActivity && factory.rootActivity != null && !factory.rootActivity.isFinishing()) {
            factory.rootActivity.finish();
        }
    }
}
