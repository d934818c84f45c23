package it.evrelio.core.utils;

import android.app.Application;
import android.util.Log;

/**
 * Writes to the Android log. Callers pass the tag first and the text after it
 * ({@code Ln.d("TAG", "text")}); a message alone is logged under the app's package name.
 */
public class LogImplDebug implements LogInterface {

	private final String tag;

	public LogImplDebug(Application application) {
		// Without an application the tag falls back to "evrelio".
		tag = application != null ? application.getPackageName() : "evrelio";
	}

	/**
	 * With no extra arguments, msg is the text under the package tag. With any, msg becomes the
	 * tag and the arguments are the text: d("TAG", "a", 1) logs "a 1" under "TAG".
	 */
	private int log(int priority, Object msg, Object... obs) {
		if (obs == null || obs.length == 0)
			return Log.println(priority, tag, String.valueOf(msg));
		StringBuilder text = new StringBuilder();
		for (Object o : obs)
			text.append(text.length() > 0 ? " " : "").append(o);
		return Log.println(priority, String.valueOf(msg), text.toString());
	}

	@Override
	public int v(Object msg, Object... obs) {
		return log(Log.VERBOSE, msg, obs);
	}

	@Override
	public int d(Object msg, Object... obs) {
		return log(Log.DEBUG, msg, obs);
	}

	@Override
	public int i(Object msg, Object... obs) {
		return log(Log.INFO, msg, obs);
	}

	@Override
	public int w(Object msg, Object... obs) {
		return log(Log.WARN, msg, obs);
	}

	@Override
	public int e(Throwable tr) {
		// String.valueOf turns a null message into "null".
		return Log.e(tag, String.valueOf(tr.getMessage()), tr);
	}

	@Override
	public int e(Object msg, Object... obs) {
		// A Throwable first argument keeps the package tag. The first extra argument becomes a
		// prefix, "ctx: message", and the rest are dropped.
		if (msg instanceof Throwable) {
			Throwable tr = (Throwable) msg;
			return Log.e(tag, (obs.length > 0 ? obs[0] + ": " : "") + tr.getMessage(), tr);
		}
		return log(Log.ERROR, msg, obs);
	}
}
