package it.seat.pusho;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushoInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * Called if InstanceID token is updated; restarts the registration service.
     */
    @Override
    public void onTokenRefresh() {


        PushoLog.d("PUSHO", "onTokenRefresh");

        Intent intent = new Intent(this, PushoRegistrationIntentService.class);
        startService(intent);

    }



}
