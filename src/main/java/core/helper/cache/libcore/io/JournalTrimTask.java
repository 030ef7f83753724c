/*
 * Background job that, while holding the cache's own lock, trims an open disk cache to its size
 * limit and rewrites the journal when journalRebuildRequired says so, then resets the
 * redundant-operation count; a cache whose journal writer is null is left alone.
 */
package core.helper.cache.libcore.io;

import java.util.concurrent.Callable;

/**
 * 日志修剪任务，修剪磁盘缓存，并在需要时重建日志
 * 
 */
final class JournalTrimTask implements Callable<Void> {
	final DiskLruCache diskCache;

	/**
	 * 构造一个新的修剪磁盘缓存任务
	 * 
	 * @param cache
	 */
	JournalTrimTask(DiskLruCache cache) {
		this.diskCache = cache;
	}

	private Void trimInternal() throws Exception {
		synchronized (diskCache) {
			if (null != diskCache.journalWriter) {
				diskCache.trimToSize();
				boolean journalRebuildRequired = diskCache.journalRebuildRequired();
				if (journalRebuildRequired) {
					diskCache.rebuildJournal();
					diskCache.redundantOpCount = 0;
				}
			}
		}
		return null;
	}

	@Override
	public Void call() throws Exception {
		return trimInternal();
	}

}
