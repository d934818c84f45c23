/*
 * Hosts a CallHelper that looks up numbers of incoming calls. A start intent with the
 * "CallDetectService.startListener" extra sets keepAlive and either starts phone-state listening
 * as a sticky service, or stops the service when the preference is off or the device lacks
 * telephony. Other intents are processed once if they are ring intents and return
 * START_NOT_STICKY. When lookups finish, the helper reports the number still pending through
 * completeCall, which stops the service only if none remain and no listener start was seen.
 */
package it.seat.mobile.pg.callManager;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import it.evrelio.core.utils.Ln;

public class CallDetectService extends Service {

    private CallHelper callHelper;
    /**
     * Latest start id, used by every stopSelf call in this class.
     */
    private int startId;
    private boolean keepAlive;

    @Override
    public void onCreate() {
        super.onCreate();
        keepAlive = false;
        callHelper = new CallHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int response;

        this.startId = startId;

        if (intent!=null) {
            // keepAlive and the helper's state change under the service's own lock.
            synchronized (this){
                if(intent.hasExtra("CallDetectService.startListener")) {
                    keepAlive = true;
                    response = startListener(intent, flags);
                } else {
                    if(CallHelper.isCallRingIntent(intent)){
                        processCall(intent.getStringExtra("incoming_number"));
                    }
                    response = Service.START_NOT_STICKY;
                }
            }
        } else {
            // A null intent, as on the restart of a sticky service, is left to the base class.
            response = super.onStartCommand(intent, flags, startId);
        }
        return response;
    }

    private int startListener(Intent intent, int flags) {
        int response;

        boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences.getBoolean("pref_user_call", false) && hasTelephony) {

            callHelper.start();

            response = Service.START_STICKY;

            Ln.d("YOLANDA", "start service");

        } else {
            // Reached when the preference is off or the telephony feature is absent; the listener
            // is unregistered as well.
            stopSelf(startId);

            callHelper.stop();
            Ln.d("YOLANDA", "stop service");
            response = super.onStartCommand(intent, flags, startId);
        }

        return response;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf(startId);
        if (callHelper!=null) callHelper.stop();
        callHelper = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void processCall(String number){
        callHelper.processNumber(number);
    }

    /**
     * Example: a service started only by the receiver, with 0 active calls, stops. After any
     * startListener intent, keepAlive stays true for the life of this instance.
     */
    public void completeCall(int activeCalls) {
        if(activeCalls <= 0 && !keepAlive) {
            stopSelf(startId);
        }
    }
}
