/*
 * Turns each incoming GCM message into a system notification. The notification settings (app
 * label, notification id, icon and color) are resolved once in onCreate and reused for every
 * message. When the message carries an "action" value, tapping the notification opens it as a URI;
 * otherwise the tap launches the app's launcher activity. Every notification is posted under the
 * same id, so a newer message replaces the one still shown.
 */
package it.seat.pusho;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class PushoGcmListenerService extends GcmListenerService {


    /**
     * Set in onCreate before any message is handled; holds the values getNotifProperties read from
     * the package manager.
     */
    private NotifProperties notifProperties;

    @Override
    public void onCreate() {
        super.onCreate();
        notifProperties = getNotifProperties(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Either key may be absent, in which case getString returns null and a null action leads
        // to the launcher intent.
        String action = data.getString("action");
        String message = data.getString("message");

        PushoLog.d("PUSHO", String.format("action: %s, message: %s", action, message));

        sendNotification(this, notifProperties, action, message);

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    protected static void sendNotification(Context context, NotifProperties notifProperties, String uri, String message) {

        if ( notifProperties==null )
            PushoLog.e("PUSHO", "Error loading application info");

        Intent intent;
        // A non-empty uri becomes an ACTION_VIEW intent, so the system picks whichever activity
        // handles that URI.
        if (uri != null && !uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
        }
        else {
            // The launcher intent is marked MAIN and LAUNCHER so that a tap behaves like starting
            // the app from the home screen.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
        }
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; request code 0 is the same for
        // every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context).setContentTitle(notifProperties.applicationName)
                        .setColor(ContextCompat.getColor(context,notifProperties.colorRes))
                        .setSmallIcon(notifProperties.smallIconRes)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with a fixed id replaces any earlier notification that has the same id instead
        // of adding a new one.
        notificationManager.notify(notifProperties.id , notificationBuilder.build());
    }

    /**
     * Immutable set of values needed to build a notification, created only through create.
     */
    protected static class NotifProperties {
        public final int id;
        protected final String applicationName;
        protected final int smallIconRes;
        protected final int colorRes;

        private NotifProperties(int id, String applicationName, int colorRes, int smallIconRes) {
            this.id = id;
            this.applicationName = applicationName;
            this.smallIconRes = smallIconRes;
            this.colorRes = colorRes;
        }

        public static NotifProperties create(int id, String applicationName, int colorRes ,int smallIconRes) {
            return new NotifProperties(id, applicationName, colorRes,smallIconRes);
        }
    }

    /**
     * Reads the app label from the application info and the notification id from this service's
     * manifest meta-data key "it.seat.pusho.notification.id"; icon and color are always the
     * library's own resources. Failures are logged and the defaults kept: if the service has no
     * meta-data bundle, the label read first is kept while the id stays 0, because the
     * NullPointerException is thrown after the label is assigned.
     */
    public static NotifProperties getNotifProperties(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        ServiceInfo serviceInfo;

        String applicationName = "";
        int id = 0;
        int colorRes = R.color.pusho_notification_color;
        int smallIconRes = R.drawable.pusho_notification_icon;

        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            serviceInfo = pm.getServiceInfo(
                    new ComponentName(context, PushoGcmListenerService.class),
                        PackageManager.GET_META_DATA);

            applicationName = pm.getApplicationLabel(applicationInfo).toString();
            id = serviceInfo.metaData.getInt("it.seat.pusho.notification.id");
        } catch (PackageManager.NameNotFoundException e) {
            PushoLog.w("PushoGcmListenerService", "Failed to load meta-data, NameNotFound: " + e.getMessage(), e);
        } catch (NullPointerException e) {
            PushoLog.e("PushoGcmListenerService", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return NotifProperties.create(id, applicationName, colorRes, smallIconRes);
    }
}
