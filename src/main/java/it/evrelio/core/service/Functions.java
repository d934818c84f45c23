/*
 * Gathers static helpers for the screens: a success check on a Response, the number at the end of
 * an SSO error code, device form checks, a phone-number lookup in the device contacts, and a
 * sizing step that makes a ListView as tall as its rows. No helper keeps state. The device checks
 * read the Configuration and PackageManager through CoreApplication.getContext(), while the
 * contact lookup uses the Context the caller passes.
 */
package it.evrelio.core.service;

import it.evrelio.core.CoreApplication;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helpers of the app's screens and tasks.
 */
public final class Functions {

	private Functions() {
	}

	/**
	 * A null response counts as not ok, so callers need no separate null check before using this.
	 */
	public static boolean isResponseNotOk(Response response) {
		return response == null || !response.isOk();
	}

	/**
	 * The number of an SSO error code such as "SSOE_12"; 0 when there is none.
	 */
	public static int handleSsoErrors(String ssoe) {
		if (Utils.isEmpty(ssoe))
			return 0;
		// The digits after the last underscore are parsed, so "SSOE_12" gives "12" and then 12.
		// With no underscore, lastIndexOf returns -1, so the whole string is parsed. A null from
		// Utils.parseInt yields 0.
		Integer id = Utils.parseInt(ssoe.substring(ssoe.lastIndexOf('_') + 1));
		return id != null ? id : 0;
	}

	public static boolean isLandscape() {
		return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet() {
		// Masking out the size bits and comparing them with LARGE counts both large and
		// extra-large screens as tablets.
		return (configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isWatch() {
		return CoreApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
	}

	private static Configuration configuration() {
		return CoreApplication.getContext().getResources().getConfiguration();
	}

	public static boolean contactExists(Context context, String number) {
		return getContactUri(context, number) != null;
	}

	/**
	 * The contact that has this phone number, or null.
	 */
	public static Uri getContactUri(Context context, String number) {
		// The number is URI-encoded so characters such as '+' or '#' survive as a path segment of
		// the PhoneLookup filter URI. Only the _ID column is requested.
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(lookup, new String[] {ContactsContract.PhoneLookup._ID}, null, null, null);
		if (cursor == null)
			return null;
		try {
			// Only the first matching row is used, and its id becomes a Contacts content URI. The
			// finally block closes the cursor on both the match and no-match paths.
			return cursor.moveToFirst() ? ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Makes a list as tall as all its rows, for a list inside a scrolling view.
	 */
	public static void getListViewSize(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row view is built for each position, because no recycled view is passed. Each
			// row is measured without limits, so it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1, and Math.max keeps an empty list at 0.
		// Example: 3 rows of 40 px with a 2 px divider give 120 + 2 * 2 = 124.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
