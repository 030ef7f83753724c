package com.gartevia;

import android.app.Application;

import core.interfaces.DoIAppDelegate;
import core.interfaces.DoIApplication;

import cyrenor.module.do_Alipay1.app.do_Alipay1_App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's Application. It runs the module app delegates' onCreate and writes every uncaught
 * exception (any thread) to the crash log file MainActivity sets, before the previous handler runs.
 */
public class DoApplication extends Application implements DoIApplication {

	private volatile String crashLogFile;

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A handler of an earlier DoApplication (a new Application per test run) is replaced, not
		// chained, so each crash is written once.
		if (current instanceof CrashHandler) {
			current = ((CrashHandler) current).previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));

		DoIAppDelegate[] delegates = { do_Alipay1_App.getInstance() };
		for (DoIAppDelegate delegate : delegates) {
			try {
				delegate.onCreate(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the path; later uncaught exceptions are appended to that file.
	 */
	@Override
	public void setCrashLogFile(String path) {
		this.crashLogFile = path;
	}

	private synchronized void writeCrash(Thread thread, Throwable ex) {
		String path = crashLogFile;
		if (path == null || path.length() == 0)
			return;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
			try {
				out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
				out.println("thread: " + thread.getName() + " (" + thread.getId() + ")");
				ex.printStackTrace(out);
				out.println();
			} finally {
				out.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private final class CrashHandler implements Thread.UncaughtExceptionHandler {
		final Thread.UncaughtExceptionHandler previous;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			writeCrash(thread, ex);
			if (previous != null)
				previous.uncaughtException(thread, ex);
		}
	}
}
