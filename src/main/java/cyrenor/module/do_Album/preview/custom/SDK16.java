/*
 * Schedules a runnable for the view's next animation frame; callers must make sure the device runs
 * API 16 or later.
 */
package cyrenor.module.do_Album.preview.custom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 封装 API 16 才提供的 View.postOnAnimation 调用
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
