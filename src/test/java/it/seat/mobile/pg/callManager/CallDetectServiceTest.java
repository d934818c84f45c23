/*
 * Simulates an incoming call with call detection turned on in preferences. A ringing broadcast
 * makes the receiver start CallDetectService, which looks the number up on the stub server. The
 * service then posts a notification with the business name, records the name in Config and stops
 * itself. The notification's content intent carries a Request whose id parameter names the
 * listing.
 */
package it.seat.mobile.pg.callManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import it.evrelio.core.service.Config;
import it.evrelio.mobile.core.model.Request;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallDetectServiceTest {

    @Test
    public void aRingingNumberIsLookedUpAndTheBusinessNotified() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the receiver sees the setting as soon as it runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_user_call", true).commit();
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+390118123456");

        // Clearing earlier starts makes getNextStartedService below return the service this
        // broadcast starts.
        shadowOf(app).clearStartedServices();
        new CallDetectBroadcastReceiver().onReceive(app, ringing);
        Intent detect = shadowOf(app).getNextStartedService();
        // The service is built from the receiver's own intent and started with start id 1.
        ServiceController<CallDetectService> service = Robolectric.buildService(CallDetectService.class, detect).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test polls for up to 10 s, running the main looper between checks, because the
        // lookup finishes on another thread.
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the service stops once the lookup is done", shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pizzeria Da Gino", shadowOf(notification).getContentText());
        // getSavedIntent reads the Intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("10001", ((Request) open.getSerializableExtra("ListingOnMapActivity.request")).getParam("id"));
        assertTrue(Config.getInstance().get(".detected.calls").contains("Pizzeria Da Gino"));
    }
}
