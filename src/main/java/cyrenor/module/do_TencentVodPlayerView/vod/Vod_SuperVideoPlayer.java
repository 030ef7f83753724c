package cyrenor.module.do_TencentVodPlayerView.vod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.rtmp.TXPlayerAuthBuilder;
import com.tencent.rtmp.TXVodCache;
import com.tencent.rtmp.TXVodCloud;
import com.tencent.rtmp.TXVodPlayer;

import core.DoServiceContainer;
import core.interfaces.DoILogEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The VOD player: the video (mTxplayer's view), the cover image over it and the control bar at the
 * bottom. A video is played by path (setPlayUrl + loadVideo) or by fileId (playFileID + loadVideo),
 * the fileId being looked up in the video cloud (TXVodCloud). Lookup and player errors are written
 * to the log engine and show the cover again.
 */
public class Vod_SuperVideoPlayer extends FrameLayout {

	/** What the player tells its owner. Called on the main thread. */
	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();

		void onBack();

		void onLoadVideoInfo(Vod_VodRspData data);

		void onPlay();
	}

	private static final String CACHE_FILE = "do_TencentVodPlayerView_Cache.json";
	private static final String SCREENSHOT_ACTION = "com.do_TencentVodPlayerView.fireScreenShot";
	private static final Object CACHE_LOCK = new Object();

	/**
	 * Only setState writes state, which keeps the play button's word in step with it.
	 */
	private static final int IDLE = 0, PLAYING = 1, PAUSED = 2, FINISHED = 3;

	/** Record fileId plays in the cache json (appId + fileId -> path). */
	public boolean enabledCache = true;
	/** How many entries the cache json keeps; the oldest go first. */
	public int maxCache = 5;
	/** Hide the capture button (applied by setCaptureBtnVISIBLE). */
	public boolean hideCaptureBtn = false;
	/** Visibility (View.VISIBLE/INVISIBLE/GONE) of the back button in SHRINK (portrait). */
	public int hideBackBtnWhenPortrait = View.VISIBLE;
	/** The cover, over the video; hidden while a video plays. */
	public ImageView mCoverImage;
	/** The renderer. */
	public TXVodPlayer mTxplayer;

	private final Vod_MyMediaController controller;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private VideoPlayCallbackImpl playCallback;
	private Vod_MyMediaController.PageType pageType = Vod_MyMediaController.PageType.SHRINK;
	private ViewGroup.LayoutParams shrinkParams;
	/**
	 * Volatile so values written on any thread are seen by loadVideo's task on the main thread.
	 */
	private volatile Vod_TXPlayerAuthParam vodInfo;
	private volatile String playUrl;
	private volatile double playDuration;
	private int state = IDLE;

	public Vod_SuperVideoPlayer(Context context) {
		super(context);
		mTxplayer = new TXVodPlayer(context);
		addView(mTxplayer.getView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mCoverImage = new ImageView(context);
		mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mCoverImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		controller = new Vod_MyMediaController(context);
		addView(controller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		controller.setMediaControl(new Vod_MyMediaController.MediaControlImpl() {
			@Override
			public void onPlayTurn() {
				// From IDLE or FINISHED the owner decides what to play; the bar never restarts a
				// video on its own.
				if (state == PLAYING)
					pause();
				else if (state == PAUSED)
					resume();
				else if (playCallback != null)
					playCallback.onPlay();
			}

			@Override
			public void onBack() {
				if (playCallback != null)
					playCallback.onBack();
			}

			@Override
			public void onCaptureScreen() {
				capture();
			}

			@Override
			public void onPageTurn() {
				if (playCallback != null)
					playCallback.onSwitchPageType();
			}

			@Override
			public void onClose() {
				if (playCallback != null)
					playCallback.onCloseVideo();
			}
		});
		mTxplayer.setPlayListener(new TXVodPlayer.PlayListener() {
			@Override
			public void onPlayEnd() {
				setState(FINISHED);
				if (playCallback != null)
					playCallback.onPlayFinish();
			}

			@Override
			public void onPlayError(int what, int extra) {
				setState(IDLE);
				mCoverImage.setVisibility(View.VISIBLE);
				logError("do_TencentVodPlayerView play", new Exception("player error " + what + "/" + extra + ": " + mTxplayer.getPlayUrl()));
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.playCallback = callback;
	}

	/** The app's inner storage; the cache json and screenshots live in its txcache folder. */
	public String getInnerSDCardPath() {
		return getContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * Looks the video up in the video cloud and hands its info (cover, title...) to
	 * onLoadVideoInfo; an unknown video is logged.
	 */
	public void getCoverUrl(String appId, String fileId) {
		try {
			TXVodCloud.VideoInfo info = TXVodCloud.getVideoInfo(appId, fileId);
			final Vod_VodRspData data = new Vod_VodRspData();
			data.url = info.url;
			data.cover = info.cover;
			data.title = info.title;
			// Rounded to whole seconds: 12.5 becomes 13, 12.4 becomes 12.
			data.duration = (int) Math.round(info.duration);
			// Delivered on the main thread, as VideoPlayCallbackImpl promises.
			runOnMain(() -> {
				if (playCallback != null)
					playCallback.onLoadVideoInfo(data);
			});
		} catch (Exception e) {
			logError("do_TencentVodPlayerView getCoverUrl", e);
		}
	}

	/** The appId and fileId of the next playFileID, as the script gave them (the cache key). */
	public void addVodInfo(Vod_TXPlayerAuthParam param) {
		this.vodInfo = param;
	}

	/** The path or URL the next loadVideo plays. */
	public void setPlayUrl(String url) {
		this.playUrl = url;
		// Clears a duration left by an earlier playFileID, which startPlay would otherwise get
		// with this new path.
		this.playDuration = 0;
	}

	/**
	 * Resolves the fileId to a url for the next loadVideo and records it in the cache json. An
	 * unknown fileId is logged and leaves nothing to play.
	 */
	public void playFileID(TXPlayerAuthBuilder builder) {
		try {
			TXVodCloud.VideoInfo info = TXVodCloud.getVideoInfo(builder);
			playUrl = info.url;
			playDuration = info.duration;
			Vod_TXPlayerAuthParam param = vodInfo;
			// Without addVodInfo both appId and fileId go to the key as null.
			String key = TXVodCache.key(builder, param == null ? null : param.appId, param == null ? null : param.fileId);
			if (enabledCache)
				recordCache(key, info.url);
		} catch (Exception e) {
			// Cleared so the next loadVideo plays nothing rather than the previous video.
			playUrl = null;
			logError("do_TencentVodPlayerView play", e);
		}
	}

	/** Plays what setPlayUrl or playFileID chose; nothing when there is nothing to play. */
	public void loadVideo() {
		runOnMain(() -> {
			String url = playUrl;
			// Nothing to play leaves state, cover and button untouched.
			if (url == null || url.length() == 0)
				return;
			mTxplayer.startPlay(url, playDuration);
			// The cover is hidden only after startPlay returns; if it throws, the cover stays.
			mCoverImage.setVisibility(View.GONE);
			setState(PLAYING);
		});
	}

	public void pause() {
		runOnMain(() -> {
			// Repeated pauses, or a pause before playback starts, do nothing.
			if (state != PLAYING)
				return;
			mTxplayer.pause();
			setState(PAUSED);
		});
	}

	/** Continues a paused video; does nothing otherwise. */
	public void resume() {
		runOnMain(() -> {
			if (state != PAUSED)
				return;
			mTxplayer.resume();
			setState(PLAYING);
		});
	}

	/** Stops the video and shows the cover again. */
	public void onDestroy() {
		runOnMain(() -> {
			mTxplayer.stopPlay();
			mCoverImage.setVisibility(View.VISIBLE);
			setState(IDLE);
		});
	}

	/**
	 * SHRINK: the player at its place in the page, the back button as hideBackBtnWhenPortrait says.
	 * EXPAND: the player fills its parent, the back button shows.
	 */
	public void setPageType(Vod_MyMediaController.PageType type) {
		// pageType != type keeps a second EXPAND from saving the full-screen params over the page
		// ones. Other parents are not known to take FrameLayout.LayoutParams, so there EXPAND
		// changes only pageType and the back button.
		if (type == Vod_MyMediaController.PageType.EXPAND && pageType != type && getParent() instanceof FrameLayout) {
			shrinkParams = getLayoutParams();
			setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			bringToFront();
		} else if (type == Vod_MyMediaController.PageType.SHRINK && shrinkParams != null) {
			setLayoutParams(shrinkParams);
			shrinkParams = null;
		}
		pageType = type;
		// The back button's visibility depends on pageType, so it is set again after each change.
		setBackBtnWhenPortraitVISIBLE();
	}

	public void setCaptureBtnVISIBLE() {
		controller.setCaptureVisible(!hideCaptureBtn);
	}

	public void setBackBtnWhenPortraitVISIBLE() {
		controller.setBackVisibility(pageType == Vod_MyMediaController.PageType.SHRINK ? hideBackBtnWhenPortrait : View.VISIBLE);
	}

	/** Makes the cache folder and trims the cache json to maxCache entries. */
	public void setCache() {
		// The lock is static: every player in the process shares one cache file, so trims and
		// records from different instances never interleave.
		synchronized (CACHE_LOCK) {
			try {
				File file = cacheFile();
				file.getParentFile().mkdirs();
				TXVodCache.trim(file, maxCache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private File cacheFile() {
		// The same txcache folder holds the screenshots.
		return new File(getInnerSDCardPath() + "/txcache/" + CACHE_FILE);
	}

	private void recordCache(String key, String path) {
		synchronized (CACHE_LOCK) {
			try {
				TXVodCache.record(cacheFile(), key, path, maxCache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Saves the current picture as a PNG and announces its path to this app. */
	private void capture() {
		try {
			Bitmap picture = mTxplayer.snapshot();
			File dir = new File(getInnerSDCardPath(), "txcache");
			dir.mkdirs();
			// Named by millisecond; two captures in the same millisecond write the same file.
			File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
			OutputStream out = new FileOutputStream(file);
			try {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws; any failure is logged and
				// nothing is broadcast.
				out.close();
			}
			Intent intent = new Intent(SCREENSHOT_ACTION);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(getContext().getPackageName());
			intent.putExtra("path", file.getAbsolutePath());
			getContext().sendBroadcast(intent);
		} catch (Exception e) {
			logError("do_TencentVodPlayerView capture", e);
		}
	}

	private void setState(int newState) {
		state = newState;
		controller.setPlayState(newState == PLAYING);
	}

	private void runOnMain(Runnable task) {
		// On the main thread the task runs at once, in the caller's order; from other threads it
		// is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			mainHandler.post(task);
	}

	private static void logError(String text, Exception e) {
		// Before a log engine exists, errors go to the stack trace instead.
		DoILogEngine log = DoServiceContainer.getLogEngine();
		if (log != null)
			log.writeError(text, e);
		else
			e.printStackTrace();
	}
}
