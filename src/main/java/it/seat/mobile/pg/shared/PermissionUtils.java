/*
 * Static helpers for Android runtime permissions: one checks the results of a permission request,
 * one collects the permissions still missing, and one tests whether all given ones are held. A
 * status of 0 is PackageManager.PERMISSION_GRANTED, and any other value counts as denied.
 */
package it.seat.mobile.pg.shared;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class PermissionUtils {

    /**
     * Returns true only when there is at least one result and every result is granted, so an empty
     * array yields false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != 0) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends each permission not yet granted to the caller's permissionsNeeded list and returns
     * true if any of them should have a rationale shown first.
     */
    public static boolean needGrants(Activity activity, String[] PERMISSIONS, List<String> permissionsNeeded) {
        boolean needRational = false;

        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    needRational = true;
                }

                permissionsNeeded.add(permission);
            }
        }

        return needRational;
    }

    public static boolean hasPermissions(Context context, String[] PERMISSIONS) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }

        return true;
    }
}
