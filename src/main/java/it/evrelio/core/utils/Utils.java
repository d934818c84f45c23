package it.evrelio.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.util.ArraySet;

import it.evrelio.core.CoreApplication;

import java.util.HashSet;
import java.util.Set;

public class Utils {

	/**
	 * Permissions are granted at install time below Android M, so true is returned there.
	 */
	public static boolean selfPermissionGranted(Context context, String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Checks the app's own target SDK, not the given context's, to pick the check method.
			if (CoreApplication.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
				// targetSdkVersion >= Android M, we can
				// use Context#checkSelfPermission
				result = context.checkSelfPermission(permission)
						== PackageManager.PERMISSION_GRANTED;
			} else {
				// targetSdkVersion < Android M, we have to use PermissionChecker
				result = PermissionChecker.checkSelfPermission(context, permission)
						== PermissionChecker.PERMISSION_GRANTED;
			}
		}

		return result;
	}

	/**
	 * ArraySet from android.util exists only from Android M, so older versions fall back to
	 * HashSet.
	 */
	public static <K> Set<K> hashSet() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return new ArraySet<K>();
		} else {
			return new HashSet<K>();
		}
	}
}
