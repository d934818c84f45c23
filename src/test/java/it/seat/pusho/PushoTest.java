/*
 * Checks both ends of push messaging under Robolectric. The first test takes the service intent
 * the application started, runs PushoRegistrationIntentService by hand, then reads the stub
 * server's device list over HTTP and picks the entry whose token matches the InstanceID token for
 * the sender. The second test delivers a message intent straight to PushoGcmListenerService and
 * inspects the one notification it must post.
 */
package it.seat.pusho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushoTest {

    @Test
    public void theAppStartRegistersThisDeviceWithThePushServer() throws Exception {
        // The stub server is started first because its devices endpoint is queried after
        // registration runs.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes and returns the oldest service intent the application
        // started, or null if there is none, so a missing start fails on the next line.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushoRegistrationIntentService.class.getName(), started.getComponent().getClassName());

        PushoRegistrationIntentService service = Robolectric.buildService(PushoRegistrationIntentService.class, started).create().get();
        // create() only builds the service, and onHandleIntent is called directly, so the
        // registration runs to completion on the test thread before the server is queried.
        service.onHandleIntent(started);

        // Same sender and scope as the registration, so this token can be matched against the
        // devices the server holds.
        String token = InstanceID.getInstance(app).getToken("pgmobile-sender", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        JsonObject device = null;
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:" + StubServer.port() + "/pusho/_devices").openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one string, which
            // must be a JSON array.
            JsonArray devices = new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonArray();
            // Every entry is scanned, so if several devices share the token, the last one is
            // checked.
            for (int i = 0; i < devices.size(); i++) {
                if (token.equals(devices.get(i).getAsJsonObject().get("token").getAsString())) device = devices.get(i).getAsJsonObject();
            }
        }
        // Still null here when no device carries the token.
        assertNotNull(device);
        assertEquals("pgmobile", device.get("appKey").getAsString());
        assertEquals("5.4.5", device.get("appVersion").getAsString());
        // The device's uuid must be the InstanceID id of this install.
        assertEquals(InstanceID.getInstance(app).getId(), device.get("uuid").getAsString());
    }

    @Test
    public void aPushMessageBecomesANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(app, PushoGcmListenerService.class)
                .putExtra("from", "pgmobile-sender")
                .putExtra("message", "Nuove offerte vicino a te")
                .putExtra("action", "paginegialle://listing?what=pizzeria");
        // startCommand(0, 1) delivers the intent through onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(PushoGcmListenerService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so a message must not post twice.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nuove offerte vicino a te", shadowOf(notification).getContentText());
        assertEquals(app.getString(com.lorrinor.paginegialle.dream.R.string.app_name), shadowOf(notification).getContentTitle());
        // getSavedIntent gives the intent the PendingIntent was built from, so its action and data
        // can be compared.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("paginegialle://listing?what=pizzeria"), open.getData());
        // FLAG_AUTO_CANCEL set means tapping the notification dismisses it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
