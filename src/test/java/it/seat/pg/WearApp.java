/*
 * Test support for the watch app. start() registers both sides with the wearable link, resets
 * leftover singleton state and grants fine location. fix() feeds a GPS location, and waitFor()
 * pumps the main looper while running each Phone2WearSyncService start by hand and counting the
 * phone's searches. nextStarted() and texts() read which activities were started and what text a
 * view tree shows. phoneRequests is reset only by start().
 */
package it.seat.pg;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.WearableLink;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import it.evrelio.core.service.Config;
import it.evrelio.core.service.OkHTTPConnectionFactory;
import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.shared.ParcelableMessageEvent;
import it.seat.mobile.pg.wear.Phone2WearSyncService;
import it.seat.mobile.pg.wear.PhoneWearableListenerService;
import it.seat.pg.wear.connectivity.service.WatchWearableListenerService;
import it.seat.pg.wear.location.model.WearLocationManager;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The watch app as a test runs it: paired with the phone's side over the stand-in link, the stand-in server up. */
final class WearApp {
    /** searches that the phone answered for the watch since start() */
    static int phoneRequests;

    private WearApp() {
    }

    /**
     * This starts the stub server and registers the watch and phone sides with the link. It clears
     * SettingsManager's instance and the last location cached by WearLocationManager, then zeroes
     * the search count.
     */
    static Application start() {
        StubServer.start();
        WearableLink.register(WearableLink.WATCH, PgWearApplication.class, WatchWearableListenerService.class);
        WearableLink.register(WearableLink.PHONE, PhoneWearableListenerService.class, Phone2WearSyncService.class);
        // singletons of the process outlive the application of an earlier test
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        // WearLocationManager keeps its instance; only its cached last location is cleared.
        ReflectionHelpers.setField(WearLocationManager.getInstance(), "mLastLocation", null);
        phoneRequests = 0;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /**
     * This builds a GPS fix stamped with the current time and pushes it through Robolectric's
     * location manager shadow.
     */
    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper a frame at a time, and the phone's services that the link starts, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each round idles the looper by 16 ms, about one frame, then drains every started
        // service, then tests the condition. The 10 ms sleep in the loop update runs between
        // rounds, and after 15 s the test fails.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                // Only the phone sync service is run by hand; any other started service is taken
                // off the queue and ignored.
                if (Phone2WearSyncService.class.getName().equals(service.getComponent().getClassName())) {
                    ParcelableMessageEvent request = service.getParcelableExtra("http_message_event");
                    // This counts starts whose message path holds /searchpg?; a start without the
                    // extra counts nothing.
                    phoneRequests += request != null && request.getPath().contains("/searchpg?") ? 1 : 0;
                    // the phone's own settings: its requests go out directly (here both apps share one Config)
                    Config.getInstance().set("http.factory", OkHTTPConnectionFactory.class.getName());
                    // The service is created and given its start command on this thread, so it
                    // runs before the condition is checked.
                    Robolectric.buildService(Phone2WearSyncService.class, service).create().startCommand(0, 1);
                }
            }
            if (condition.call())
                return;
        }
        fail("timed out");
    }

    /**
     * This takes started activities off the queue until one targets the given class. Intents
     * before the match are consumed and lost, and null means none matched.
     */
    static Intent nextStarted(Activity activity, Class<? extends Activity> target) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName()))
                return intent;
        return null;
    }

    /**
     * This collects the non-empty texts of visible TextViews depth first in child order; a hidden
     * group hides all of its children.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
