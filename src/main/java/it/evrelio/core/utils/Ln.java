/*
 * Static logging facade that forwards every call to a single LogInterface instance. init installs
 * LogImplDebug only when none is set, so later calls keep the first instance. Each log method
 * dereferences logImpl, so init must run before any logging.
 */
package it.evrelio.core.utils;

import android.app.Application;

public class Ln {

	protected static LogInterface logImpl;

	public static void init(Application appContext) {
		if (logImpl == null) {	
			logImpl = new LogImplDebug(appContext);
		}
	}

	public static int v(Object msg, Object... obs) {
		return logImpl.v(msg, obs);
	}

	public static int d(Object msg, Object... obs) {
		return logImpl.d(msg, obs);
	}

	public static int i(Object msg, Object... obs) {
		return logImpl.i(msg, obs);
	}

	public static int w(Object msg, Object... obs) {
		return logImpl.w(msg, obs);
	}

	public static int e(Throwable tr) {
		return logImpl.e(tr);
	}

	public static int e(Object msg, Object... obs) {
		return logImpl.e(msg, obs);
	}

	/**
	 * Maps android.util.Log priority constants to their names and returns UNKNOWN for any other
	 * value.
	 */
	public static String logLevelToString(int level) {
		switch (level) {
			case android.util.Log.ASSERT:
				return "ASSERT";
			case android.util.Log.DEBUG:
				return "DEBUG";
			case android.util.Log.ERROR:
				return "ERROR";
			case android.util.Log.INFO:
				return "INFO";
			case android.util.Log.VERBOSE:
				return "VERBOSE";
			case android.util.Log.WARN:
				return "WARN";
			default:
				return "UNKNOWN";
		}
	}
}
