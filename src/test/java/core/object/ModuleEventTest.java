/*
 * Runs one page script that exercises event subscription with delay and data, off, fire, getType
 * and getAddress on page, app and global modules, then prints a summary object. The test reads the
 * last summary line from the log and compares its counter, pushed strings and addresses with the
 * native modules' unique keys. Inline comments in the script mark the case each line covers.
 */
package core.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.DoServiceContainer;

import frame.DoBaseActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

/** on (delay, data), off, fire, getType, getAddress from a page script, and the modules it reaches. */
@RunWith(RobolectricTestRunner.class)
public class ModuleEventTest {
	@Test
	public void eventsAndModulesFromAPageScript() throws Exception {
		AppHost.writeSource("app.js", "var g = sm('do_Global'), app = sm('do_App'); g.on('ev', function () { print('app got ev'); });"
				+ "app.on('loaded', function () { app.openPage({ source: 'source://view/index.ui' }); });");
		AppHost.writeSource("view/index.js", String.join("\n",
				"var g = sm('do_Global'), page = sm('do_Page'), n = 0, s = [];",
				"page.on('t', { k: 1 }, 100000, function (d, r) { n++; s.push(d + r.eventdata); });",
				"page.fire('t', 'a'); page.fire('t', 'b');", // b falls within the 100 s limit
				"page.on('t', function () { n += 10; }); page.fire('t');", // no delay keeps the limit
				"page.on('t', null, 0, function () { n += 100; }); page.fire('t', 'c');", // 0 ends it
				"page.off('t'); page.fire('t');",
				"page.on('once', function () { page.off('once'); n += 1000; }); page.fire('once'); page.fire('once');",
				"g.fire('ev'); g.off('ev'); g.fire('ev');", // off on a singleton drops the app script's handler too
				"try { sm('@nope').getType(); } catch (e) { s.push(e.message); }",
				"try { sm('do_None').getType(); } catch (e) { s.push(e.message); }",
				"print({ n: n, s: s, fire: page.fire('x', 'y'), g: g.getAddress(), a: sm('do_App').getAddress(), p: page.getAddress(),",
				"  pt: page.getType(), perm: sm('do_AndroidPermission').getType() }, 'done');"));
		AppHost host = AppHost.launch(null);
		// Waits up to 8 s for the summary line the script prints last.
		assertTrue(host.waitFor(() -> AppHost.logTexts().stream().anyMatch(t -> t.startsWith("{\"n\"")), 8000));
		JSONObject r = null;
		for (String t : AppHost.logTexts())
			if (t.startsWith("{\"n\""))
				r = new JSONObject(t);
		// Worked sum: 1 for "a", 10 once for the second handler, 1 for "c" and 100 for the third
		// handler, then 1000 for "once", giving 1112. "b" is held back by the limit, the fire
		// after off adds nothing, and the second fire of "once" finds no handler.
		assertEquals(1112, r.getInt("n"));
		// The handler's pushed string is the fired data followed by the subscription's eventdata,
		// serialised.
		assertEquals("a{\"k\":1}", r.getJSONArray("s").get(0));
		assertEquals("c{\"k\":1}", r.getJSONArray("s").get(1));
		assertEquals(4, r.getJSONArray("s").length()); // both bad addresses threw in script
		// A failed sm call is also written to the log, not only thrown into script.
		assertTrue(AppHost.logTexts().stream().anyMatch(t -> t.startsWith("执行sm函数失败：getType")));
		// The app script's handler ran for the first global fire only; the page's off removed it.
		assertEquals(1, Collections.frequency(AppHost.logTexts(), "app got ev"));
		// fire returned the data it was given, here with no handler for 'x'.
		assertEquals("y", r.get("fire"));
		assertEquals(((DoModule) DoServiceContainer.getGlobal()).getUniqueKey(), r.get("g"));
		assertEquals(((DoModule) DoServiceContainer.getApp()).getUniqueKey(), r.get("a"));
		assertEquals(((DoModule) ((DoBaseActivity) host.top()).getPageModel()).getUniqueKey(), r.get("p"));
		assertEquals("do_Page", r.get("pt"));
		assertEquals("do_AndroidPermission", r.get("perm"));
	}
}
