/*
 * Two-level image cache shared as one process-wide instance, with a byte-bounded in-memory LRU of
 * bitmaps in front of a disk LRU of raw bytes. Every public method first turns the caller's uri
 * into the same MD5 hex key through hashKeyForLru, so an entry lives under one key in both levels.
 * Reads try memory, then optionally disk, and promote disk hits into memory; writes go to memory
 * and optionally to disk as PNG bytes. If the disk cache fails to open it stays null, and the
 * disk-facing methods then return null, zero or false, or log, instead of throwing.
 */
package core.helper.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;

import core.DoServiceContainer;
import core.helper.cache.libcore.io.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于实现图片的缓存处理机制，包括内存和磁盘缓存
 *
 */
public class DoCacheManager {

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * makes that construction happen once even across threads.
	 */
	private static final class SingletonHolder {
		public static final DoCacheManager instance = new DoCacheManager();
	}

	private Context context; // 上下文对象，用于获取缓存目录和应用版本
	private LruCache<String, Bitmap> memoryCache; // 内存缓存
	private DiskLruCache diskLruCache; // 磁盘缓存
	private String cachePath;

	private DoCacheManager() {
		context = DoServiceContainer.getPageViewFactory().getAppContext()
				.getApplicationContext();
		// The memory budget is one eighth of the heap limit in bytes, matching the byte counts
		// from sizeOf; with a 256 MiB heap limit that is 33,554,432 bytes.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);

		Log.i("DoCacheManager", "the max memory cache size:" + maxMemory);
		memoryCache = new BitmapLruCache(this, maxMemory);
		try {
			String cacheDir = null;
			// The external cache directory is used when storage is mounted or built in, otherwise
			// the internal cache directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				cacheDir = context.getExternalCacheDir().getPath();
			} else {
				cacheDir = context.getCacheDir().getPath();
			}
			File cachePathDir = new File(cacheDir + File.separator
					+ "deviceone");
			if (!cachePathDir.exists()) {
				cachePathDir.mkdirs();
			}
			cachePath = cachePathDir.getPath();
			// Entries hold one value each (index 0) and the disk budget is 50 * 1024 * 1024 =
			// 52,428,800 bytes; the version code is passed as the cache's app version.
			diskLruCache = DiskLruCache.open(cachePathDir, getAppVersionCode(),
					1, 50 * 1024 * 1024);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int getAppVersionCode() {
		// Falls back to 1 when the package lookup fails.
		int res = 1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			res = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 将图片转换为字节数组，如果转换错误，返回空字节数组
	 * 
	 * @param bitmap
	 * @return
	 */
	private static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] res = new byte[0];
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 80 has no effect; a failure leaves the
			// empty array as the result.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
			res = output.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return res;
	}

	/**
	 * 获得此DoCacheManager单例对象
	 * 
	 * @return
	 */
	public static DoCacheManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 将一张图片缓存到内存缓存以及外部存储中，<br>
	 * 如果要将图片保存到sdcard中，务必要加上android.permission.WRITE_EXTERNAL_STORAGE权限
	 * 
	 * @param uri
	 *            图片的唯一地址
	 * @param bitmap
	 *            要缓存的Bitmap对象
	 * @param isWriteDisk
	 *            是否要写入磁盘
	 */
	public void addBitmapToMemoryCache(String uri, Bitmap bitmap,
			boolean isWriteDisk) {
		if (null != bitmap) {
			// Passing isWriteDisk as the read flag means that, when writing to disk, an entry
			// already on disk counts as present: it is loaded into memory and neither put runs, so
			// the disk copy is not rewritten.
			Bitmap image = getBitmapFromMemoryCache(uri, isWriteDisk);
			if (null == image
			// 如果缓存里面没有，就把它放到缓存里面
			) {
				memoryCache.put(hashKeyForLru(uri), bitmap);
				if (isWriteDisk) {
					addToDiskLruCache(uri, bitmapToBytes(bitmap));
				}
			}
		}
	}

