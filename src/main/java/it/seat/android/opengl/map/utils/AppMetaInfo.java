/*
 * Reads this app's own package info from the PackageManager: its version code, and lastUpdateTime
 * in milliseconds since the epoch. Each getter prints the stack trace and returns 0 when the
 * package cannot be found.
 */
package it.seat.android.opengl.map.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppMetaInfo {

	public static int getAppVersionCode(Context context){
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static long getAppTimeStamp(Context context){
		long timestamp = 0;
		try {
			timestamp = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

}
