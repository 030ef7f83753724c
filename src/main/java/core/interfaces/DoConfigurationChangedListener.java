/*
 * Listener that takes the new Android Configuration after a configuration change.
 */
package core.interfaces;

import android.content.res.Configuration;

public interface DoConfigurationChangedListener extends DoActivityListener {
	void configurationChanged(Configuration newConfig);
}
