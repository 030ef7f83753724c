/*
 * Relays every global layout pass of the activity's content view to
 * DoBaseActivity.adjustContentHeight, passing the activity and view it was built with.
 */
package frame;

import android.view.View;
import android.view.ViewTreeObserver;

final class ActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	ActivityLayoutListener(DoBaseActivity activity, View contentView) {
		this.activity = activity;
		this.view = contentView;
	}

	final DoBaseActivity activity;
	private final View view;

    @Override
    public final void onGlobalLayout() {
        DoBaseActivity.adjustContentHeight(this.activity, this.view);
    }
}
