package it.evrelio.mobile.core.service;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the data layer: emptiness, lenient parsing, dates, lists kept as text, formats.
 */
public final class Utils {

	/** Separates the items of a list kept as one text; JSON text never holds it. */
	private static final String LIST_SEPARATOR = "\u001e";
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String TIME_FORMAT = "HH:mm";
	/**
	 * Tried in this order. Parsing stops at the end of the pattern and ignores the rest, so a
	 * day-only pattern tried first would silently drop the time from a full timestamp.
	 */
	private static final String[] READ_FORMATS = {DATE_FORMAT, "yyyy-MM-dd", TIME_FORMAT};

	private Utils() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Null, blank text, and empty collections, maps and arrays are empty; any other object is not.
	 */
	public static boolean isEmpty(Object value) {
		if (value instanceof CharSequence)
			return isEmpty(value.toString());
		if (value instanceof Collection)
			return ((Collection<?>) value).isEmpty();
		if (value instanceof Map)
			return ((Map<?, ?>) value).isEmpty();
		if (value != null && value.getClass().isArray())
			return Array.getLength(value) == 0;
		return value == null;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/**
	 * Reads the flag forms true/false, 1/0, S/N and yes/no; null for anything else.
	 */
	public static Boolean parseBoolean(String value) {
		if (isEmpty(value))
			return null;
		// Lower-cased in the root locale, so the device language cannot change the letters (for
		// example Turkish dotless i).
		String v = value.trim().toLowerCase(Locale.ROOT);
		if (v.equals("true") || v.equals("1") || v.equals("s") || v.equals("yes"))
			return Boolean.TRUE;
		if (v.equals("false") || v.equals("0") || v.equals("n") || v.equals("no"))
			return Boolean.FALSE;
		return null;
	}

	public static String toFlag(Boolean value) {
		return value == null ? null : value ? "1" : "0";
	}

	public static Integer parseInt(String value) {
		try {
			// A null or unreadable value gives null instead of throwing, because the
			// NullPointerException from trim is caught as well. Surrounding blanks are allowed.
			return Integer.valueOf(value.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static Float parseFloat(String value) {
		try {
			// As parseInt: a null or unreadable value gives null.
			return Float.valueOf(value.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static ArrayList<String> split(String value) {
		ArrayList<String> list = new ArrayList<String>();
		// Limit -1 keeps trailing empty items, so join(split(s)) returns s. An empty text gives
		// one empty item, not an empty list.
		for (String item : value.split(LIST_SEPARATOR, -1))
			list.add(item);
		return list;
	}

	public static String join(ArrayList<String> list) {
		StringBuilder text = new StringBuilder();
		// An empty list joins to "", which split reads back as one empty item.
		for (int i = 0; i < list.size(); i++)
			text.append(i == 0 ? "" : LIST_SEPARATOR).append(list.get(i));
		return text.toString();
	}

	/**
	 * Writes a date in a sortable form that {@link #toDate(String)} reads back.
	 */
	public static String parseDate(Date date) {
		return parseDate(date, false);
	}

	public static String parseDate(Date date, boolean timeOnly) {
		// A new formatter on each call, because SimpleDateFormat is not safe to share between
		// threads.
		return new SimpleDateFormat(timeOnly ? TIME_FORMAT : DATE_FORMAT, Locale.ROOT).format(date);
	}

	/**
	 * Reads a date written by parseDate (a full date, a day, or a time of day); null if none fits.
	 */
	public static Date toDate(String value) {
		if (isEmpty(value))
			return null;
		for (String format : READ_FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ROOT);
			// Strict mode: out-of-range fields such as month 13 fail here and move on to the next
			// format.
			parser.setLenient(false);
			try {
				return parser.parse(value.trim());
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	public static boolean areSameDay(Date first, Date second) {
		// Both dates are read in the device's default time zone and calendar.
		Calendar a = Calendar.getInstance();
		a.setTime(first);
		Calendar b = Calendar.getInstance();
		b.setTime(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Whole minutes between two dates, whichever comes first.
	 */
	public static long getMinutesBetween(Date first, Date second) {
		// Division truncates: 119 seconds count as 1 minute.
		return Math.abs(second.getTime() - first.getTime()) / 60000L;
	}

	/**
	 * "850 m" below a kilometre, "1,2 km" up to ten, "12 km" beyond; "ND" when unknown.
	 */
	public static String formatDistance(Integer metres, Integer geolevel) {
		if (metres == null || metres < 0)
			return "ND";
		if (metres < 1000)
			return metres + " m";
		if (metres < 10000)
			return String.format(Locale.ITALY, "%.1f km", metres / 1000f);
		// Integer division drops the remainder: 12900 m shows as "12 km".
		return (metres / 1000) + " km";
	}

	/**
	 * "address, zip city (province)", leaving out the parts that are empty.
	 */
	public static String formatAddress(String address, String zip, String city, String province) {
		StringBuilder text = new StringBuilder(isEmpty(address) ? "" : address.trim());
		// The outer trim removes the zip's trailing space when there is no city.
		String place = ((isEmpty(zip) ? "" : zip.trim() + " ") + (isEmpty(city) ? "" : city.trim())).trim();
		if (place.length() > 0)
			text.append(text.length() > 0 ? ", " : "").append(place);
		if (isNotEmpty(province))
			text.append(text.length() > 0 ? " " : "").append("(").append(province.trim()).append(")");
		return text.toString();
	}
}
