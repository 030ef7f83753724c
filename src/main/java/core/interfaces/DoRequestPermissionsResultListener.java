/*
 * Activity listener for a permission request's result: the request code, the permissions and the
 * grant results.
 */
package core.interfaces;

public interface DoRequestPermissionsResultListener extends DoActivityListener {
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
