/*
 * Tests four runtime services through scripts that AppHost runs. The permission module's check,
 * request, result event and rationale. The payment module's pay and auth callbacks and its error
 * for a missing order string. The crash log written by the app's uncaught-exception handler before
 * it hands on to the handler installed earlier. Log entries posted over HTTP to a designer address
 * until a config with debug off is loaded. The earlier handler is installed once for the class and
 * records what the crash log held when it ran, which is how the order is checked.
 */
package com.gartevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import core.DoServiceContainer;

import frame.DoBaseActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppHost;

/** do_AndroidPermission, do_Alipay1, the crash log and the log posted to the designer. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
	/**
	 * The test denies CAMERA and leaves READ_PHONE_STATE granted, so the two checks differ.
	 */
	private static final String CAMERA = "android.permission.CAMERA", PHONE = "android.permission.READ_PHONE_STATE";
	/** What the crash log held when the handler before the app's ran. */
	private static volatile String seenByPrevious;

	/**
	 * Runs before any test launches the app, so this handler is already the default when the app
	 * installs its own and becomes the one it hands on to.
	 */
	@BeforeClass
	public static void previousHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			try {
				seenByPrevious = new String(Files.readAllBytes(crashLog().toPath()), StandardCharsets.UTF_8);
			} catch (Exception x) {
				// Keeps the failure text so that the assertion message shows why the log could not
				// be read.
				seenByPrevious = x.toString();
			}
		});
	}

	private static File crashLog() throws Exception {
		return new File(DoServiceContainer.getApp().getDataFS().getRootPath() + "/log/crashLog.txt");
	}

	private static boolean logged(AppHost host, String text) {
		return host.waitFor(() -> AppHost.logTexts().stream().anyMatch(t -> t.contains(text)), 8000);
	}

	@Test
	public void permissionCheckRequestResultAndRationale() throws Exception {
		// Denied gives -1 and granted gives 0, which is why the first check prints "-1,0".
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
		AppHost.writeSource("view/index.js", "var p = sm('do_AndroidPermission');\n"
				+ "p.on('result', function (d) { print(JSON.stringify(d) + ' ' + p.rationale({ name: '" + CAMERA + "' }), 'r'); });\n"
				+ "print(p.check({ name: '" + CAMERA + "' }) + ',' + p.check({ name: '" + PHONE + "' }), 'c');\n"
				+ "try { p.check({ name: '' }); } catch (e) { print('err:' + e.message, 'c'); }\n"
				+ "sm('do_Page').on('ask', function () { p.request({ names: ['" + CAMERA + "', '" + PHONE + "'], code: 7 }); });\n");
		AppHost host = AppHost.launch(null);
		assertTrue(logged(host, "-1,0"));
		assertTrue(AppHost.logTexts().stream().anyMatch(t -> t.startsWith("err:name ")));
		Activity page = host.top();
		// The request starts the platform's permission screen, which AppHost cannot bring up: take it off.
		((DoBaseActivity) page).getPageModel().fireEvent("ask", null);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
		assertEquals(7, asked.requestCode);
		assertEquals(CAMERA, asked.requestedPermissions[0]);
		// Makes rationale answer true, so the printed result line ends in " true".
		shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		// Feeds denied and granted results back for request code 7; the script's result event
		// carries both as code and grantResults.
		page.onRequestPermissionsResult(7, asked.requestedPermissions, new int[] { -1, 0 });
		assertTrue(logged(host, "{\"code\":7,\"grantResults\":[-1,0]} true"));
	}

	@Test
	public void payAndAuthAnswerUnpaidAndMissingOrderIsAnError() throws Exception {
		AppHost.writeSource("app.js", "var a = sm('do_Alipay1');\n"
				+ "function show(d) { print(d.status + ':' + d.text, 'pay'); }\n"
				+ "a.pay({ orderStr: 'order-1' }, show);\n"
				+ "a.auth({ authInfo: 'auth-1' }, show);\n"
				+ "a.pay({}, show);\n");
		AppHost host = AppHost.launch(null);
		assertTrue(logged(host, "unpaid:order-1"));
		assertTrue(logged(host, "unauthorised:auth-1"));
		assertTrue(logged(host, "Exception: orderStr "));
		// Exactly two callback lines show that the pay call without orderStr threw and never
		// called show.
		assertEquals(2, AppHost.logTexts().stream().filter(t -> t.startsWith("unpaid:") || t.startsWith("unauthorised:")).count());
	}

	@Test
	public void uncaughtExceptionIsWrittenBeforeThePreviousHandler() throws Exception {
		AppHost.launch(null);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("crash-on-thread");
		});
		thread.start();
		// join returns only after the thread has died, and an uncaught exception's handler runs on
		// that thread before it ends.
		thread.join();
		assertTrue(seenByPrevious, seenByPrevious.contains("IllegalStateException: crash-on-thread"));
	}

	@Test
	public void debugLogIsPostedToTheDesignerUntilDebugIsOff() throws Exception {
		List<JSONObject> got = new CopyOnWriteArrayList<>();
		// Port 8089 is fixed because the designer address is taken from config, which names 8089
		// as seen in the file written below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/send_log", ex -> {
			try {
				// Bodies that fail to parse are skipped, and the request is still answered with
				// 200 and no body.
				got.add(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} catch (Exception e) {
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			// One line printed with a tag, and one call on an unknown module whose failure is
			// logged as an error.
			AppHost.writeSource("app.js", "print('said by app', 'apptag');\ntry { sm('no_such_type').x(); } catch (e) {}\n");
			AppHost host = AppHost.launch(null);
			assertTrue(host.waitFor(() -> got.stream().anyMatch(j -> j.optString("text").equals("said by app")), 8000));
			assertTrue(host.waitFor(() -> got.stream().anyMatch(j -> j.optString("text").contains("no_such_type")), 8000));
			for (JSONObject j : got) {
				if (j.optString("text").equals("said by app")) {
					assertEquals("info", j.getString("level"));
					assertEquals("apptag", j.getString("tag"));
					assertEquals("Android", j.getString("os"));
					// Timestamp shape: date, space, then time with three-digit milliseconds.
					assertTrue(j.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
					assertTrue(j.has("id"));
				} else if (j.optString("text").contains("no_such_type"))
					assertEquals("error", j.getString("level"));
			}
			// Without the phone permission reading the device id fails, and the entry is still posted.
			shadowOf((TelephonyManager) host.top().getSystemService("phone")).setReadPhoneStatePermission(false);
			DoServiceContainer.getLogEngine().writeInfo("t", "no phone");
			// With the id unreadable, the entry's id falls back to "id:none-" plus the device
			// model.
			assertTrue(host.waitFor(() -> got.stream().anyMatch(j -> j.optString("text").equals("no phone") && j.optString("id").equals("id:none-" + Build.MODEL)), 8000));
			File off = File.createTempFile("off", ".doproj");
			Files.write(off.toPath(), "{\"mainAppId\":\"main\",\"debug\":false,\"designerIp\":\"127.0.0.1\",\"designerPort\":\"8089\"}".getBytes(StandardCharsets.UTF_8));
			// Loading a config with debug false stops posting, even though the designer address is
			// unchanged.
			DoServiceContainer.getGlobal().loadConfig(off.getPath());
			DoServiceContainer.getLogEngine().writeInfo("t", "quiet");
			DoServiceContainer.getLogEngine().writeError("quiet", new Exception());
			// Gives any late post 1.5 s to arrive before asserting that none did.
			host.idle(1500);
			assertFalse(got.stream().anyMatch(j -> j.optString("text").startsWith("quiet")));
		} finally {
			// Frees the fixed port for later tests even when an assertion fails.
			server.stop(0);
		}
	}
}
