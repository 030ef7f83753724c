package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gartevia.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the activity manager's part for the app under Robolectric: every activity the app starts is
 * built from its intent and brought up, the one below is paused and stopped, a finished one is
 * destroyed and the one below resumed. Log lines go to standard output as they come.
 */
public final class AppHost {
	/**
	 * Activities in start order; the last is the top one.
	 */
	public final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

	private AppHost() {
	}

	/** The app's own file for source://name of the main app (the mapping copy wins over assets). */
	public static File sourceFile(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return new File(app.getFilesDir(), "1.0.1/apps/main/source/" + name);
	}

	/** Writes a source file of the main app into its mapping copy. */
	public static void writeSource(String name, String text) throws Exception {
		File file = sourceFile(name);
		// Names such as "view/index.js" need their folders made first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static AppHost launch(Intent intent) {
		AppHost host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the first activity is built, so the app sees it held from the start.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN);
		// Always MainActivity, whatever component the caller's intent named.
		intent.setClass(app, MainActivity.class);
		host.bringUp(Robolectric.buildActivity(MainActivity.class, intent));
		// Lets the activities started during launch come up before the test goes on.
		host.idle(300);
		return host;
	}

	private void bringUp(ActivityController<? extends Activity> controller) {
		// Same order as the platform: the one below pauses before the new one is created and stops
		// only after the new one is resumed. A finishing one is skipped; step() tears it down.
		if (!pages.isEmpty()) {
			ActivityController<? extends Activity> below = pages.get(pages.size() - 1);
			if (!below.get().isFinishing())
				below.pause();
		}
		pages.add(controller);
		controller.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
		if (pages.size() > 1) {
			ActivityController<? extends Activity> below = pages.get(pages.size() - 2);
			if (!below.get().isFinishing())
				below.stop();
		}
	}

	/** One round of the activity manager's work; true when something changed. */
	private boolean step() {
		boolean changed = false;
		Intent started;
		// Drains every intent started since the last round.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (started.getComponent() == null)
				continue; // a platform screen, such as the permission dialog
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
				bringUp(Robolectric.buildActivity(cls, started));
				changed = true;
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Walks top down so that remove(i) never shifts an index still to be visited.
		for (int i = pages.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = pages.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = i == pages.size() - 1;
				pages.remove(i);
				// Only the top one pauses here, and the one below resumes before the finished one
				// stops and is destroyed. A lower one was already paused when it was covered.
				if (wasTop) {
					controller.pause();
					if (!pages.isEmpty()) {
						ActivityController<? extends Activity> below = pages.get(pages.size() - 1);
						if (!below.get().isFinishing())
							below.restart().resume().windowFocusChanged(true);
					}
				}
				controller.stop().destroy();
				changed = true;
			}
		}
		return changed;
	}

	/** Runs the main looper and the activity manager for about ms milliseconds. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Starting or finishing activities posts more messages, and those can start more
			// activities. So the round repeats until nothing changes.
			shadowOf(Looper.getMainLooper()).idle();
			while (step())
				shadowOf(Looper.getMainLooper()).idle();
			// Real time must pass for work done off the main looper. The do-while idles at least
			// once, even for ms of 0.
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Idles until the condition holds or timeoutMs pass; returns the condition. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			idle(20);
		}
		return true;
	}

	/** The texts of the log entries the log engine wrote (debug mode). */
	public static List<String> logTexts() {
		List<String> texts = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DoLogEngine")) {
			try {
				// The "text" field of a JSON message, or "" if it has none. A message that is not
				// JSON is kept whole.
				texts.add(new org.json.JSONObject(item.msg).optString("text"));
			} catch (Exception e) {
				texts.add(item.msg);
			}
		}
		return texts;
	}

	public Activity top() {
		// null when no activity is up.
		return pages.isEmpty() ? null : pages.get(pages.size() - 1).get();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching cleared.
			Thread.currentThread().interrupt();
		}
	}
}
