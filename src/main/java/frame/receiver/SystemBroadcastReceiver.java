/*
 * Matches the intent's action by equality against three screen actions and fires the matching one
 * as a do_Global event with null data. Any other action, or a null one, does nothing.
 */
package frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.DoServiceContainer;

/**
 * Screen off, screen on and user present become events on do_Global.
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action))
			DoServiceContainer.getGlobal().fireEvent("screenOff", null);
		else if (Intent.ACTION_SCREEN_ON.equals(action))
			DoServiceContainer.getGlobal().fireEvent("screenOn", null);
		else if (Intent.ACTION_USER_PRESENT.equals(action))
			DoServiceContainer.getGlobal().fireEvent("userPresent", null);
	}
}
