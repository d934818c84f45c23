package it.evrelio.core.task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ServerUtils {

	private ServerUtils() {
	}

	/**
	 * The form of the dates that requests carry, such as fromwhen and towhen: "yyyyMMddHHmm".
	 */
	public static DateFormat getRequestDateFormat() {
		// A new instance on every call. Locale.ROOT keeps the digits the same whatever the device
		// locale.
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.ROOT);
	}
}
