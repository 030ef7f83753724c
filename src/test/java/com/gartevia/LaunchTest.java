/*
 * Launches the app with different intents and checks the launch object that the app script logs as
 * JSON, reading it from the captured log.
 */
package com.gartevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import frame.activity.Test1Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

/** How the app was opened reaches the app script as launch {type, data}; loaded opens the first page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Waits up to five seconds for a log text that starts with {"type", then parses the first such
	 * text as the launch object.
	 */
	private static JSONObject launchData(AppHost host) throws Exception {
		assertTrue(host.waitFor(() -> AppHost.logTexts().stream().anyMatch(t -> t.startsWith("{\"type\"")), 5000));
		for (String text : AppHost.logTexts())
			if (text.startsWith("{\"type\""))
				return new JSONObject(text);
		return null;
	}

	@Test
	public void uriQueryIsOtherWithItsParameters() throws Exception {
		// The query of a VIEW uri becomes the data; the bare c with no value is not asserted on.
		AppHost host = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?a=1&b=two&c")));
		JSONObject launch = launchData(host);
		assertEquals("other", launch.getString("type"));
		assertEquals("1", launch.getJSONObject("data").getString("a"));
		assertEquals("two", launch.getJSONObject("data").getString("b"));
		// Once the launch data is logged, the first page opens and its script logs the loaded
		// line.
		assertTrue(host.waitFor(() -> host.top() instanceof Test1Activity, 5000));
		assertTrue(host.waitFor(() -> AppHost.logTexts().contains("index loaded with data: hello from app.js"), 5000));
	}

	@Test
	public void extrasWithTypeAndPushData() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("__TYPE", "share");
		intent.putExtra("k", "v");
		JSONObject launch = launchData(AppHost.launch(intent));
		assertEquals("share", launch.getString("type"));
		// Only the k extra appears in data, so __TYPE is taken out of it.
		assertEquals("{\"k\":\"v\"}", launch.getJSONObject("data").toString());
	}

	@Test
	public void pushDataWinsAsNotification() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("pushData", "hello");
		// With both extras present, the test expects the notification type carrying the pushData
		// value.
		intent.putExtra("locaLNotificationData", "later");
		JSONObject launch = launchData(AppHost.launch(intent));
		assertEquals("notification", launch.getString("type"));
		assertEquals("hello", launch.getString("data"));
	}
}
