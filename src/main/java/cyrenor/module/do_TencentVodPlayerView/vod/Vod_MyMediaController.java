package cyrenor.module.do_TencentVodPlayerView.vod;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The player's control bar: one button per action, each with a word ("Play"/"Pause", "Back",
 * "Capture", "Full", "Close"). Presses go to the player through MediaControlImpl.
 */
public class Vod_MyMediaController extends LinearLayout {

	/** SHRINK: the player in the page (portrait); EXPAND: full screen (landscape). */
	public enum PageType {
		SHRINK, EXPAND
	}

	/**
	 * Presses reach these methods from button click listeners, so they run on the main thread.
	 */
	interface MediaControlImpl {
		void onPlayTurn();

		void onBack();

		void onCaptureScreen();

		void onPageTurn();

		void onClose();
	}

	private final Button playBtn;
	private final Button backBtn;
	private final Button captureBtn;
	private MediaControlImpl mediaControl;

	public Vod_MyMediaController(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		// Each listener reads mediaControl at press time, so presses before setMediaControl do
		// nothing.
		playBtn = addButton(context, "Play", v -> { if (mediaControl != null) mediaControl.onPlayTurn(); });
		backBtn = addButton(context, "Back", v -> { if (mediaControl != null) mediaControl.onBack(); });
		captureBtn = addButton(context, "Capture", v -> { if (mediaControl != null) mediaControl.onCaptureScreen(); });
		addButton(context, "Full", v -> { if (mediaControl != null) mediaControl.onPageTurn(); });
		addButton(context, "Close", v -> { if (mediaControl != null) mediaControl.onClose(); });
	}

	private Button addButton(Context context, String word, View.OnClickListener onClick) {
		Button button = new Button(context);
		button.setText(word);
		button.setOnClickListener(onClick);
		// Width 0 with weight 1 splits the bar evenly, a fifth each for five buttons; a GONE
		// button gives its share to the others.
		addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	void setMediaControl(MediaControlImpl mediaControl) {
		this.mediaControl = mediaControl;
	}

	/** The play button reads "Pause" while a video plays, else "Play". */
	void setPlayState(boolean playing) {
		playBtn.setText(playing ? "Pause" : "Play");
	}

	void setCaptureVisible(boolean visible) {
		captureBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes a raw View visibility, so INVISIBLE keeps the button's slot in the bar while GONE
	 * gives it up.
	 */
	void setBackVisibility(int visibility) {
		backBtn.setVisibility(visibility);
	}
}
