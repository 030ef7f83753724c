package core.helper;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Page transitions by name, played with the platform's animations.
 */
public class DoAnimHelper {
	private static final Map<String, int[]> animations = new HashMap<String, int[]>();

	public static void initAnimationGroup(Context context) {
		synchronized (animations) {
			animations.clear();
			animations.put("fade", new int[] { android.R.anim.fade_in, android.R.anim.fade_out });
			animations.put("slide", new int[] { android.R.anim.slide_in_left, android.R.anim.slide_out_right });
		}
	}

	/**
	 * Plays the named transition when a page opens or closes (close). An unknown name plays none.
	 */
	public static void setActivityAnimation(Activity activity, String animType, boolean close) {
		int[] anim;
		synchronized (animations) {
			anim = animType == null ? null : animations.get(animType);
		}
		if (anim == null)
			activity.overridePendingTransition(0, 0);
		else
			activity.overridePendingTransition(anim[0], anim[1]);
	}
}