	/**
	 * 将数据缓存到硬盘中
	 * 
	 * @param uri
	 *            数据的唯一地址
	 * @param data
	 *            要缓存的数据
	 */
	public void addToDiskLruCache(String uri, byte[] data) {
		DiskLruCache.Editor editor = null;
		BufferedOutputStream out = null;
		try {
			try {
				editor = diskLruCache.edit(hashKeyForLru(uri));
				if (editor != null) {
					OutputStream outputStream = editor.newOutputStream(0);
					out = new BufferedOutputStream(outputStream);
					out.write(data, 0, data.length);
					out.flush();
					// 文件写入完成后，使用commit来进行解锁
					editor.commit();
				}
			} catch (IOException e) {
				// 写入失败时，使用abort来进行解锁
				if (editor != null) {
					editor.abort();
				}
				// Rethrown only so the outer catch logs it; callers never see an exception from
				// this method.
				throw e;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				diskLruCache.flush();
			}
		} catch (Exception e) {
			Log.e("DoCacheManager", "write disk cache error occurred!");
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有内存缓存和磁盘缓存
	 */
	public void clearAll() {
		clearMemoryCache();
		deleteDiskCache();
	}

	/**
	 * 清除内存缓存
	 */
	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	/**
	 * 删除磁盘缓存
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteDiskCache() {
		// The result is false when the disk cache never opened or deletion throws, and true
		// otherwise.
		boolean res = false;
		if (diskLruCache == null)
			return res;
		try {
			diskLruCache.deleteCacheDirectoryFile();
			res = true;
		} catch (IOException e) {
			Log.e("DoCacheManager", "clear disk cache error occurred!");
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 从内存缓存中找图片，如果不存在，至磁盘缓存中寻找
	 * 
	 * @param uri
	 *            图片的唯一地址
	 * @param isReadDisk
	 *            是否加载磁盘中的图片至内存中并返回
	 * @return Bitmap
	 */
	public Bitmap getBitmapFromMemoryCache(String uri, boolean isReadDisk) {
		Bitmap bitmap = memoryCache.get(hashKeyForLru(uri));
		if (null == bitmap
		// 内存缓存里面没有，就到磁盘缓存里面找
		&& isReadDisk) {
			// On a disk miss getDiskLruCache returns null and the method returns null (not every
			// decodeStream accepts a null stream).
			InputStream input = getDiskLruCache(uri);
			bitmap = input == null ? null : BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bitmap
			// 将bitmap存到内存中
			) {
				// The decoded disk hit is promoted into memory so the next call with the same uri
				// skips decoding; a failed decode returns null and stores nothing.
				memoryCache.put(hashKeyForLru(uri), bitmap);
			}
		}
		return bitmap;
	}

	public String getCachePath() {
		return cachePath;
	}

	/**
	 * 获得缓存的大小
	 * 
	 * @return int
	 */
	public int getCacheSize() {
		return diskLruCache == null ? 0 : (int) diskLruCache.size();
	}

	/**
	 * 从磁盘缓存中获取一个存在的文件数据，如果没找到，返回null
	 * 
	 * @param uri
	 *            缓存文件的唯一地址
	 * @return 找到的文件的输入流
	 */
	public InputStream getDiskLruCache(String uri) {
		if (diskLruCache == null)
			return null;
		try {
			DiskLruCache.Snapshot snapshot = diskLruCache
					.get(hashKeyForLru(uri));
			if (null != snapshot) {
				// The caller owns the returned stream and must close it, as
				// getBitmapFromMemoryCache does.
				return snapshot.getInputStream(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用MD5算法计算传入的key的摘要并返回<br>
	 * 如果MD5算法不可用，返回key的hashCode
	 * 
	 * @param key
	 * @return
	 */
	public String hashKeyForLru(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII keys depends
			// on it; a null key throws NullPointerException.
			mDigest.update(key.getBytes());
			byte[] bytes = mDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Each byte is masked to 0..255 and zero-padded to two hex digits, e.g. byte 0x0A
				// gives "a" and then "0a", so the key is always 32 characters.
				String temp = Integer.toHexString(0xFF & bytes[i]);
				if (temp.length() == 1) {
					sb.append('0');
				}
				sb.append(temp);
			}
			cacheKey = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback key is the decimal hashCode, which can be negative, e.g. "-1234", and
			// shares no format with the MD5 keys.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * 从内存缓存和磁盘缓存中移除uri对应的数据
	 * 
	 * @param uri
	 */
	public void remove(String uri) {
		try {
			// One key serves both levels, so removing it drops the uri from each.
			String key = hashKeyForLru(uri);
			memoryCache.remove(key);
			if (diskLruCache != null)
				diskLruCache.remove(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
