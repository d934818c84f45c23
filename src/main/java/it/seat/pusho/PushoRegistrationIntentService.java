/*
 * Runs the GCM registration flow on a background worker. onCreate copies the sender id and api key
 * from this service's manifest meta-data into DeviceStore. onHandleIntent then fetches a token,
 * registers the device with the pusho server when it differs from the stored one, and subscribes
 * the token to the fixed topics. The device is saved only after the server accepts it, so a failed
 * registration is tried again on the next run.
 */
package it.seat.pusho;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import it.seat.pusho.model.Device;
import it.seat.pusho.model.PushoClient;

import java.io.IOException;

public class PushoRegistrationIntentService extends IntentService {


    /**
     * Each entry is subscribed as "/topics/<name>" for every token obtained.
     */
    private static final String[] TOPICS = {"global"};

    /**
     * Created lazily by getClient and reused for the life of this service instance.
     */
    private PushoClient pushoClient;

    public PushoRegistrationIntentService() {
        super("PUSHO");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushoLog.d("PUSHO", "PushoRegistrationIntentService > onCreate");
        loadMetadata();
    }

    private void loadMetadata() {
        try {
            PackageManager pm = getPackageManager();
            ComponentName cn = new ComponentName(this, PushoRegistrationIntentService.class);
            ServiceInfo serviceInfo = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
            Bundle metaData = serviceInfo.metaData;
            // A missing meta-data bundle throws NullPointerException, which is rethrown as
            // RuntimeException so the service fails at creation.
            String gcmSenderId = metaData.getString("it.seat.pusho.app_id");
            String clientId = metaData.getString("it.seat.pusho.api_key");

            DeviceStore.storeAppKey(this, clientId );
            DeviceStore.storeAppId(this, gcmSenderId);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            throw new RuntimeException("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushoLog.d("PUSHO", "PushoRegistrationIntentService > onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushoLog.d("PUSHO", "PushoRegistrationIntentService > onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        PushoLog.d("PUSHO", "PushoRegistrationIntentService > onBind");
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // Reads the sender id that loadMetadata stored during onCreate, which runs before any
            // intent is handled.
            String gcmSenderId = DeviceStore.loadAppId(this);

            String token = instanceID.getToken(gcmSenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            PushoLog.d("PUSHO", "GCM Registration Token: " + token);

            Device curDevice = Device.create(this, token);
            // Holds the device saved by the last successful registration, or null if none was
            // saved; registration is redone when it is null or not equal to the current device.
            Device newDevice = DeviceStore.loadStoredDevice(this);
            boolean deviceRegistrationChanged = newDevice == null || !newDevice.equals(curDevice);
            if ( deviceRegistrationChanged ) {
                String clientId = DeviceStore.loadAppKey(this);
                if ( clientId!=null ) {
                    // A false result or an IOException leaves the stored device unchanged, so the
                    // next run sees a change and registers again; an IOException also skips the
                    // topic subscription below.
                    if (sendRegistrationToServer(clientId, curDevice))
                        DeviceStore.storDevice(this, curDevice);
                }
                else {
                    PushoLog.e("PUSHO", "AppKey not found!!!");
                }
            }

            subscribeTopics(token);

        } catch (Exception e) {
            PushoLog.w("PUSHO", "Failed to complete token refresh", e);
        }
    }

    private boolean sendRegistrationToServer(String clientId, Device device) throws IOException {

        // The server address comes from the pusho_server string resource, and clientId is the api
        // key that loadMetadata read from the meta-data.
        return getClient().register(getString(R.string.pusho_server), clientId, device);

    }

    private PushoClient getClient() {
        if ( pushoClient==null )
            pushoClient = new PushoClient();
        return pushoClient;
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }


}
