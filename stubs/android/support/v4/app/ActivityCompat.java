// Stand-in for the support library's ActivityCompat (android.support.v4.app), which is not served
// here: it hands requestPermissions and shouldShowRequestPermissionRationale on to the platform
// Activity. Only the members do_AndroidPermission calls exist.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ActivityCompat {

	protected ActivityCompat() {
	}

	/**
	 * Asks for the permissions through Activity.requestPermissions; the answer arrives in the
	 * activity's onRequestPermissionsResult. Below API 23 there is nothing to ask: the install-time
	 * state is posted to onRequestPermissionsResult on the main thread.
	 */
	public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, requestCode);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int[] grantResults = new int[permissions.length];
				for (int i = 0; i < permissions.length; i++) {
					grantResults[i] = activity.getPackageManager().checkPermission(permissions[i], activity.getPackageName());
				}
				// Called on any Activity. The support library calls it only on an activity that
				// implements OnRequestPermissionsResultCallback.
				activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		});
	}

	/** Activity.shouldShowRequestPermissionRationale; false below API 23. */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= 23) {
			return activity.shouldShowRequestPermissionRationale(permission);
		}
		return false;
	}
}
