/*
 * Tests pages opened, closed and exited from script: choosing a screen-size variant of the layout,
 * status bar modes, page data and results, closing by layer and by id, and exit. It also checks
 * key, lifecycle and global foreground or background events in script, and the native activity
 * listeners. Each test uses launch, which writes an app script that opens view/p.ui with the
 * caller's openPage fields, plus that page's layout and script, whose preamble defines page, app
 * and d, the page's data. Activities stack in host.pages with the launcher at index 0, and page
 * gets the native page model behind an activity.
 */
package frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import core.interfaces.*;

import cyrenor.module.do_Page.implement.do_Page_Model;

import frame.activity.*;

import java.lang.reflect.Proxy;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppHost;

/** Pages opened, closed and exited from script, their events, UI modules. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	/**
	 * Screen metrics used to name the size variant of a layout and to compute zoom from a 640 by
	 * 940 design.
	 */
	static DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();

	/** Launches an app whose app.js opens view/p.ui with the given openPage parameters. */
	static AppHost launch(String open, String ui, String js) throws Exception {
		// The open argument is spliced into the openPage object literal, so it must be a list of
		// valid fields.
		AppHost.writeSource("app.js", "var app=sm('do_App');app.on('loaded',function(){app.openPage({source:'source://view/p.ui'," + open + "});});");
		AppHost.writeSource("view/p.ui", ui);
		AppHost.writeSource("view/p.js", "var page=sm('do_Page'),app=sm('do_App'),d=page.getData();" + js);
		return AppHost.launch(null);
	}

	static void logged(AppHost host, String text) {
		// Needs a log line equal to text, not just one containing it, within 8 s.
		assertTrue(text, host.waitFor(() -> AppHost.logTexts().contains(text), 8000));
	}

	static do_Page_Model page(Activity a) {
		return (do_Page_Model) ((DoBaseActivity) a).getPageModel();
	}

	@Test
	public void openPageTakesVariantStatusBarModeAndData() throws Exception {
		String child = "{'id':'c','type':'do_ALayout','x':100,'y':0,'width':10,'height':10}";
		// The _<w>x<h> variant wins and sets the design size to the screen (zoom 1); the root is
		// made to fill the page even when the .ui gives it another width.
		AppHost.writeSource("view/p_" + dm.widthPixels + "x" + dm.heightPixels + ".ui",
				"{'id':'v','type':'do_ALayout','width':160,'height':160,'views':[" + child + "]}");
		// Each page prints its data and opens the next with show becoming hide and hide becoming
		// transparent. transparent maps to nothing, so the chain stops after three pages.
		AppHost host = launch("data:'show',statusBarState:'show',statusBarBgColor:'#FF0000'",
				"{'id':'plain','type':'do_ALayout','width':640,'height':940}",
				"page.on('loaded',function(){print('got '+d);ui('v').redraw();var n={show:'hide',hide:'transparent'}[d];"
						+ "if(n)app.openPage({source:'source://view/p.ui',data:n,statusBarState:n,statusBarFgColor:'black'});});");
		logged(host, "got show");
		logged(host, "got hide");
		logged(host, "got transparent");
		// The launcher (MainActivity, keepRootActivity) stays below the pages.
		assertTrue(host.waitFor(() -> host.pages.size() == 4, 5000));
		assertTrue(host.pages.get(0).get() instanceof com.gartevia.MainActivity);
		Activity show = host.pages.get(1).get(), hide = host.pages.get(2).get(), transparent = host.pages.get(3).get();
		// Each deeper page is hosted by the next numbered activity class.
		assertEquals(Test1Activity.class, show.getClass());
		assertEquals(Test2Activity.class, hide.getClass());
		assertEquals(Test3Activity.class, transparent.getClass());
		assertEquals("v", page(show).getRootView().getID());
		View root = (View) page(show).getRootView().getCurrentUIModuleView();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
		// Zoom is 1, so the child's x of 100 becomes a left margin of exactly 100 pixels.
		assertEquals(100, ((ViewGroup.MarginLayoutParams) ((ViewGroup) root).getChildAt(0).getLayoutParams()).leftMargin);
		// show: translucent bar with a coloured view over it; hide: full screen; transparent: drawn behind.
		assertTrue((show.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		ViewGroup decor = (ViewGroup) show.getWindow().getDecorView();
		// The coloured view is the decor view's last child.
		assertEquals(0xFFFF0000, ((ColorDrawable) decor.getChildAt(decor.getChildCount() - 1).getBackground()).getColor());
		assertFalse(page(show).isFullScreen());
		assertTrue((hide.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(page(hide).isFullScreen());
		int ui = transparent.getWindow().getDecorView().getSystemUiVisibility();
		// Exactly these two flags: layout behind the bar, plus a light status bar from the black
		// foreground.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, ui);
		assertEquals(0, transparent.getWindow().getStatusBarColor());
		assertTrue(page(transparent).isTransparent());
	}

	@Test
	public void closePagesByLayerAndIdThenExit() throws Exception {
		AppHost host = launch("id:'p1',data:'1'", "{'id':'r','type':'do_ALayout'}",
				"page.on('loaded',function(){if(d<4)app.openPage({source:'source://view/p.ui',id:'p'+(+d+1),data:''+(+d+1)});});"
						+ "page.on('result',function(r){print(d+' got '+r);});"
						+ "page.on('cmd',function(c){try{c.exit?app.exit():app.closePage(c);}catch(e){print('exit stopped');}});");
		// Pages p1 to p4 open while d is below 4, so with the launcher five activities are
		// stacked.
		assertTrue(host.waitFor(() -> host.pages.size() == 5, 8000));
		// layer 1 closes the top page, and its data reaches page 3's result event.
		page(host.top()).fireEvent("cmd", new JSONObject("{layer:1,data:'one'}"));
		logged(host, "3 got one");
		assertTrue(host.waitFor(() -> host.top() instanceof Test3Activity, 5000));
		// Closing by id p1 finishes the pages above p1 and hands "two" to p1, leaving launcher and
		// p1.
		page(host.top()).fireEvent("cmd", new JSONObject("{id:'p1',data:'two'}"));
		logged(host, "1 got two");
		assertTrue(host.waitFor(() -> host.pages.size() == 2, 5000));
		// An unknown id is logged and closes nothing, which the idle and size check confirm.
		page(host.top()).fireEvent("cmd", new JSONObject("{id:'zz'}"));
		assertTrue(host.waitFor(() -> AppHost.logTexts().stream().anyMatch(t -> t.contains("zz")), 5000));
		host.idle(300);
		assertEquals(2, host.pages.size());
		// exit finishes every page and keeps the root; System.exit is stopped here so the test JVM lives on.
		int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		// Everything is allowed except exit, which records its status and throws so that
		// System.exit returns into the script's catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			page(host.top()).fireEvent("cmd", new JSONObject("{exit:true}"));
			logged(host, "exit stopped");
		} finally {
			// Restored in finally so that the JVM-wide manager does not outlive this test.
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		// Exit finished p1 and left only the launcher.
		assertTrue(host.waitFor(() -> host.pages.size() == 1, 5000));
	}

	@Test
	public void pageAppAndListenerEvents() throws Exception {
		AppHost host = launch("data:''", "{'id':'r','type':'do_ALayout'}",
				"function p(n){return function(x){print(x&&x.keyCode?n+x.keyCode:n);};}"
						+ "['back','menu','keyDown','pause','resume'].forEach(function(n){page.on(n,p(n));});"
						+ "['foreground','background'].forEach(function(n){sm('do_Global').on(n,p(n));});page.on('loaded',p('ready'));");
		logged(host, "ready");
		DoBaseActivity a = (DoBaseActivity) host.top();
		List<String> calls = new ArrayList<>();
		// One proxy implements every listener interface and records each method name. equals is
		// answered by identity so that unregistering can match it, and boolean methods return
		// false so that the proxy never consumes an event.
		Object l = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DoActivityResultListener.class, DoBaseActivityListener.class,
				DoKeyCodeListener.class, DoNewIntentListener.class, DoRequestPermissionsResultListener.class, DoConfigurationChangedListener.class },
				(self, m, args) -> {
					if (m.getName().equals("equals"))
						return self == args[0];
					calls.add(m.getName());
					return m.getReturnType() == boolean.class ? false : null;
				});
		page(a).getPageView().registActivityListener((DoActivityListener) l);
		// The volume-up key code is 24, hence "keyDown24".
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		logged(host, "keyDown24");
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		logged(host, "back");
		logged(host, "menu");
		// Back is delivered to the script's handler and the page stays open.
		assertFalse(a.isFinishing());
		// Another app comes to the front (the app's process leaves the foreground) and goes away again.
		ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = android.os.Process.myPid();
		// Marking this process as cached makes the app count as in the background once the page
		// stops.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		ActivityController<?> c = host.pages.get(host.pages.size() - 1);
		c.pause().stop();
		logged(host, "pause");
		logged(host, "background");
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		c.restart().resume();
		logged(host, "foreground");
		// Two resume lines: one at launch and one after restart.
		assertTrue(host.waitFor(() -> Collections.frequency(AppHost.logTexts(), "resume") == 2, 5000));
		c.newIntent(new Intent("x"));
		a.onActivityResult(7, Activity.RESULT_OK, null);
		a.onRequestPermissionsResult(8, new String[0], new int[0]);
		a.onConfigurationChanged(new Configuration());
		page(a).getPageView().unregistActivityListener((DoActivityListener) l);
		// After unregistering, this result is not recorded, so the expected list ends at
		// configurationChanged.
		a.onActivityResult(9, Activity.RESULT_OK, null);
		// Three keyDown entries match the three key-down events dispatched; the two key-up events
		// add none.
		assertEquals(Arrays.asList("keyDown", "keyDown", "keyDown", "onPause", "onStop", "onRestart", "onResume", "onNewIntent",
				"onActivityResult", "onRequestPermissionsResult", "configurationChanged"), calls);
	}

	@Test
	public void uiModulesSetGetRedrawAndLayoutAdd() throws Exception {
		AppHost.writeSource("view/part.ui", "{'id':'pr','type':'do_ALayout','width':200,'height':100,'views':[{'id':'in','type':'do_ALayout','width':40}]}");
		AppHost host = launch("data:''", "{'id':'r','type':'do_ALayout','width':640,'height':940}",
				"page.on('loaded',function(){var r=ui('r');r.set({bgColor:'#00FF00',x:4});r.redraw();"
						+ "print('bg '+r.get({name:'bgColor'})+' '+JSON.stringify(r.get({names:['x','visible']})));"
						+ "var id=r.add({path:'source://view/part.ui',id:'p1',x:10,y:20});deviceone.ui(id+'.in').set({visible:false,width:50});"
						+ "print(id+' '+deviceone.ui('p1.in').get({name:'width'}));try{r.add({path:'source://view/no.ui'});}catch(e){print('bad path');}});");
		logged(host, "bg #00FF00 {\"x\":\"4\",\"visible\":\"true\"}");
		logged(host, "p1 50");
		logged(host, "bad path");
		// Zoom factors from the 640 by 940 design size to the screen, for example x 4 becomes
		// (int) (4 * zx) pixels.
		double zx = dm.widthPixels / 640.0, zy = dm.heightPixels / 940.0;
		ViewGroup root = (ViewGroup) page(host.top()).getRootView().getCurrentUIModuleView();
		assertEquals(0xFF00FF00, ((ColorDrawable) root.getBackground()).getColor());
		assertEquals((int) (4 * zx), ((ViewGroup.MarginLayoutParams) root.getLayoutParams()).leftMargin);
		// A single child shows that the add with a bad path added nothing.
		assertEquals(1, root.getChildCount());
		ViewGroup part = (ViewGroup) root.getChildAt(0);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) part.getLayoutParams();
		assertEquals((int) (10 * zx), lp.leftMargin);
		assertEquals((int) (20 * zy), lp.topMargin);
		assertEquals((int) (200 * zx), lp.width);
		View in = part.getChildAt(0);
		assertEquals(View.GONE, in.getVisibility());
		// The inner view's width of 50, set from script, is scaled by the same x zoom.
		assertEquals((int) (50 * zx), in.getLayoutParams().width);
	}
}
