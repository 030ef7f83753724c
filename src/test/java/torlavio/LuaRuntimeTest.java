/*
 * Checks the bridge for Lua scripts. The first test has app.js open a Lua page whose go handler
 * makes a test_Thing multiton on its first run and releases it on the next. The factory records
 * everything it returns, so the test can check that the module belongs to the page. The second
 * test loads a config naming a Lua app, fires launch on the global module and loaded on the app,
 * and reads the results from the log.
 */
package torlavio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.DoServiceContainer;
import core.interfaces.DoIApp;
import core.interfaces.DoIPage;
import core.object.DoModule;
import core.object.DoMultitonModule;

import frame.DoBaseActivity;
import frame.activity.Test1Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

/** The bridge for a Lua page and a Lua app script. */
@RunWith(RobolectricTestRunner.class)
public class LuaRuntimeTest {
	private static boolean logged(AppHost host, String text) {
		// Matches with contains rather than startsWith, so a Lua error buried in a longer log text
		// is still found; it gives up after 5000 ms.
		return host.waitFor(() -> AppHost.logTexts().stream().anyMatch(t -> t.contains(text)), 5000);
	}

	@Test
	public void luaPageCallsModulesHandlesEventsAndOwnsItsMm() throws Exception {
		AppHost.writeSource("app.js", "var app = sm('do_App'); app.on('loaded', function () {"
				+ " app.openPage({source: 'source://view/l.ui', scriptType: 'lua', data: 'd'}); });");
		AppHost.writeSource("view/l.ui", "{\"id\":\"root\",\"type\":\"do_ALayout\",\"x\":0,\"y\":0,\"width\":750,\"height\":1334}");
		// m starts as nil, the second value the assignment gets from a single result, so the first
		// go makes the module and the second releases it.
		AppHost.writeSource("view/l.lua", "local page, m = sm('do_Page')\n"
				+ "page.on('go', function(d)\n"
				+ "  if m then m.release() return end\n"
				+ "  m = mm('test_Thing')\n"
				+ "  print(d .. ' ' .. m.getType() .. ' ' .. page.getData(), 'lua')\n"
				+ "  sm('do_Alipay1').pay({orderStr = 'o'}, function(r) print('paid ' .. r.status, 'lua') end)\n"
				+ "end)");
		AppHost host = AppHost.launch(null);
		assertTrue(host.waitFor(() -> host.top() instanceof Test1Activity, 5000));
		List<DoMultitonModule> made = new ArrayList<>();
		// Registered after launch and before go is fired, so the page's mm call reaches this
		// group.
		DoServiceContainer.getMultitonModuleFactory().registGroup(type -> {
			DoMultitonModule m = "test_Thing".equals(type) ? new DoMultitonModule() : null;
			// Null results are recorded too, so made keeps one entry for each call to this group.
			made.add(m);
			return m;
		});
		DoIPage page = ((DoBaseActivity) host.top()).getPageModel();
		page.fireEvent("go", "go");
		// The text joins the event data, the module's type and the page data 'd'.
		assertTrue(logged(host, "go test_Thing d"));
		assertTrue(logged(host, "paid unpaid"));
		DoMultitonModule m = made.get(0);
		assertSame(m, page.getMultitonModule(m.getUniqueKey()));
		page.fireEvent("go", "again");
		// The release is seen through the module's event center becoming null, and the test waits
		// up to 5000 ms for it.
		assertTrue(host.waitFor(() -> m.getEventCenter() == null, 5000));
		assertNull(page.getMultitonModule(m.getUniqueKey()));
	}

	@Test
	public void luaAppScriptGetsLaunchAndLoadedAndABadArgumentIsALoggedLuaError() throws Exception {
		AppHost host = AppHost.launch(null);
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File config = new File(files, "lua.doproj");
		// scriptType ".lua" makes the app script app.lua; the file below goes into the luaapp
		// source folder.
		Files.writeString(config.toPath(), "{\"mainAppId\":\"main\",\"scriptType\":\".lua\",\"debug\":true,"
				+ "\"designerIp\":\"127.0.0.1\",\"designerPort\":\"8089\"}");
		File script = new File(files, "1.0.1/apps/luaapp/source/app.lua");
		script.getParentFile().mkdirs();
		Files.writeString(script.toPath(), "local app = sm('do_App')\n"
				+ "sm('do_Global').on('launch', function(d)\n"
				+ "  print('lua launch ' .. d.type, 'luaapp')\n"
				+ "  sm({}).getType()\n"
				+ "end)\n"
				+ "app.on('loaded', function() print('lua loaded ' .. app.getAddress(), 'luaapp') end)");
		DoServiceContainer.getGlobal().loadConfig(config.getPath());
		DoIApp app = DoServiceContainer.getGlobal().getAppByID("luaapp");
		DoServiceContainer.getGlobal().fireEvent("launch", new JSONObject("{\"type\":\"other\",\"data\":{}}"));
		assertTrue(logged(host, "lua launch other"));
		assertTrue(logged(host, "bad argument #1 (string expected, got table)"));
		app.fireEvent("loaded", null);
		// The address the script prints is the app's unique key.
		assertTrue(logged(host, "lua loaded " + ((DoModule) app).getUniqueKey()));
	}
}
