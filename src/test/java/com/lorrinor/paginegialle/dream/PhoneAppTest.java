/*
 * Drives the phone app the way a user would, through the PhoneApp helpers, with the StubServer
 * started before each test. The first test goes from the tutorial on first start to the home
 * screen, then launches again. The second test types a search, follows the app to the results
 * activity, and waits on the main looper until the server's answer fills the listing. Waits poll
 * in real time because the server and the map work on their own threads.
 */
package com.lorrinor.paginegialle.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.lorrinor.paginegialle.dream.fragment.HomePagerFragment;
import com.lorrinor.paginegialle.dream.fragment.ListingFragment;
import com.lorrinor.paginegialle.dream.fragment.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import it.evrelio.core.service.MyLocation;
import it.evrelio.mobile.core.model.FullResult;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAppTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @Test
    public void firstStartShowsTheTutorialAndLaterStartsTheHomeWithDrawerAndSearchPage() throws Exception {
        Activity first = PhoneApp.launch();
        assertTrue(first instanceof TutorialActivity);
        TutorialActivity tutorial = (TutorialActivity) first;
        // PhoneApp.click only finds text on views that are shown and inside the visible rect, so
        // the pager jumps to its last page first (false means no smooth scroll), and idle lets the
        // layout settle.
        tutorial.getViewPager().setCurrentItem(tutorial.getViewPager().getAdapter().getCount() - 1, false);
        PhoneApp.idle();
        PhoneApp.click(tutorial, tutorial.getString(R.string.tut_btn_continue));
        // follow polls for up to ten seconds of real time until the tutorial starts its next
        // activity, then starts that activity the way the system would.
        assertTrue(PhoneApp.follow(first) instanceof HomeActivity);

        // This second launch in the same test must skip the tutorial, so finishing the tutorial
        // has to be remembered across launches.
        Activity later = PhoneApp.launch();
        assertTrue(later instanceof HomeActivity);
        NavigationView drawer = (NavigationView) later.findViewById(R.id.navigation);
        assertEquals(later.getString(R.string.drawer_recents), drawer.getMenu().findItem(R.id.recents).getTitle().toString());
        Fragment home = ((HomeActivity) later).getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(home instanceof HomePagerFragment);
        assertTrue(later.findViewById(R.id.what).isShown());
        assertTrue(later.findViewById(R.id.search_button).isShown());
    }

    @Test
    public void aSearchTypedOnTheHomePageOpensTheBusinessesThatTheServerFoundOnTheMap() throws Exception {
        // The fully qualified name is needed because the Config imported here is Robolectric's
        // annotation; setting the flag makes the launch go straight to the home screen.
        it.evrelio.core.service.Config.getInstance().set("it.evrelio.mobile.apptutorialdone", true);
        placeDeviceAt(41.8902, 12.4922);
        Activity home = PhoneApp.launch();
        // The simulated fix reaches MyLocation asynchronously, so the search must not start before
        // a position exists.
        PhoneApp.waitFor(() -> MyLocation.getInstance().getPosition() != null);

        ((TextView) home.findViewById(R.id.what)).setText("pizzeria");
        // performClick is called directly because the button is found by id rather than by a text
        // on the screen.
        home.findViewById(R.id.search_button).performClick();
        Activity results = PhoneApp.follow(home);

        assertTrue(results instanceof ListingOnMapActivity);
        assertTrue(((ListingOnMapActivity) results).getSupportFragmentManager().findFragmentById(R.id.map_fragment) instanceof MapFragment);
        final ListingFragment listing = (ListingFragment) ((ListingOnMapActivity) results).getSupportFragmentManager().findFragmentById(R.id.info_panel);
        // The adapter is set only after the server answers, so the test polls until it exists and
        // holds at least one row.
        PhoneApp.waitFor(() -> listing.getListAdapter() != null && !listing.getListAdapter().isEmpty());
        List<String> names = new ArrayList<>();
        ListAdapter rows = listing.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The adapter can hold rows that are not FullResult, so only those rows are read for
            // names.
            if (rows.getItem(i) instanceof FullResult) {
                names.add(((FullResult) rows.getItem(i)).getName());
            }
        }
        // The list of names is the failure message, so a failed run shows what the server
        // returned.
        assertTrue(names.toString(), names.contains("Pizzeria Trastevere"));
        // On screen each row carries its number before the name, starting at 1.
        assertTrue(PhoneApp.visibleTexts(results).contains("1. Pizzeria Trastevere"));
    }

    /** The device's position, as its location provider reports it. */
    private static void placeDeviceAt(double lat, double lon) {
        // Permissions and an enabled GPS provider are set up before the fix is pushed, so the app
        // can read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The shadow manager hands the fix to the listeners registered for the GPS provider.
        shadowOf(manager).simulateLocation(location);
    }
}
