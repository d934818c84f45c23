/*
 * Uses the stub server so the geo-advertising client reports the zone around a fixed point in
 * Turin. It then checks that AdBubblePresenter loads exactly one ad for a response and that
 * location, and that the load comes later rather than inside the calls that trigger it. The @After
 * hook clears MyLocation's singleton so the next test starts without this one's location and
 * observers.
 */
package it.seat.mobile.pg.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import it.evrelio.core.service.MyLocation;
import it.evrelio.mobile.core.model.Response;
import it.seat.geoadv.client.GeoAdvContract;
import it.seat.geoadv.client.GeoAdvFactory;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdBubblePresenterTest {

    /**
     * This polls until the list holds an element or 10 s pass, running the main looper each round.
     * On timeout it returns quietly, and the assertion that follows fails instead.
     */
    private static void waitFor(List<?> list) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; list.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theAdWaitsForTheZonesAroundTheUser() throws Exception {
        StubServer.start();
        Location here = new Location("gps");
        here.setLatitude(45.0705);
        here.setLongitude(7.6868);

        final List<String> zones = new ArrayList<>();
        GeoAdvFactory.createApiClient(RuntimeEnvironment.getApplication()).request(here, new GeoAdvContract.Callback() {
            @Override
            public void onComplete(String selectedObject) {
                zones.add(selectedObject);
            }
        });
        waitFor(zones);
        assertEquals("Torino Centro", zones.get(0));

        final List<Object> placed = new ArrayList<>();
        // The observer records every position MyLocation reports, so the test can wait until the
        // location has been passed on.
        java.util.Observer observer = (o, position) -> placed.add(position);
        MyLocation.getInstance().addObserver(observer);
        final List<PublisherAdRequest> loaded = new ArrayList<>();
        AdBubblePresenter presenter = new AdBubblePresenter();
        presenter.onViewAttached(new AdContract.AdBubbleView() {
            @Override
            public void loadAd(PublisherAdRequest request) {
                loaded.add(request);
            }
        });
        MyLocation.getInstance().onLocationChanged(here);
        presenter.setResponse(new Response());
        // This check runs right after setResponse, so any load must arrive later through the
        // looper.
        assertEquals("not before the zones are known", 0, loaded.size());
        waitFor(loaded);
        // After the first load, another 200 ms and a looper pass give a second load the chance to
        // appear; the count must still be one.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        waitFor(placed);
        MyLocation.getInstance().deleteObserver(observer);
    }

    /** The fix and place of this test are not left to the next one. */
    @After
    public void forgetTheLocation() throws Exception {
        // This sets the private static field to null by reflection.
        Field singleton = MyLocation.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
