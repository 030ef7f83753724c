/*
 * Listener for an activity's result, registered on a page view through
 * registActivityResultListener.
 */
package core.interfaces;

import android.content.Intent;

public interface DoActivityResultListener extends DoActivityListener {
	void onActivityResult(int requestCode, int resultCode, Intent intent);
}
