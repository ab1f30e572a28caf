package com.belrevo.sdk.msr;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the stripe reader classes: every line goes to logcat and, while a log file is open and
 * verbose logging is on, to that file as well.
 */
public class SDKLog {

	private static File logFile;
	private static boolean verbose;

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		write("I", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		write("E", tag, msg);
	}

	/** Opens (or goes on with) the file dir/prefix + date + ".log". */
	public static synchronized void open(File dir, String prefix) {
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		logFile = new File(dir, prefix + day + ".log");
	}

	public static synchronized void close() {
		logFile = null;
	}

	public static void setEnableVerbose(boolean enable) {
		verbose = enable;
	}

	/** Deletes the log files with that prefix in dir; returns how many went. */
	public static int deleteLogs(File dir, String prefix) {
		int count = 0;
		File[] files = dir.listFiles();
		if (files == null) return 0;
		for (File f : files) {
			if (f.getName().startsWith(prefix) && f.delete()) count++;
		}
		return count;
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (logFile == null || !verbose) return;
		try (FileWriter w = new FileWriter(logFile, true)) {
			w.write(new Date() + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e(tag, "log file: " + e);
		}
	}
}
