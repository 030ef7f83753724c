// Stand-in for the player SDK (com.tencent.rtmp), not the SDK itself: the video cloud's fileId lookup,
// answered from a local JSON index instead of a server.
//
// Setting: the Java system property "vod.index" holds the path of a JSON file
//   { "<appId>": { "<fileId>": { "url": "...", "cover": "...", "title": "...", "duration": 12.5 } } }
// url is what the player opens (a file path, file:// or http(s) URL); cover is an image path or URL;
// duration is in seconds. A url or cover that is a relative path (no "scheme://", not starting with
// "/") is taken relative to the index file's folder. When no appId is given, every app is searched.
// An unset property, an unreadable index, an unknown appId/fileId or an entry without url is a
// failed lookup (an Exception); the player views report it as a play error.
package com.tencent.rtmp;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public class TXVodCloud {
	public static final String INDEX_PROPERTY = "vod.index";

	/** One video of the index. duration is in seconds (0 when the index gives none). */
	public static class VideoInfo {
		public final String fileId;
		public final String url;
		public final String cover;
		public final String title;
		public final double duration;

		VideoInfo(String fileId, String url, String cover, String title, double duration) {
			this.fileId = fileId;
			this.url = url;
			this.cover = cover;
			this.title = title;
			this.duration = duration;
		}
	}

	public static VideoInfo getVideoInfo(TXPlayerAuthBuilder builder) throws Exception {
		String appId = builder.getAppId() == 0 ? null : String.valueOf(builder.getAppId());
		return getVideoInfo(appId, builder.getFileId());
	}

	/** appId may be null or empty: then the first app holding fileId answers. */
	public static VideoInfo getVideoInfo(String appId, String fileId) throws Exception {
		String indexPath = System.getProperty(INDEX_PROPERTY);
		if (indexPath == null || indexPath.trim().length() == 0)
			throw new Exception("video cloud: the system property " + INDEX_PROPERTY + " (index file) is not set");
		if (fileId == null || fileId.length() == 0)
			throw new Exception("video cloud: no fileId");
		File indexFile = new File(indexPath.trim());
		JSONObject index = new JSONObject(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8));
		JSONObject entry = null;
		if (appId != null && appId.length() > 0) {
			JSONObject app = index.optJSONObject(appId);
			entry = app == null ? null : app.optJSONObject(fileId);
		} else {
			for (Iterator<String> keys = index.keys(); keys.hasNext() && entry == null;) {
				JSONObject app = index.optJSONObject(keys.next());
				entry = app == null ? null : app.optJSONObject(fileId);
			}
		}
		if (entry == null || entry.optString("url", "").length() == 0)
			throw new Exception("video cloud: unknown fileId " + fileId + (appId == null || appId.length() == 0 ? "" : " of appId " + appId));
		File base = indexFile.getAbsoluteFile().getParentFile();
		return new VideoInfo(fileId, resolve(base, entry.optString("url", "")), resolve(base, entry.optString("cover", "")),
				entry.optString("title", ""), entry.optDouble("duration", 0));
	}

	private static String resolve(File base, String path) {
		if (path.length() == 0 || path.contains("://") || path.startsWith("/") || base == null)
			return path;
		return new File(base, path).getAbsolutePath();
	}
}
