/*
 * Tests the image loader and its disk cache, the two video player views driven from page script,
 * and unpacking a zipped app, all under Robolectric. A local HTTP server starts on first use,
 * serves registered byte arrays and counts requests per path, so a test can tell a real fetch from
 * a cache hit. open writes the app script, a layout holding both players and a page script that
 * prints player events and evals any code sent through the page's "do" event. js sends that event,
 * and view returns the native view behind a UI id for direct checks. The vod.index property points
 * the players at a temporary index file, and stop clears it and stops the server after each test.
 */
package com.gartevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import core.DoServiceContainer;
import core.helper.DoImageLoadHelper;
import core.helper.cache.DoCacheManager;
import core.interfaces.DoIPage;

import cyrenor.module.do_TencentSVPlayerView.implement.do_TencentSVPlayerView_View;
import cyrenor.module.do_TencentVodPlayerView.implement.do_TencentVodPlayerView_View;

import frame.DoBaseActivity;
import frame.helper.DoRuntimeHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.AppHost;

/** Covers and the image cache, the two player views driven from a page script, unpacking an app. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Maps a path with its leading slash to a response body; it is a concurrent map because the
	 * server's handler reads it on server threads while tests add to it.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Counts are kept for every request, including paths that answer 404, so hits reports each
	 * fetch attempt.
	 */
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	private HttpServer server;
	private AppHost host;

	/**
	 * Registers body under /name and returns its URL. The server is created only on the first
	 * call, and port 0 lets the system pick a free port, which is read back through getAddress.
	 * Later calls in the same test reuse that server and port.
	 */
	private String serve(String name, byte[] body) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", x -> {
				String p = x.getRequestURI().getPath();
				// Counting before the body lookup means a request for an unknown path still shows
				// up in hits.
				hits.computeIfAbsent(p, k -> new AtomicInteger()).incrementAndGet();
				byte[] b = served.get(p);
				// A length of -1 tells HttpServer that no body follows, which is used for 404;
				// otherwise the exact byte count is declared before writing.
				x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
				if (b != null)
					x.getResponseBody().write(b);
				x.close();
			});
			server.start();
		}
		served.put("/" + name, body);
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	/**
	 * Returns 0 for a name never requested, because the counter is only created by the first hit.
	 */
	private int hits(String name) {
		AtomicInteger n = hits.get("/" + name);
		return n == null ? 0 : n.get();
	}

	@After
	public void stop() {
		// Cleared so a later test in the same JVM does not resolve players against another test's
		// temporary index.
		System.clearProperty("vod.index");
		if (server != null)
			server.stop(0);
	}

	/**
	 * Tests tell pictures apart only by size, so png(8, 2) decodes back to a bitmap 8 pixels wide.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void source(String name, byte[] data) throws Exception {
		AppHost.sourceFile(name).getParentFile().mkdirs();
		Files.write(AppHost.sourceFile(name).toPath(), data);
	}

	/** Opens a page with the two players (their extra properties given) whose script prints their events and runs the code of its "do" event. */
	private void open(String vod, String sv) throws Exception {
		AppHost.writeSource("app.js", "var a = sm('do_App'); a.on('loaded', function () { a.openPage({source: 'source://view/m.ui'}); });");
		// Each %s is spliced in before "x", so a non-empty vod or sv argument must end with a
		// comma.
		AppHost.writeSource("view/m.ui", """
				{"id": "root", "type": "do_ALayout", "x": 0, "y": 0, "width": 750, "height": 1334, "views": [
				{"id": "vod", "type": "do_TencentVodPlayerView", %s "x": 0, "y": 0, "width": 750, "height": 400},
				{"id": "sv", "type": "do_TencentSVPlayerView", %s "x": 0, "y": 500, "width": 750, "height": 400}]}""".formatted(vod, sv));
		// Every player event is printed as "id event json". "ready" is printed last so that open
		// can wait until all handlers are attached.
		AppHost.writeSource("view/m.js", """
				["vod", "sv"].forEach(function (id) { ["screenShot", "playBackBtnClick", "playProgress"].forEach(function (e) {
				  ui(id).on(e, function (d) { print(id + " " + e + " " + JSON.stringify(d)); }); }); });
				sm("do_Page").on("do", function (code) { eval(String(code)); });
				print("ready");""");
		host = AppHost.launch(null);
		assertTrue(host.waitFor(() -> AppHost.logTexts().contains("ready"), 10000));
	}

	/**
	 * Sends the code as the data of the "do" event, which the page script evals. The host then
	 * idles for 50 ms before the caller asserts.
	 */
	private void js(String code) {
		((DoBaseActivity) host.top()).getPageModel().fireEvent("do", code);
		host.idle(50);
	}

	/**
	 * Unchecked cast: the caller's target type decides, and a wrong type fails with
	 * ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T> T view(String id) {
		DoIPage page = ((DoBaseActivity) host.top()).getPageModel();
		return (T) page.getRootView().getUIContainer().getUIModuleByID(id).getCurrentUIModuleView();
	}

	private static int coverWidth(ImageView cover) {
		// Returns 0 when no drawable is set; any drawable that is set is assumed to be a
		// BitmapDrawable.
		return cover.getDrawable() == null ? 0 : ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Searches depth first for a Button whose text equals word. If performClick returns false
	 * because no listener is attached, the parent loop goes on to later siblings.
	 */
	private static boolean click(View v, String word) {
		if (v instanceof Button && word.equals(((Button) v).getText().toString()))
			return v.performClick();
		// The instanceof test in the loop condition stops the descent at views that are not
		// groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), word))
				return true;
		return false;
	}

	private static boolean has(String text) {
		return AppHost.logTexts().stream().anyMatch(t -> t.contains(text));
	}

	private boolean logged(String text) {
		return host.waitFor(() -> has(text), 5000);
	}

	/** Script calls of play run on a thread of their own. */
	private void plays(VideoView video, String path) {
		// Polls the shadow's recorded video path for up to 5 s, and the expected path doubles as
		// the failure message.
		assertTrue(path, host.waitFor(() -> path.equals(shadowOf(video).getVideoPath()), 5000));
	}

	private void idleFor(long ms) {
		// Advances the main looper clock so that delayed main-thread tasks, such as the progress
		// report, run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void coverFromPathsAndUrlThroughTheCache() throws Exception {
		// The widths tell the cover's source apart: source file 8, URL 16 and data file 4.
		source("c.png", png(8, 2));
		String url = serve("u.png", png(16, 2));
		open("\"placeHolderImage\": \"source://c.png\",", "");
		Files.write(new File(DoServiceContainer.getApp().getDataFS().getRootPath(), "d.png").toPath(), png(4, 2));
		do_TencentVodPlayerView_View vod = view("vod");
		assertEquals(8, coverWidth(vod.mCoverImage));
		js("ui('vod').set({placeHolderImage: 'data://d.png'})");
		assertEquals(4, coverWidth(vod.mCoverImage));
		js("ui('vod').set({placeHolderImage: '" + url + "'})");
		// A URL cover loads asynchronously, so the test waits for it instead of asserting at once.
		assertTrue(host.waitFor(() -> coverWidth(vod.mCoverImage) == 16, 5000));
		js("ui('vod').set({placeHolderImage: 'source://c.png'})");
		js("ui('vod').set({placeHolderImage: '" + url + "'})");
		assertTrue(host.waitFor(() -> coverWidth(vod.mCoverImage) == 16, 5000));
		// Switching back to the source file and again to the URL is served from memory, so the
		// server sees only the first request.
		assertEquals(1, hits("u.png"));

		// the disk cache (its folder emptied behind its back): a picture survives the memory cache; remove and clearAll drop it
		DoCacheManager cache = DoCacheManager.getInstance();
		// Empties and removes the cache folder, so the loop below starts with no disk copy.
		for (File f : new File(cache.getCachePath()).listFiles())
			f.delete();
		new File(cache.getCachePath()).delete();
		String disk = serve("d.png", png(3, 3));
		Bitmap[] got = new Bitmap[1];
		// Trace of the fetches: round 1 fetches (hit 1) and stores a disk copy. Round 2 reads that
		// copy and then removes it, so round 3 fetches again (hit 2). clearAll after round 3 makes
		// round 4 fetch (hit 3). clearMemoryCache in every round forces each load past the memory
		// cache.
		for (int round = 1; round <= 4; round++) {
			// Reset so that the wait below sees only this round's callback.
			got[0] = null;
			DoImageLoadHelper.getInstance().loadURL(disk, "disk", 0, 0, (b, u) -> got[0] = b);
			assertTrue(host.waitFor(() -> got[0] != null, 5000));
			assertEquals(3, got[0].getHeight());
			assertTrue(cache.getCacheSize() > 0);
			cache.clearMemoryCache();
			if (round == 2)
				cache.remove(disk);
			if (round == 3)
				cache.clearAll();
		}
		assertEquals(3, hits("d.png"));
		cache.clearAll();
		assertEquals(0, cache.getCacheSize());
	}

	/** The video cloud's index (system property vod.index) beside a cover picture. */
	private static File index(String json) throws Exception {
		// The index sits beside a 5-pixel-wide cover, so a player's cover width shows whether it
		// came from the index rather than a placeholder. The directory is returned so that tests
		// can build expected paths of relative index entries.
		File dir = Files.createTempDirectory("vod").toFile();
		Files.write(new File(dir, "c.png").toPath(), png(5, 2));
		File index = new File(dir, "index.json");
		Files.writeString(index.toPath(), json);
		System.setProperty("vod.index", index.getPath());
		return dir;
	}

	private static File txcache(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "txcache/" + name);
	}

	@Test
	public void vodPlayerPlaysPausesCapturesAndGoesBack() throws Exception {
		File dir = index("{\"1\": {\"f1\": {\"url\": \"v1.mp4\", \"cover\": \"c.png\"}}}");
		File json = txcache("do_TencentVodPlayerView_Cache.json");
		json.getParentFile().mkdirs();
		// Pre-seeds the player's cache file with an entry keyed by appId plus fileId ("1f2"),
		// which the second part of the test plays from.
		Files.writeString(json.toPath(), "{\"1f2\": \"/cached.mp4\"}");
		AppHost.writeSource("v.mp4", "");
		open("\"appId\": \"1\", \"fileId\": \"f1\",", "");
		do_TencentVodPlayerView_View vod = view("vod");
		VideoView video = vod.mTxplayer.getView();
		// The cover comes from the index entry for app 1, file f1, because that file is 5 pixels
		// wide.
		assertEquals(5, coverWidth(vod.mCoverImage));

		js("ui('vod').play({}, function () {})");
		// The relative url "v1.mp4" from the index is resolved against the index's folder.
		plays(video, new File(dir, "v1.mp4").getPath());
		assertEquals(View.GONE, vod.mCoverImage.getVisibility());
		// After playing, the cache file also records 1f1 beside the seeded entry.
		assertEquals(new File(dir, "v1.mp4").getPath(), read(json).getString("1f1"));
		js("ui('vod').pause()");
		assertFalse(video.isPlaying());
		js("ui('vod').resume()");
		assertTrue(video.isPlaying());
		// Pausing and resuming the hosting page pauses and resumes the video as the script calls
		// do.
		host.pages.get(host.pages.size() - 1).pause();
		assertFalse(video.isPlaying());
		host.pages.get(host.pages.size() - 1).resume();
		assertTrue(video.isPlaying());

		// Full switches to landscape and stretches the view to the parent's width.
		assertTrue(click(vod, "Full"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, vod.getLayoutParams().width);
		// Back in full screen only returns to portrait, and the idle plus check below confirm that
		// no playBackBtnClick was sent for it.
		click(vod, "Back");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
		assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, vod.getLayoutParams().width);
		host.idle(200);
		assertFalse(has("vod playBackBtnClick"));
		// A second Back, outside full screen, is the one that reaches the script.
		click(vod, "Back");
		assertTrue(logged("vod playBackBtnClick"));
		click(vod, "Capture");
		assertTrue(logged("vod screenShot"));
		String shot = AppHost.logTexts().stream().filter(t -> t.startsWith("vod screenShot")).findFirst().get();
		// The log line is "vod screenShot " (15 characters) followed by a JSON string. Wrapping it
		// as the value of "p" lets JSONObject unquote it into the file path. Bytes 1 to 3 of a PNG
		// signature spell "PNG".
		byte[] head = Files.readAllBytes(new File(new JSONObject("{\"p\": " + shot.substring(15) + "}").getString("p")).toPath());
		assertEquals("PNG", new String(head, 1, 3));

		// the cache json answers for 1f2; a path plays when enableVod is false; a bad appId is logged
		js("ui('vod').set({fileId: 'f2'}); ui('vod').play({}, function () {})");
		plays(video, "/cached.mp4");
		js("ui('vod').set({enableVod: 'false', path: 'source://v.mp4'}); ui('vod').play({}, function () {})");
		plays(video, AppHost.sourceFile("v.mp4").getPath());
		js("ui('vod').set({enableVod: 'true', appId: 'x'}); ui('vod').play({}, function () {})");
		assertTrue(logged("请输入正确的AppId和FileId"));
	}

	@Test
	@Config(qualifiers = "de")
	public void svPlayerLoopsCachesReportsProgressAndShowsTheCoverOnError() throws Exception {
		String url = serve("s1.mp4", "video".getBytes());
		// Here the index holds an absolute URL from the local server, so fetches of the video can
		// be counted.
		index("{\"1\": {\"s1\": {\"url\": \"" + url + "\", \"cover\": \"c.png\"}}}");
		File json = txcache("do_TencentSVPlayerView_Cache.json");
		json.getParentFile().mkdirs();
		// A stale entry that maxCacheItems 1 should push out once 1s1 is cached.
		Files.writeString(json.toPath(), "{\"old\": \"/old.mp4\"}");
		source("c.png", png(8, 2));
		open("", "\"appId\": \"1\", \"fileId\": \"s1\", \"placeHolderImage\": \"source://c.png\", \"cacheDirect\": \"data://svc\", \"maxCacheItems\": \"1\",");
		do_TencentSVPlayerView_View sv = view("sv");
		VideoView video = sv.mTxplayer.getView();
		// The index cover (5 wide) is shown instead of the 8-wide placeholder while nothing is
		// playing.
		assertEquals(5, coverWidth(sv.mCoverImage));

		js("ui('sv').play({}, function () {})");
		plays(video, url);
		assertEquals(View.GONE, sv.mCoverImage.getVisibility());
		File copy = new File(DoServiceContainer.getApp().getDataFS().getRootPath(), "svc/1s1.mp4");
		assertTrue(host.waitFor(() -> copy.isFile(), 5000));
		// The cache file must end up with exactly one entry, the local copy of 1s1, so the seeded
		// "old" entry has been dropped.
		assertTrue(host.waitFor(() -> read(json).length() == 1 && copy.getPath().equals(read(json).optString("1s1")), 5000));
		assertEquals(1, hits("s1.mp4"));

		video.seekTo(1234);
		// Worked numbers: position 1234 ms and duration 5678 ms are reported in seconds to two
		// decimals, "1.23" and "5.68".
		shadowOf(video).setDuration(5678);
		// Advancing the looper 600 ms lets the scheduled progress report run.
		idleFor(600);
		assertTrue(logged("sv playProgress {\"currentTime\":\"1.23\",\"totalTime\":\"5.68\"}"));

		js("ui('sv').pause()");
		assertFalse(video.isPlaying());
		js("ui('sv').resume()");
		assertTrue(video.isPlaying());
		host.pages.get(host.pages.size() - 1).pause();
		assertFalse(video.isPlaying());
		host.pages.get(host.pages.size() - 1).resume();
		assertTrue(video.isPlaying());

		js("ui('sv').set({loopPlay: 'true'})");
		// With loopPlay on, completion keeps playback going, so a Pause button is there to click.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(click(sv, "Pause"));
		assertFalse(video.isPlaying());
		click(sv, "Play");
		js("ui('sv').set({loopPlay: 'false'})");
		// With loopPlay off, completion stops playback, so the Play button shows.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(click(sv, "Play"));

		// the next play comes from the local copy; a player error shows the cover again
		plays(video, copy.getPath());
		// Still one hit: the replay read the local copy in svc instead of the URL.
		assertEquals(1, hits("s1.mp4"));
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, sv.mCoverImage.getVisibility());
		// After an error the cover is the 8-wide placeholder, not the index cover.
		assertEquals(8, coverWidth(sv.mCoverImage));
		js("ui('sv').set({enableVod: 'false', path: 'source://c.png'}); ui('sv').play({}, function () {})");
		plays(video, AppHost.sourceFile("c.png").getPath());
		js("ui('sv').set({enableVod: 'true', appId: 'x'}); ui('sv').play({}, function () {})");
		// The error log names the module and method before the exception text.
		assertTrue(logged("do_TencentSVPlayerView play\njava.lang.Exception: 请输入正确的AppId和FileId"));
	}

	/**
	 * Returns an empty object when the file is missing or cannot be parsed, so waits that poll it
	 * just try again.
	 */
	private static JSONObject read(File json) {
		try {
			return new JSONObject(Files.readString(json.toPath()));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Test
	public void unpackBesideTheAppFile() throws Exception {
		File dir = Files.createTempDirectory("pkg").toFile();
		File zip = new File(dir, "p.zip");
		// Writes a directory entry and one file whose content is its own name, which makes the
		// check after unpacking easy.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "source/", "source/app.js" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					out.write(name.getBytes());
			}
		}
		File app = new File(dir, "apps/x/app.doproj");
		app.getParentFile().mkdirs();
		// The zip is unpacked into the folder that holds the app file, giving
		// apps/x/source/app.js.
		DoRuntimeHelper.tryLoadApp(zip.getPath(), app.getPath());
		assertEquals("source/app.js", new String(Files.readAllBytes(new File(dir, "apps/x/source/app.js").toPath())));
	}
}
