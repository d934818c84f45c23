/*
 * Robolectric tests run with CoreApplication against the StubServer: one checks that a GPS fix
 * reaches MyLocation's observers as a Position with a city, and the other checks that Config
 * writes through to SharedPreferences and that Config.refresh restores server settings while
 * keeping stored lists.
 */
package it.evrelio.core;

import static it.evrelio.core.Jobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.task.Mwrapper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CoreApplication.class)
public class CoreJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void locationFixReachesTheObserversAsAPlace() throws Exception {
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final List<Object> positions = new ArrayList<Object>();
		MyLocation myLocation = MyLocation.getInstance();
		myLocation.buildGoogleApiClient();
		myLocation.connect();
		// Idling the main looper lets the work that connect posts to the main thread run before a
		// fix arrives.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.util.Observer observer = (o, position) -> positions.add(position);
		myLocation.addObserver(observer);
		try {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(45.4642);
			fix.setLongitude(9.19);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			// await from Jobs polls until the observer has received something.
			await(() -> !positions.isEmpty());
			// Observers receive a Position with its city filled in, not the raw Location.
			assertEquals("Milano", ((Position) positions.get(0)).getCity());
			assertEquals(9.19f, myLocation.getPosition().getLongitude(), 0.01f);
		} finally {
			// MyLocation is a singleton, so the observer is removed and the client disconnected
			// even when an assertion fails, so they do not leak into later tests.
			myLocation.deleteObservers();
			myLocation.disconnect();
		}
	}

	@Test
	public void configKeepsValuesAndRefreshBringsTheDefaultsBack() {
		Config config = Config.getInstance();
		String url = config.getUrl(Mwrapper.getService());
		ArrayList<String> recents = new ArrayList<String>();
		recents.add("{\"city\":\"Roma\",\"lat\":41.9}");
		recents.add("pizzeria, Torino");
		config.set("http.mwrapper.prod.host", "altro.example").set("recents.wearsearch", recents);

		// The preference file and the key prefix show where set stores each value.
		assertEquals("altro.example", context.getSharedPreferences("it.evrelio.mobile.config", 0)
				.getString("it.evrelio.mobile.http.mwrapper.prod.host", null));
		assertEquals(recents, Config.getInstance().getStringList("recents.wearsearch"));

		// After refresh the service URL matches the one read before the host was changed, while
		// the recents list keeps both of its entries.
		Config.refresh();
		assertEquals(url, config.getUrl(Mwrapper.getService()));
		assertEquals(recents, config.getStringList("recents.wearsearch"));
		assertTrue(config.isProd());
	}
}
