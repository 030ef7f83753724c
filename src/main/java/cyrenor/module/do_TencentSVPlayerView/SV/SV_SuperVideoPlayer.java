package cyrenor.module.do_TencentSVPlayerView.SV;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.rtmp.TXPlayerAuthBuilder;
import com.tencent.rtmp.TXVodCache;
import com.tencent.rtmp.TXVodCloud;
import com.tencent.rtmp.TXVodPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The short-video player: the video (mTxplayer's view), the cover image over it and a control bar
 * ("Play"/"Pause", "Back", "Full", "Close") at the bottom. setPlayUrl plays a path at once;
 * playFileID looks the fileId up in the video cloud (TXVodCloud) and plays its url. While a video
 * plays, onProgress reports position and length (ms) every PROGRESS_MS; a failed lookup or a player
 * error shows the cover again and calls onPlayError.
 *
 * Cache: with enabledCache, a fileId that resolved to a url is recorded in
 * getInnerSDCardPath()/txcache/do_TencentSVPlayerView_Cache.json under appId + fileId (at most
 * maxCache entries, the oldest dropped). An http(s) url is also copied into the cachePath folder
 * (getInnerSDCardPath()/txcache/video when cachePath is empty) in the background and then recorded
 * by its local path; dropped entries lose their copy.
 */
public class SV_SuperVideoPlayer extends FrameLayout {

    /** What the player tells its owner. Called on the main thread. */
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onBack();

        void onLoadVideoInfo(SV_VodRspData data);

        void onPlay();

        void onProgress(double currentMs, double totalMs);

        void onPlayError();
    }

    private static final String CACHE_FILE = "do_TencentSVPlayerView_Cache.json";
    private static final Object CACHE_LOCK = new Object();
    /**
     * 250 ms gives four onProgress calls a second while playing.
     */
    private static final long PROGRESS_MS = 250;

    /**
     * startPlayback moves to PLAYING, pause and resume toggle PLAYING and PAUSED, the end moves to
     * FINISHED, and errors and onDestroy return to IDLE.
     */
    private static final int IDLE = 0, PLAYING = 1, PAUSED = 2, FINISHED = 3;

    /** Folder for the local copies of remote videos (empty: txcache/video in inner storage). */
    public String cachePath;
    /** Record fileId plays in the cache json (appId + fileId -> path). */
    public boolean enabledCache = true;
    /** How many entries the cache json keeps; the oldest go first. */
    public int maxCache = 5;
    /** The cover, over the video; hidden while a video plays, shown again on an error. */
    public ImageView mCoverImage;
    /** The renderer (setLoop for loop play). */
    public TXVodPlayer mTxplayer;

    private final Button playBtn;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends once the state leaves PLAYING; setState also removes any pending tick.
            if (state != PLAYING)
                return;
            // While the player is not actually playing, no report is sent but polling goes on.
            if (mTxplayer.isPlaying() && playCallback != null)
                playCallback.onProgress(mTxplayer.getCurrentPosition(), mTxplayer.getDuration());
            mainHandler.postDelayed(this, PROGRESS_MS);
        }
    };
    private VideoPlayCallbackImpl playCallback;
    private volatile SV_TXPlayerAuthParam vodInfo;
    private int state = IDLE;

    public SV_SuperVideoPlayer(Context context) {
        super(context);
        mTxplayer = new TXVodPlayer(context);
        addView(mTxplayer.getView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCoverImage = new ImageView(context);
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCoverImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        // In IDLE or FINISHED the button does not start anything itself; it asks the owner through
        // onPlay.
        playBtn = addButton(bar, "Play", v -> {
            if (state == PLAYING)
                pause();
            else if (state == PAUSED)
                resume();
            else if (playCallback != null)
                playCallback.onPlay();
        });
        addButton(bar, "Back", v -> { if (playCallback != null) playCallback.onBack(); });
        addButton(bar, "Full", v -> { if (playCallback != null) playCallback.onSwitchPageType(); });
        addButton(bar, "Close", v -> { if (playCallback != null) playCallback.onCloseVideo(); });
        addView(bar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mTxplayer.setPlayListener(new TXVodPlayer.PlayListener() {
            @Override
            public void onPlayEnd() {
                setState(FINISHED);
                if (playCallback != null)
                    playCallback.onPlayFinish();
            }

            @Override
            public void onPlayError(int what, int extra) {
                // The player is stopped before the cover returns, so nothing plays behind it.
                mTxplayer.stopPlay();
                showError();
            }
        });
    }

    private static Button addButton(LinearLayout bar, String word, View.OnClickListener onClick) {
        Button button = new Button(bar.getContext());
        button.setText(word);
        button.setOnClickListener(onClick);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.playCallback = callback;
    }

    /** The app's inner storage; the cache json lives in its txcache folder. */
    public String getInnerSDCardPath() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Looks the video up in the video cloud and hands its info (cover, title...) to
     * onLoadVideoInfo; an unknown video calls onPlayError.
     */
    public void getCoverUrl(String appId, String fileId) {
        // The cloud lookup blocks the calling thread; only the callbacks are posted to the main
        // thread.
        try {
            TXVodCloud.VideoInfo info = TXVodCloud.getVideoInfo(appId, fileId);
            final SV_VodRspData data = new SV_VodRspData();
            data.url = info.url;
            data.cover = info.cover;
            data.title = info.title;
            // duration is in seconds (playFileID passes it as durationSeconds); 12.5 rounds to 13.
            data.duration = (int) Math.round(info.duration);
            runOnMain(() -> {
                if (playCallback != null)
                    playCallback.onLoadVideoInfo(data);
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnMain(() -> {
                if (playCallback != null)
                    playCallback.onPlayError();
            });
        }
    }

    /** The appId and fileId of the next playFileID, as the script gave them (the cache key). */
    public void addVodInfo(SV_TXPlayerAuthParam param) {
        this.vodInfo = param;
    }

    /** Plays a path or URL now. */
    public void setPlayUrl(final String url) {
        runOnMain(() -> startPlayback(url, 0));
    }

    /**
     * Looks the fileId up in the video cloud and plays its url, recording it in the cache; an
     * unknown fileId shows the cover again and calls onPlayError.
     */
    public void playFileID(TXPlayerAuthBuilder builder) {
        final TXVodCloud.VideoInfo info;
        try {
            // Blocking lookup on the caller's thread; only the UI work moves to the main thread.
            info = TXVodCloud.getVideoInfo(builder);
        } catch (Exception e) {
            e.printStackTrace();
            runOnMain(() -> {
                mTxplayer.stopPlay();
                showError();
            });
            return;
        }
        // The volatile is read once, so appId and fileId come from the same param.
        SV_TXPlayerAuthParam param = vodInfo;
        // Without addVodInfo, the key is built from the builder with a null appId and fileId.
        String key = TXVodCache.key(builder, param == null ? null : param.appId, param == null ? null : param.fileId);
        // Recorded before playback starts, so a playback that fails still leaves the entry.
        if (enabledCache)
            cacheVideo(key, info.url);
        runOnMain(() -> startPlayback(info.url, info.duration));
    }

    public void pause() {
        runOnMain(() -> {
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

    /** Makes the cache folders and trims the cache json to maxCache entries. */
    public void setCache() {
        cacheFolder().mkdirs();
        synchronized (CACHE_LOCK) {
            try {
                File file = cacheFile();
                file.getParentFile().mkdirs();
                // trim returns the dropped paths, and their local copies are deleted under the
                // same lock.
                for (String path : TXVodCache.trim(file, maxCache))
                    deleteCopy(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startPlayback(String url, double durationSeconds) {
        // An empty or null url never starts the player: the cover stays and onPlayError is called.
        if (url == null || url.length() == 0) {
            showError();
            return;
        }
        mTxplayer.startPlay(url, durationSeconds);
        mCoverImage.setVisibility(View.GONE);
        // Keep-screen-on is applied only when the context is an Activity.
        if (getContext() instanceof Activity)
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setState(PLAYING);
    }

    private void showError() {
        mCoverImage.setVisibility(View.VISIBLE);
        setState(IDLE);
        if (playCallback != null)
            playCallback.onPlayError();
    }

    private void setState(int newState) {
        state = newState;
        playBtn.setText(newState == PLAYING ? "Pause" : "Play");
        // The pending tick is always removed first, so at most one progress loop runs.
        mainHandler.removeCallbacks(progressTask);
        if (newState == PLAYING)
            mainHandler.post(progressTask);
    }

    private void runOnMain(Runnable task) {
        // On the main thread the task runs inline, which keeps call order; other threads post it.
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            mainHandler.post(task);
    }

    private File cacheFile() {
        return new File(getInnerSDCardPath() + "/txcache/" + CACHE_FILE);
    }

    /** Records url now; a remote url is then copied into cachePath and recorded by that path. */
    private void cacheVideo(final String key, final String url) {
        // The url is recorded at once, so the entry exists even when the copy fails.
        recordCache(key, url);
        final File folder = cacheFolder();
        // Only http and https, in any letter case, are copied; other paths stay as recorded.
        String lower = url.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")))
            return;
        new Thread(() -> {
            try {
                File copy = download(url, folder, key);
                // The lock is held across the read and the record, so no other record can slip in
                // between.
                synchronized (CACHE_LOCK) {
                    // Only if the entry still points at this url (not dropped or replaced meanwhile).
                    if (url.equals(TXVodCache.read(cacheFile()).get(key)))
                        recordCache(key, copy.getAbsolutePath());
                    else
                        copy.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static File download(String url, File folder, String key) throws Exception {
        folder.mkdirs();
        // Query and fragment are stripped before the extension is taken: ".../a.mp4?t=1" gives
        // ".mp4". With no dot after the last slash, ".mp4" is used.
        String name = url.replaceAll("[?#].*$", "");
        String ext = name.lastIndexOf('.') > name.lastIndexOf('/') ? name.substring(name.lastIndexOf('.')) : ".mp4";
        // Characters outside A-Z, a-z, 0-9, ".", "_" and "-" become "_": "app:12/34" becomes
        // "app_12_34".
        File target = new File(folder, key.replaceAll("[^A-Za-z0-9._-]", "_") + ext);
        // The download is written to .part and then renamed, so the final name only ever holds a
        // finished file.
        File part = new File(folder, target.getName() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 s; each read may wait up to 30 s.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Only 2xx statuses pass: 206 is accepted, 304 throws.
            if (connection.getResponseCode() / 100 != 2)
                throw new Exception("download " + url + ": HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // A failed rename throws, so the entry keeps pointing at the url.
        if (!part.renameTo(target))
            throw new Exception("cannot store " + target);
        return target;
    }

    private void recordCache(String key, String path) {
        synchronized (CACHE_LOCK) {
            try {
                // record returns the paths it dropped from the cache json; any local copies among
                // them are deleted.
                for (String gone : TXVodCache.record(cacheFile(), key, path, maxCache))
                    deleteCopy(gone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Where copies of remote videos go: cachePath, or txcache/video in inner storage when unset. */
    private File cacheFolder() {
        // cachePath is trimmed, and a blank value counts as unset.
        if (cachePath != null && cachePath.trim().length() > 0)
            return new File(cachePath.trim()).getAbsoluteFile();
        return new File(getInnerSDCardPath() + "/txcache/video");
    }

    /** Deletes path if it is a copy inside the cache folder. */
    private void deleteCopy(String path) {
        // Only files directly inside the current cache folder are deleted, so copies left in a
        // previous cachePath stay on disk.
        if (path == null || path.contains("://"))
            return;
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && parent.equals(cacheFolder()))
            file.delete();
    }
}
