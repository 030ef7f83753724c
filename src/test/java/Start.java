/*
 * A launch script run as a JUnit test. It builds a MAIN intent from system properties, starts the
 * app through AppHost and waits. It then prints the activity stack from the top down and the
 * content view tree of the top activity.
 */
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.interfaces.DoIUIModuleView;

import frame.DoBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppHost;

/**
 * Starts the app the way Android does, with Robolectric as the host, and prints its log, the open
 * pages and the top page's view tree. Launch data: -Duri=... and -Dextras=key=value,key=value.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String uri = System.getProperty("uri", "");
		if (uri.length() > 0)
			intent.setData(Uri.parse(uri));
		// Each comma-separated pair splits at its first '=', so a value may contain '='. A pair
		// with no key or no '=' is skipped, as is the empty default.
		for (String pair : System.getProperty("extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
		}
		AppHost host = AppHost.launch(intent);
		// The -Dseconds property, default 4, sets how long the host runs before anything is
		// printed.
		host.idle(Long.getLong("seconds", 4) * 1000);
		System.out.println("== open pages");
		// Walks the page list backwards, so the last entry prints first.
		for (int i = host.pages.size() - 1; i >= 0; i--) {
			Activity page = host.pages.get(i).get();
			String id = page instanceof DoBaseActivity ? ((DoBaseActivity) page).getId() : "";
			System.out.println(page.getClass().getSimpleName() + " id=" + id);
		}
		System.out.println("== view tree of the top page");
		if (host.top() != null)
			print(host.top().getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	/**
	 * Prints one line per view, with depth shown by a two-space indent: class, module id,
	 * position, size, hidden flag and text.
	 */
	private static void print(View view, String indent) {
		String id = view instanceof DoIUIModuleView ? " id=" + ((DoIUIModuleView) view).getModel().getID() : "";
		String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + " at " + view.getLeft() + "," + view.getTop() + " size " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
