/*
 * Runs a page script under Robolectric and checks its effects only through the log engine's
 * entries. The script's handlers run when Java fires page events: "mm" makes, calls, releases and
 * looks up modules, and "go" opens a page with its data or closes the current one. The t_Echo
 * factory group is registered after launch but before "mm" is fired, so the script's mm calls can
 * find that type. util.js counts its runs in a runtime global, and that count shows whether a
 * later page ran in the same runtime.
 */
package melbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.DoServiceContainer;
import core.interfaces.DoIScriptEngine;
import core.object.DoInvokeResult;
import core.object.DoMultitonModule;

import cyrenor.module.do_Page.implement.do_Page_Model;

import frame.DoBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

/** A page script's bridge calls, require and print, and the runtime pool's reuse and clearing. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptRuntimeTest {
	/** The test's multiton type: echo({v}) answers v when sync, v + "!" when async. */
	public static class Echo extends DoMultitonModule {
		public Echo() throws Exception {
		}

		@Override
		public boolean invokeSyncMethod(String m, JSONObject p, DoIScriptEngine e, DoInvokeResult r) throws Exception {
			// Any method other than echo goes to the base class, so the module keeps its inherited
			// methods.
			if (!"echo".equals(m))
				return super.invokeSyncMethod(m, p, e, r);
			r.setResultText(p.optString("v"));
			return true;
		}

		@Override
		public boolean invokeAsyncMethod(String m, JSONObject p, DoIScriptEngine e, String cb) throws Exception {
			if (!"echo".equals(m))
				return super.invokeAsyncMethod(m, p, e, cb);
			// The async answer is a new result keyed by this module's unique key and is sent back
			// through the engine under the script's callback id.
			DoInvokeResult r = new DoInvokeResult(getUniqueKey());
			r.setResultText(p.optString("v") + "!");
			e.callback(cb, r);
			return true;
		}
	}

	private static String log(AppHost host, String prefix) {
		// Waits up to 8000 ms for an entry that starts with prefix, failing with the prefix as the
		// message, and then returns the earliest such entry, so a prefix logged twice yields its
		// first text.
		assertTrue(prefix, host.waitFor(() -> AppHost.logTexts().stream().anyMatch(t -> t.startsWith(prefix)), 8000));
		return AppHost.logTexts().stream().filter(t -> t.startsWith(prefix)).findFirst().get();
	}

	private static do_Page_Model top(AppHost host) {
		return (do_Page_Model) ((DoBaseActivity) host.top()).getPageModel();
	}

	@Test
	public void bridgeRequireAndPooledRuntime() throws Exception {
		// util counts its runs in a global of the runtime
		AppHost.writeSource("script/util.js", "count = (typeof count == 'number' ? count : 0) + 1; exports.n = count;");
		AppHost.writeSource("view/index.js", String.join("\n",
				"var page = sm('do_Page'), app = sm('do_App'), u = require('util');",
				"print(page.getData() + ':' + u.n + ':' + (require('util') === u), 'pool');",
				"page.on('go', function (d) { d ? app.openPage({ source: 'source://view/index.ui', data: d }) : app.closePage(); });",
				"page.on('mm', function () {",
				"  var p = mm('t_Echo'), a = mm('t_Echo', 'x', 'app'), q = mm('t_Echo', 'y', 'app'), r = ui('root');",
				"  r.on('e', function (v) { print('ui on ' + v); });",
				"  print({ p: p.getAddress(), a: a.getAddress(), q: q.getAddress(), echo: p.echo({ v: 's' }), type: r.getType(), fire: r.fire('e', 'x') });",
				"  a.echo({ v: 'a' }, function (v) { print('mm async ' + v); });",
				"  app.getType({}, function (v) { print('sm async ' + v); });",
				"  q.release();",
				"  try { q.echo({}); } catch (e) { print('released'); }",
				"  try { mm('t_None'); } catch (e) { print('no type'); }",
				"});"));
		AppHost host = AppHost.launch(null);
		assertTrue(log(host, "hello from app.js:").endsWith(":true"));
		do_Page_Model home = top(host);
		// The factory returns null for other types, which lets mm('t_None') fail in the script.
		DoServiceContainer.getMultitonModuleFactory().registGroup(t -> "t_Echo".equals(t) ? new Echo() : null);
		home.fireEvent("mm", null);
		JSONObject r = new JSONObject(log(host, "{\"p\""));
		// Only echo, type and fire are compared, because the three addresses differ from run to
		// run; the sync echo returns 's' unchanged.
		assertEquals("{\"echo\":\"s\",\"type\":\"do_ALayout\",\"fire\":\"x\"}", new JSONObject(r, new String[] { "echo", "type", "fire" }).toString());
		// Each text is awaited in turn; the async echo adds "!" to 'a', giving "mm async a!".
		for (String text : new String[] { "ui on x", "mm async a!", "sm async do_App", "released", "no type" })
			log(host, text);
		// p was made with no id or scope and is found on the page, a was made with the 'app' scope
		// and is found on the app, and q was released, so the app no longer finds it.
		assertNotNull(home.getMultitonModule(r.getString("p")));
		assertNotNull(DoServiceContainer.getApp().getMultitonModule(r.getString("a")));
		assertNull(DoServiceContainer.getApp().getMultitonModule(r.getString("q")));

		// A closed page's runtime goes back to the pool; the next page gets it with its modules cleared.
		home.fireEvent("go", "A");
		// The page prints data:count:sameModule, so the second field is util's count; for example
		// "A:3:true" gives 3.
		int a = Integer.parseInt(log(host, "A:").split(":")[1]);
		// With null data the new top page's handler calls closePage.
		top(host).fireEvent("go", null);
		assertTrue(host.waitFor(() -> host.top() == home.getPageView(), 8000));
		home.fireEvent("go", "B");
		// One more than A shows that util ran again while the global count from A's run was still
		// present.
		assertEquals(a + 1, Integer.parseInt(log(host, "B:").split(":")[1]));
	}
}
