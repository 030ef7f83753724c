// Stand-in for the player SDK (com.tencent.rtmp), not the SDK itself: the renderer, a thin wrapper over
// the platform's android.widget.VideoView (MediaPlayer); only what the player views need.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.widget.VideoView;

/**
 * Plays one url at a time in its VideoView (getView(), to be put in a layout). Call it on the main
 * thread. With setLoop(true) a finished video starts again from the beginning; otherwise the
 * listener hears onPlayEnd. Player errors reach the listener's onPlayError (no platform dialog).
 */
public class TXVodPlayer {
	public interface PlayListener {
		void onPlayEnd();

		void onPlayError(int what, int extra);
	}

	private final VideoView view;
	private PlayListener listener;
	private boolean loop;
	private String url;
	private int knownDurationMs;

	public TXVodPlayer(Context context) {
		view = new VideoView(context);
		view.setOnCompletionListener(mp -> {
			if (loop) {
				view.seekTo(0);
				view.start();
			} else if (listener != null) {
				listener.onPlayEnd();
			}
		});
		view.setOnErrorListener((mp, what, extra) -> {
			if (listener != null)
				listener.onPlayError(what, extra);
			return true;
		});
	}

	public VideoView getView() {
		return view;
	}

	public void setPlayListener(PlayListener listener) {
		this.listener = listener;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public boolean isLoop() {
		return loop;
	}

	/**
	 * Opens url and starts it. durationSeconds (0 if unknown) answers getDuration until the
	 * platform player knows the real length.
	 */
	public void startPlay(String url, double durationSeconds) {
		this.url = url;
		this.knownDurationMs = (int) Math.round(durationSeconds * 1000);
		view.setVideoPath(url);
		view.start();
	}

	public void pause() {
		view.pause();
	}

	/** Continues a paused video (or starts a finished one again). */
	public void resume() {
		view.start();
	}

	public void stopPlay() {
		view.stopPlayback();
		url = null;
	}

	public boolean isPlaying() {
		return view.isPlaying();
	}

	public String getPlayUrl() {
		return url;
	}

	/** Position in ms. */
	public int getCurrentPosition() {
		return Math.max(0, view.getCurrentPosition());
	}

	/** Length in ms: the platform player's, else the one given to startPlay. */
	public int getDuration() {
		int duration = view.getDuration();
		return duration > 0 ? duration : knownDurationMs;
	}

	/**
	 * The current picture: the frame at the current position for a local file, else what the
	 * video view draws (may be blank, the surface is not part of the view's drawing).
	 */
	public Bitmap snapshot() {
		Bitmap frame = null;
		boolean localFile = url != null && (!url.contains("://") || url.startsWith("file://"));
		if (localFile) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(url.startsWith("file://") ? url.substring("file://".length()) : url);
				frame = retriever.getFrameAtTime(getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			} catch (Exception e) {
				frame = null;
			} finally {
				try {
					retriever.release();
				} catch (Exception ignored) {
				}
			}
		}
		if (frame == null) {
			frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(frame));
		}
		return frame;
	}
}
