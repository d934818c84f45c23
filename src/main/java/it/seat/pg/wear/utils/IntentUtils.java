package it.seat.pg.wear.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;

import it.evrelio.core.utils.Utils;
import it.evrelio.mobile.core.model.Result;

import java.util.List;
import java.util.Locale;

public class IntentUtils {

    /**
     * Start a call intent
     *
     * @param phoneNumber The phone number to dial
     * @return true if the user intent resolve to a valid action, false otherwise
     */
    public static boolean startCallIntent(Context context, String phoneNumber) {
        boolean success = false;

        if (context != null) {
            Intent intent;
            // Without CALL_PHONE permission the dialer opens with the number filled in instead of
            // placing the call directly.
            if (Utils.selfPermissionGranted(context, Manifest.permission.CALL_PHONE)) {
                intent = new Intent(Intent.ACTION_CALL);
            } else {
                intent = new Intent(Intent.ACTION_DIAL);
            }
            // The number is not encoded; it is appended to the tel: scheme as given.
            intent.setData(Uri.parse("tel:" + phoneNumber));

            success = checkStartIntent(context, intent);
        }
        return success;
    }

    /**
     * Start navigation intent with given end point
     *
     * @param endPoint Navigation destination (latitude and longitude required)
     * @return true if the user intent resolve to a valid action, false otherwise
     */
    public static boolean startNavigator(Context context, Result endPoint) {
        boolean success = false;

        // endPoint must not be null. Both coordinates must be non-empty, otherwise nothing starts
        // and false is returned.
        if (it.evrelio.mobile.core.service.Utils.isNotEmpty(endPoint.getLatitude()) &&
                it.evrelio.mobile.core.service.Utils.isNotEmpty(endPoint.getLongitude())) {
            // Locale.US keeps the decimal separator a dot, so a comma locale cannot break the
            // coordinate pair.
            Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f",
                    endPoint.getLatitude(), endPoint.getLongitude()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            success = checkStartIntent(context, mapIntent);
        }
        return success;
    }

    /**
     * Verify that the intent will resolve to an activity
     *
     * @return true if start a valid activity, false otherwise
     */
    public static boolean checkStartIntent(Context context, Intent intent) {
        boolean success = false;

        if (intent != null) {
            PackageManager packageManager = context.getPackageManager();
            // Checking for a matching activity before starting it avoids the exception
            // startActivity throws when nothing handles the intent.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            if (activities.size() > 0) {
                context.startActivity(intent);
                success = true;
            }
        }
        return success;
    }

    public static void startErrorScreen(Activity activity, String errorMessage) {
        Intent intent = new Intent(activity, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, errorMessage);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.FAILURE_ANIMATION);
        activity.startActivity(intent);
    }

    public static void startSpeechRecognizer(Activity activity, String hint) {
        Intent speechRecognizerIntent =
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint);
        // Request code 18 must match the code the calling activity checks in onActivityResult to
        // read the recognized text.
        activity.startActivityForResult(speechRecognizerIntent, 18);
    }
}
