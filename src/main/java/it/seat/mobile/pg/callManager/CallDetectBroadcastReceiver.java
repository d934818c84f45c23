/*
 * Forwards ringing-phone broadcasts to CallDetectService, but only while the "pref_user_call"
 * preference is true (it defaults to false). The forwarded intent keeps the extras and uses
 * ACTION_PHONE_STATE_CHANGED as its action, so it passes the service's own isCallRingIntent check
 * again.
 */
package it.seat.mobile.pg.callManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/**
 * this broadcast receiver intercepts incoming calls
 * if enabled from settings
 *
 */
public class CallDetectBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_user_call", false)){
            if(CallHelper.isCallRingIntent(intent)) {
                Intent detect = new Intent(context, CallDetectService.class);
                detect.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                detect.putExtras(intent.getExtras());
                context.startService(detect);
            }
        }
    }
}
