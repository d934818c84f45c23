/*
 * Thin string helpers: isEmpty delegates to Utils.isEmpty, and capitalize upper-cases only the
 * first character.
 */
package it.evrelio.core.utils;

import it.evrelio.mobile.core.service.Utils;

import java.util.Locale;

public final class Strings {

	private Strings() {
	}

	public static boolean isEmpty(Object value) {
		return Utils.isEmpty(value);
	}

	/**
	 * Upper-cases the first letter: "torino" becomes "Torino".
	 */
	public static String capitalize(String value) {
		if (Utils.isEmpty(value))
			return value;
		// Uses the device's default locale, so in a Turkish locale "istanbul" becomes "İstanbul".
		return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
	}
}
