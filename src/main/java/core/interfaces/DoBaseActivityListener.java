/*
 * Listener for pause, restart, resume and stop, set on a page view through
 * setBaseActivityListener.
 */
package core.interfaces;

public interface DoBaseActivityListener extends DoActivityListener {
	void onPause();

	void onRestart();

	void onResume();

	void onStop();
}
