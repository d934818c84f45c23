package it.seat.pusho;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the push library: registers this device for push messages in the background.
 */
public class Pusho {

    /**
     * Starts the registration service, which gets the push token, sends the device to the push
     * server when it changed and subscribes to the topics.
     */
    public static void start(Context context) {
        // Returns at once; the registration work runs later in PushoRegistrationIntentService.
        context.startService(new Intent(context, PushoRegistrationIntentService.class));
    }
}
