package core.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import core.helper.cache.DoCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from local files or http URLs, decoded no larger than needed for the size they
 * are shown at. URL pictures go through DoCacheManager's memory cache and, unless the cache type
 * is "temporary", its disk cache as well.
 */
public class DoImageLoadHelper {

	/** The cache type that keeps a picture in memory only. */
	public static final String CACHE_TEMPORARY = "temporary";

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private static final DoImageLoadHelper instance = new DoImageLoadHelper();

	private final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "DoImageLoadHelper");
					t.setDaemon(true);
					return t;
				}
			});

	private DoImageLoadHelper() {
	}

	public static DoImageLoadHelper getInstance() {
		return instance;
	}

	/** Receives the result of {@link DoImageLoadHelper#loadURL}, on the UI thread. */
	public interface OnPostExecuteListener {
		/**
		 * @param bitmap
		 *            the picture, or null if it could not be loaded
		 * @param url
		 *            the url that was asked for
		 */
		void onResultExecute(Bitmap bitmap, String url);
	}

	/**
	 * Decodes the picture file at path, scaled down by a power of two as long as it stays at least
	 * width x height (a size <= 0 puts no limit on that side). Returns null for a null path, a
	 * missing file or a file that is no picture.
	 */
	public Bitmap loadLocal(String path, int width, int height) {
		if (path == null || !DoIOHelper.existFile(path)) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(path, options);
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			return decode(path, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream input = DoIOHelper.openInputStream(path);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
	}

	/**
	 * Loads the picture at url off the UI thread: from DoCacheManager if it holds it, else by
	 * downloading it, and then caches it. The listener is called on the UI thread with the
	 * picture, or with null when it could not be loaded.
	 *
	 * @param cacheType
	 *            "temporary" keeps the picture in the memory cache only; any other value uses the
	 *            disk cache too (read and write)
	 */
	public void loadURL(final String url, String cacheType, final int width, final int height,
			final OnPostExecuteListener listener) {
		final boolean useDisk = !CACHE_TEMPORARY.equals(cacheType);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(url, useDisk, width, height);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				deliver(listener, bitmap, url);
			}
		});
	}

	private Bitmap load(String url, boolean useDisk, int width, int height) throws IOException {
		if (url == null) {
			return null;
		}
		DoCacheManager cache = DoCacheManager.getInstance();
		Bitmap bitmap = cache.getBitmapFromMemoryCache(url, useDisk);
		if (bitmap != null) {
			return bitmap;
		}
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap != null) {
			cache.addBitmapToMemoryCache(url, bitmap, useDisk);
		}
		return bitmap;
	}

	/** The response body of a GET, or null unless the answer is 200. */
	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void deliver(final OnPostExecuteListener listener, final Bitmap bitmap,
			final String url) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResultExecute(bitmap, url);
			}
		});
	}

	/**
	 * The largest power of two that divides the source size without going below the requested
	 * size on either side; 1 when nothing is requested or the source size is unknown.
	 */
	static int sampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
		if (srcWidth <= 0 || srcHeight <= 0 || (reqWidth <= 0 && reqHeight <= 0)) {
			return 1;
		}
		int sample = 1;
		while (fits(srcWidth / (sample * 2), reqWidth) && fits(srcHeight / (sample * 2), reqHeight)) {
			sample *= 2;
		}
		return sample;
	}

	private static boolean fits(int size, int required) {
		return required <= 0 || size >= required;
	}
}
