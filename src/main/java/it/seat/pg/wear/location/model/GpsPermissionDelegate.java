/*
 * Runs the runtime location-permission flow for an activity and starts or stops location updates
 * to follow its lifecycle. It expects create, resume and pause from the matching activity
 * callbacks, and onRequestPermissionResult from the activity's permission result. create either
 * shows the rationale dialog or requests the missing permissions. Until a permission result
 * arrives, resume does nothing while permission is missing. After that, resume connects if
 * permission was granted, or rechecks without asking, which ends in a dialog. Both dialogs can
 * finish the activity, so refusing the permission closes the screen.
 */
package it.seat.pg.wear.location.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import it.seat.mobile.pg.shared.PermissionUtils;
import it.seat.mobile.pg.shared.R;

import java.util.ArrayList;
import java.util.List;

public class GpsPermissionDelegate {
    /**
     * Stops a second rationale dialog from stacking on an open one. It is cleared when that dialog
     * is dismissed.
     */
    private boolean mIsRationalShown = false;

    private boolean mHasPermission = false;
    /**
     * Stays true from construction until the first permission result, so resume does not re-prompt
     * while the system request is pending.
     */
    private boolean mIsCheckingPermission = true;

    public void create(Activity activity) {
        checkPermissions(activity, true);
    }

    public void resume(Activity activity) {
        if(mHasPermission) {
            // ask location manager to start receiving update
            WearLocationManager.getInstance().connect(activity);
        }
        else if(!mIsCheckingPermission) {
            // Rechecks without requesting again. A missing permission leads to the rationale
            // dialog or, failing that, the denied dialog that closes the activity.
            checkPermissions(activity, false);
        }
    }

    public void pause(Activity activity) {
        WearLocationManager.getInstance().disconnect();
    }

    private void checkPermissions(Activity activity, boolean askPermission) {
        checkPermissions(activity, askPermission, false);
    }

    private void checkPermissions(Activity activity, boolean askPermission, boolean skipRational) {
        List<String> permissionsNeeded = new ArrayList<>();

        // needGrants fills permissionsNeeded with the missing permissions and reports whether a
        // rationale should be shown. An empty list means every permission is granted.
        boolean shouldShowRational = PermissionUtils.needGrants(activity,
                WearLocationManager.PERMISSIONS, permissionsNeeded);
        if (permissionsNeeded.size() > 0) {
            mHasPermission = false;
            // skipRational is true only on the recheck after the rationale dialog, so that path
            // goes straight to the system request instead of looping back to the dialog.
            if(shouldShowRational && !skipRational) {
                onPermissionRationalNeeded(activity, permissionsNeeded);
            } else if(askPermission) {
                // Request code 66 must match the case in onRequestPermissionResult, otherwise the
                // result is ignored there.
                ActivityCompat.requestPermissions(activity,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        66);
            } else {
                onPermissionDenied(activity);
            }
        }
        else {
            mHasPermission = true;
        }
    }

    public void onPermissionRationalNeeded(final Activity activity, List<String> permissionsNeeded) {
        if(!mIsRationalShown) {
            mIsRationalShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog dialog = builder
                    .setMessage(R.string.pg_location_permission_dialog_msg)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Finishing here makes the dismiss listener skip its recheck, because
                            // the activity is already finishing by then.
                            activity.finish();
                        }
                    })
                    .setPositiveButton(R.string.pg_location_permission_dialog_btn, null).create();
            // Every dismissal ends here, including the positive button, which has no click
            // handler. Unless cancel finished the activity, this requests the permissions with the
            // rationale skipped.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mIsRationalShown = false;
                    if(!activity.isFinishing()) {
                        checkPermissions(activity, true, true);
                    }
                }
            });
            dialog.show();
        }
    }

    public void onPermissionDenied(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder
                .setMessage(R.string.pg_location_permission_dialog_msg)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing this dialog in any way closes the activity.
                activity.finish();
            }
        });
        dialog.show();
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 66: {
                mIsCheckingPermission = false;
                // Only this callback turns mIsCheckingPermission off, which lets resume connect or
                // recheck.
                mHasPermission = PermissionUtils.verifyPermissions(grantResults);
            }
            break;
            default:
        }
    }

    public boolean hasPermissions() {
        return mHasPermission;
    }
}
