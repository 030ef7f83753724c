/*
 * Memory LRU cache of bitmaps keyed by string, whose capacity is counted in bytes because each
 * entry's size is its bitmap's byte count.
 */
package core.helper.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存中的LRU缓存
 * 
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {
	final DoCacheManager cacheManager;

	BitmapLruCache(DoCacheManager cacheManager, int maxSize) {
		super(maxSize);
		this.cacheManager = cacheManager;
	}

	@Override
	protected final int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
