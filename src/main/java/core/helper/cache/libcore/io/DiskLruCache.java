package core.helper.cache.libcore.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A cache of entries kept as files in one directory, limited by their total byte size. Each entry
 * has a key and a fixed number of values (valueCount); value i of key k lives in the file
 * {@code k.i}, and while it is being written in {@code k.i.tmp}. When the total size passes
 * maxSize, the least recently used entries are deleted in the background.
 * <p>
 * The file {@code journal} records what happened, one line per operation, after a header:
 *
 * <pre>
 * DoDiskLruCache
 * 1                 (journal format)
 * appVersion
 * valueCount
 * (empty line)
 * DIRTY key         an edit of key started
 * CLEAN key len...  key holds values of these byte lengths
 * REMOVE key        key was deleted (or its first edit failed)
 * READ key          key was read (keeps the LRU order)
 * </pre>
 *
 * Opening the cache replays the journal, so entries survive a restart. A header with another
 * appVersion or valueCount empties the cache. Once the journal holds many lines that no longer
 * describe an entry ({@link #redundantOpCount}), a {@link JournalTrimTask} rewrites it.
 * <p>
 * The cache owns its directory: emptying it deletes every file in it.
 */
public final class DiskLruCache {

	static final String JOURNAL_FILE = "journal";
	static final String JOURNAL_FILE_TMP = "journal.tmp";
	static final String MAGIC = "DoDiskLruCache";
	static final String FORMAT_VERSION = "1";
	/** A rebuild is due once this many redundant lines (and at least one per entry) exist. */
	static final int REBUILD_THRESHOLD = 2000;

	private static final String CLEAN = "CLEAN";
	private static final String DIRTY = "DIRTY";
	private static final String REMOVE = "REMOVE";
	private static final String READ = "READ";

	private final File directory;
	private final File journalFile;
	private final int appVersion;
	private final int valueCount;
	private final long maxSize;
	private long size;

	/** Entries in access order, least recently used first. */
	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16,
			0.75f, true);

	/** Appends to the journal; null when the journal is not open. */
	Writer journalWriter;
	/** Journal lines that no longer describe an entry. */
	int redundantOpCount;

	/** One background thread that trims the cache and rebuilds the journal. */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 60L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "DiskLruCache-trim");
					t.setDaemon(true);
					return t;
				}
			});

	private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
		this.directory = directory;
		this.journalFile = new File(directory, JOURNAL_FILE);
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	/**
	 * Opens the cache in dir (created if missing), reading the entries an earlier run left there.
	 * If the journal was written for another appVersion or valueCount, or cannot be read, the
	 * directory is emptied first.
	 */
	public static DiskLruCache open(File dir, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (valueCount <= 0) {
			throw new IllegalArgumentException("valueCount <= 0");
		}
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		DiskLruCache cache = new DiskLruCache(dir, appVersion, valueCount, maxSize);
		boolean usable = false;
		try {
			usable = cache.readJournal();
		} catch (FileNotFoundException e) {
			usable = false; // a new cache; files left without a journal belong to nothing
		} catch (IOException e) {
			usable = false;
		}
		if (!usable) {
			cache.entries.clear();
			cache.deleteAllFiles();
		}
		cache.checkEntryFiles();
		// Writing the journal afresh also drops the lines that were redundant or cut off.
		cache.rebuildJournal();
		return cache;
	}

	/**
	 * Replays the journal into entries. Returns false if the header does not match this cache.
	 * Reading stops at the first malformed line (e.g. one cut off by a crash).
	 */
	private boolean readJournal() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
				journalFile), StandardCharsets.US_ASCII));
		try {
			if (!MAGIC.equals(reader.readLine()) || !FORMAT_VERSION.equals(reader.readLine())
					|| !String.valueOf(appVersion).equals(reader.readLine())
					|| !String.valueOf(valueCount).equals(reader.readLine())
					|| !"".equals(reader.readLine())) {
				return false;
			}
			Set<String> unfinished = new HashSet<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				if (!readJournalLine(line, unfinished)) {
					break;
				}
			}
			// An edit that was never finished leaves its temporary files, and an entry that never
			// had a value is dropped with any files it got.
			for (String key : unfinished) {
				Entry entry = entries.get(key);
				if (entry != null) {
					deleteDirtyFiles(entry);
					if (!entry.readable) {
						for (int i = 0; i < valueCount; i++) {
							entry.cleanFile(i).delete();
						}
						entries.remove(key);
					}
				}
			}
			return true;
		} finally {
			reader.close();
		}
	}

	private boolean readJournalLine(String line, Set<String> unfinished) {
		String[] parts = line.split(" ");
		if (parts.length < 2 || !isValidKey(parts[1])) {
			return false;
		}
		String op = parts[0];
		String key = parts[1];
		if (DIRTY.equals(op) && parts.length == 2) {
			if (!entries.containsKey(key)) {
				entries.put(key, new Entry(key));
			}
			unfinished.add(key);
		} else if (CLEAN.equals(op) && parts.length == 2 + valueCount) {
			long[] lengths = new long[valueCount];
			try {
				for (int i = 0; i < valueCount; i++) {
					lengths[i] = Long.parseLong(parts[2 + i]);
				}
			} catch (NumberFormatException e) {
				return false;
			}
			Entry entry = entries.get(key);
			if (entry == null) {
				entry = new Entry(key);
				entries.put(key, entry);
			}
			entry.lengths = lengths;
			entry.readable = true;
			unfinished.remove(key);
		} else if (REMOVE.equals(op) && parts.length == 2) {
			entries.remove(key);
			unfinished.remove(key);
		} else if (READ.equals(op) && parts.length == 2) {
			entries.get(key); // moves it to the most recently used end
		} else {
			return false;
		}
		return true;
	}

	/** Drops entries whose files are missing or have another length, and sums the sizes. */
	private void checkEntryFiles() {
		size = 0;
		Iterator<Entry> it = entries.values().iterator();
		while (it.hasNext()) {
			Entry entry = it.next();
			boolean ok = true;
			for (int i = 0; i < valueCount; i++) {
				File f = entry.cleanFile(i);
				if (!f.isFile() || f.length() != entry.lengths[i]) {
					ok = false;
				}
			}
			if (ok) {
				size += entry.totalLength();
			} else {
				for (int i = 0; i < valueCount; i++) {
					entry.cleanFile(i).delete();
				}
				it.remove();
			}
		}
	}

	/**
	 * Writes a new journal holding one line per entry (CLEAN, plus DIRTY for an edit in progress)
	 * and appends to it from then on.
	 */
	synchronized void rebuildJournal() throws IOException {
		File tmp = new File(directory, JOURNAL_FILE_TMP);
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp),
				StandardCharsets.US_ASCII));
		try {
			writer.write(MAGIC + "\n" + FORMAT_VERSION + "\n" + appVersion + "\n" + valueCount
					+ "\n\n");
			for (Entry entry : entries.values()) {
				if (entry.readable) {
					writer.write(entry.cleanLine() + "\n");
				}
				if (entry.editor != null) {
					writer.write(DIRTY + " " + entry.key + "\n");
				}
			}
		} finally {
			writer.close();
		}
		if (journalWriter != null) {
			journalWriter.close();
			journalWriter = null;
		}
		if (!tmp.renameTo(journalFile)) {
			journalFile.delete();
			if (!tmp.renameTo(journalFile)) {
				throw new IOException("cannot rename " + tmp + " to " + journalFile);
			}
		}
		journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
				journalFile, true), StandardCharsets.US_ASCII));
		redundantOpCount = 0;
	}

	/** True once the journal holds many lines that no longer describe an entry. */
	boolean journalRebuildRequired() {
		return redundantOpCount >= REBUILD_THRESHOLD && redundantOpCount >= entries.size();
	}

	/** Deletes least recently used entries until the total size is at most maxSize. */
	synchronized void trimToSize() throws IOException {
		boolean removed = false;
		Iterator<Entry> it = entries.values().iterator();
		while (size > maxSize && it.hasNext()) {
			Entry entry = it.next();
			if (entry.editor != null) {
				continue; // being written; its old value stays until the edit ends
			}
			deleteCleanFiles(entry);
			size -= entry.totalLength();
			it.remove();
			appendJournal(REMOVE + " " + entry.key);
			redundantOpCount++;
			removed = true;
		}
		if (removed) {
			journalWriter.flush();
		}
	}

	/**
	 * Starts an edit of key. Returns null while another edit of the same key is open. The edit
	 * ends with {@link Editor#commit()} or {@link Editor#abort()}.
	 */
	public synchronized Editor edit(String key) throws IOException {
		// The system may delete a cache folder behind the app's back: start again empty.
		if (!directory.isDirectory()) {
			deleteCacheDirectoryFile();
		}
		checkOpen();
		checkKey(key);
		Entry entry = entries.get(key);
		if (entry != null && entry.editor != null) {
			return null;
		}
		// Written out at once (and before anything changes, in case it fails), so that after a
		// crash the temporary files are known.
		appendJournal(DIRTY + " " + key);
		journalWriter.flush();
		redundantOpCount++;
		if (entry == null) {
			entry = new Entry(key);
			entries.put(key, entry);
		}
		Editor editor = new Editor(entry);
		entry.editor = editor;
		return editor;
	}

	/**
	 * Returns the values of key, or null if it has none. The values are read into memory here, so
	 * the snapshot stays valid after the entry changes or goes, and needs no closing.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkOpen();
		checkKey(key);
		Entry entry = entries.get(key);
		if (entry == null || !entry.readable) {
			return null;
		}
		byte[][] values = new byte[valueCount][];
		try {
			for (int i = 0; i < valueCount; i++) {
				values[i] = readFile(entry.cleanFile(i));
			}
		} catch (FileNotFoundException e) {
			// Deleted behind the cache's back: the entry is gone.
			if (entry.editor == null) {
				removeEntry(entry);
			}
			return null;
		}
		appendJournal(READ + " " + key);
		redundantOpCount++;
		scheduleTrimIfNeeded();
		return new Snapshot(values);
	}

	/**
	 * Deletes the entry of key. Returns false if there is none or if it is being edited.
	 */
	public synchronized boolean remove(String key) throws IOException {
		checkOpen();
		checkKey(key);
		Entry entry = entries.get(key);
		if (entry == null || entry.editor != null) {
			return false;
		}
		removeEntry(entry);
		scheduleTrimIfNeeded();
		return true;
	}

	private void removeEntry(Entry entry) throws IOException {
		deleteCleanFiles(entry);
		size -= entry.totalLength();
		entries.remove(entry.key);
		appendJournal(REMOVE + " " + entry.key);
		redundantOpCount++;
	}

	/** The total byte size of all values in the cache. */
	public synchronized long size() {
		return size;
	}

	/** Writes buffered journal lines to the file. */
	public synchronized void flush() throws IOException {
		checkOpen();
		journalWriter.flush();
	}

	/**
	 * Deletes every file of the cache, which stays open and empty. Edits still open are cut off:
	 * their commit fails and their values are dropped.
	 */
	public synchronized void deleteCacheDirectoryFile() throws IOException {
		if (journalWriter != null) {
			journalWriter.close();
			journalWriter = null;
		}
		for (Entry entry : entries.values()) {
			if (entry.editor != null) {
				entry.editor.done = true;
				entry.editor = null;
			}
		}
		entries.clear();
		size = 0;
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		deleteAllFiles();
		rebuildJournal();
	}

	/** Deletes every plain file in the directory. */
	private void deleteAllFiles() throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("cannot list " + directory);
		}
		for (File f : files) {
			if (f.isFile() && !f.delete()) {
				throw new IOException("cannot delete " + f);
			}
		}
	}

	/** Ends an edit: publishes its values (success) or drops them. */
	private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
		if (editor.done) {
			return;
		}
		editor.done = true;
		Entry entry = editor.entry;
		entry.editor = null;
		checkOpen();
		boolean missingValue = false;
		if (success && !entry.readable) {
			for (int i = 0; i < valueCount; i++) {
				if (!entry.dirtyFile(i).exists()) {
					missingValue = true; // a new entry needs every value
				}
			}
		}
		if (success && !missingValue) {
			for (int i = 0; i < valueCount; i++) {
				File dirty = entry.dirtyFile(i);
				if (dirty.exists()) {
					File clean = entry.cleanFile(i);
					if (!dirty.renameTo(clean)) {
						clean.delete();
						if (!dirty.renameTo(clean)) {
							throw new IOException("cannot rename " + dirty + " to " + clean);
						}
					}
					long length = clean.length();
					size += length - entry.lengths[i];
					entry.lengths[i] = length;
				}
			}
			if (entry.readable) {
				redundantOpCount++; // replaces the entry's earlier CLEAN line
			}
			entry.readable = true;
			appendJournal(entry.cleanLine());
		} else {
			deleteDirtyFiles(entry);
			if (entry.readable) {
				appendJournal(entry.cleanLine()); // the old value stays
			} else {
				entries.remove(entry.key);
				appendJournal(REMOVE + " " + entry.key);
			}
			redundantOpCount++;
		}
		scheduleTrimIfNeeded();
		if (missingValue) {
			throw new IOException("edit of " + entry.key + " did not write every value");
		}
	}

	private void scheduleTrimIfNeeded() {
		if (size > maxSize || journalRebuildRequired()) {
			executor.submit(new JournalTrimTask(this));
		}
	}

	private void appendJournal(String line) throws IOException {
		checkOpen();
		journalWriter.write(line + "\n");
	}

	private void checkOpen() throws IOException {
		if (journalWriter == null) {
			throw new IOException("cache journal is not open");
		}
	}

	private void deleteCleanFiles(Entry entry) throws IOException {
		for (int i = 0; i < valueCount; i++) {
			File f = entry.cleanFile(i);
			if (!f.delete() && f.exists()) {
				throw new IOException("cannot delete " + f);
			}
		}
	}

	private void deleteDirtyFiles(Entry entry) {
		for (int i = 0; i < valueCount; i++) {
			entry.dirtyFile(i).delete();
		}
	}

	/** Keys become file names and journal words: letters, digits, '_' and '-', 1 to 120 long. */
	private static boolean isValidKey(String key) {
		return key != null && key.matches("[a-zA-Z0-9_-]{1,120}");
	}

	private static void checkKey(String key) {
		if (!isValidKey(key)) {
			throw new IllegalArgumentException("keys must match [a-zA-Z0-9_-]{1,120}: \"" + key
					+ "\"");
		}
	}

	private static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			byte[] data = new byte[(int) f.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					throw new EOFException(f + " is shorter than expected");
				}
				n += r;
			}
			return data;
		} finally {
			in.close();
		}
	}

	private final class Entry {
		final String key;
		long[] lengths = new long[valueCount];
		/** True once a value has been committed. */
		boolean readable;
		/** The open edit, or null. */
		Editor editor;

		Entry(String key) {
			this.key = key;
		}

		File cleanFile(int i) {
			return new File(directory, key + "." + i);
		}

		File dirtyFile(int i) {
			return new File(directory, key + "." + i + ".tmp");
		}

		long totalLength() {
			long sum = 0;
			for (long l : lengths) {
				sum += l;
			}
			return sum;
		}

		String cleanLine() {
			StringBuilder sb = new StringBuilder(CLEAN).append(' ').append(key);
			for (long l : lengths) {
				sb.append(' ').append(l);
			}
			return sb.toString();
		}
	}

	/**
	 * Writes the values of one entry. A value not written keeps its old content (a new entry must
	 * have all of them). The commit takes effect once every stream from
	 * {@link #newOutputStream(int)} is closed, so a caller may commit before closing a buffering
	 * stream on top of it.
	 */
	public final class Editor {
		final Entry entry;
		boolean done;
		boolean commitRequested;
		private int openStreams;

		Editor(Entry entry) {
			this.entry = entry;
		}

		/** A stream that replaces value index; it must be closed. */
		public OutputStream newOutputStream(int index) throws IOException {
			synchronized (DiskLruCache.this) {
				if (index < 0 || index >= valueCount) {
					throw new IllegalArgumentException("index " + index + " not in 0.."
							+ (valueCount - 1));
				}
				if (done || commitRequested) {
					throw new IOException("edit of " + entry.key + " is no longer open");
				}
				OutputStream out = new ValueOutputStream(this, new FileOutputStream(entry
						.dirtyFile(index)));
				openStreams++;
				return out;
			}
		}

		/**
		 * Publishes the written values, at once or when the last open stream closes. Throws if a
		 * new entry lacks a value or the edit was cut off by
		 * {@link DiskLruCache#deleteCacheDirectoryFile()}.
		 */
		public void commit() throws IOException {
			synchronized (DiskLruCache.this) {
				if (done) {
					throw new IOException("edit of " + entry.key + " is no longer open");
				}
				commitRequested = true;
				if (openStreams == 0) {
					completeEdit(this, true);
				}
			}
		}

		/** Drops the written values; the entry keeps its old ones. Does nothing after the end. */
		public void abort() throws IOException {
			completeEdit(this, false);
		}

		void streamClosed() throws IOException {
			synchronized (DiskLruCache.this) {
				openStreams--;
				if (openStreams == 0 && commitRequested && !done) {
					completeEdit(this, true);
				}
			}
		}
	}

	/** Tells its editor when it is closed; writes pass straight through. */
	private static final class ValueOutputStream extends FilterOutputStream {
		private final Editor editor;
		private boolean closed;

		ValueOutputStream(Editor editor, OutputStream out) {
			super(out);
			this.editor = editor;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			if (closed) {
				return;
			}
			closed = true;
			try {
				out.close();
			} finally {
				editor.streamClosed();
			}
		}
	}

	/** The values of an entry as they were when {@link DiskLruCache#get(String)} was called. */
	public static final class Snapshot {
		private final byte[][] values;

		Snapshot(byte[][] values) {
			this.values = values;
		}

		public InputStream getInputStream(int index) {
			return new ByteArrayInputStream(values[index]);
		}
	}
}
