/*
 * Listener set on a page view to receive key-down events with their code and KeyEvent.
 */
package core.interfaces;

import android.view.KeyEvent;

public interface DoKeyCodeListener extends DoActivityListener {
	boolean keyDown(int keyCode, KeyEvent event);
}
