/*
 * Activity listener that receives a new Intent through onNewIntent.
 */
package core.interfaces;

import android.content.Intent;

public interface DoNewIntentListener extends DoActivityListener {
	void onNewIntent(Intent intent);
}
