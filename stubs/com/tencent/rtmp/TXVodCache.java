// Stand-in for the player SDK (com.tencent.rtmp), not the SDK itself: the cache json both player views
// keep, which maps appId + fileId to the path (or url) that fileId played from.
package com.tencent.rtmp;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache json: one object, its keys in the order they were recorded (oldest first). Callers
 * keep one lock per file around record and trim.
 */
public class TXVodCache {

	/**
	 * The key of a fileId play: appId + fileId as the script gave them (appId may be null) when
	 * that fileId is the builder's, else the builder's own ids (an app id of 0 counts as none).
	 */
	public static String key(TXPlayerAuthBuilder builder, String appId, String fileId) {
		if (fileId != null && fileId.equals(builder.getFileId()))
			return (appId == null ? "" : appId) + fileId;
		return (builder.getAppId() == 0 ? "" : String.valueOf(builder.getAppId())) + builder.getFileId();
	}

	/**
	 * Records key -> path as the newest entry and keeps at most max entries (the folder is made
	 * if needed). Returns the paths that went: the one key had before (if another), then those
	 * of the dropped oldest entries.
	 */
	public static List<String> record(File file, String key, String path, int max) throws Exception {
		file.getParentFile().mkdirs();
		Map<String, String> entries = read(file);
		List<String> gone = new ArrayList<String>();
		String old = entries.remove(key);
		entries.put(key, path);
		if (old != null && !old.equals(path))
			gone.add(old);
		gone.addAll(trim(entries, max));
		write(file, entries);
		return gone;
	}

	/** Drops the oldest entries of the file beyond max (rewriting it only then); returns their paths. */
	public static List<String> trim(File file, int max) throws Exception {
		if (!file.isFile())
			return new ArrayList<String>();
		Map<String, String> entries = read(file);
		List<String> dropped = trim(entries, max);
		if (!dropped.isEmpty())
			write(file, entries);
		return dropped;
	}

	private static List<String> trim(Map<String, String> entries, int max) {
		List<String> dropped = new ArrayList<String>();
		for (Iterator<String> values = entries.values().iterator(); entries.size() > Math.max(0, max) && values.hasNext();) {
			dropped.add(values.next());
			values.remove();
		}
		return dropped;
	}

	/** The entries in file order; empty when there is no file or it is blank. */
	public static Map<String, String> read(File file) throws Exception {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		if (!file.isFile())
			return entries;
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
		if (text.length() == 0)
			return entries;
		JSONObject json = new JSONObject(text);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			entries.put(key, json.optString(key));
		}
		return entries;
	}

	private static void write(File file, Map<String, String> entries) throws Exception {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : entries.entrySet())
			json.put(entry.getKey(), entry.getValue());
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}
}
