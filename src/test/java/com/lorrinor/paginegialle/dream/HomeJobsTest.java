/*
 * Robolectric end-to-end tests of the phone app that run against StubServer. Each test starts from
 * the same set-up: the server running, the tutorial config flag set, and a granted GPS position in
 * Rome. The tests open deep links through SplashActivity, tap views, pass activity results back by
 * hand and wait on visible texts via PhoneApp. Their assertions check screens, texts, routes and
 * started intents.
 */
package com.lorrinor.paginegialle.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.view.ACPositionTextView;
import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.model.Polyline;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.ProjectionConversion;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.lorrinor.paginegialle.dream.fragment.RecentFragment;
import com.lorrinor.paginegialle.dream.fragment.MapFragment;
import com.lorrinor.paginegialle.dream.fragment.RegisterFragment;

import stubserver.StubServer;
import it.seat.android.opengl.map.SeatMap;

/**
 * The qualifiers give a 360x640 dp xhdpi screen, so the layouts are those of a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

    @Before
    public void startServer() {
        StubServer.start();
        // The flag is set before any activity starts, for every test.
        it.evrelio.core.service.Config.getInstance().set("it.evrelio.mobile.apptutorialdone", true);
        // the device is in Rome, near the stand-in server's events there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.8992);
        location.setLongitude(12.4731);
        // The simulated location gets the current time as its timestamp.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Sends a VIEW intent with the URI to SplashActivity, the way a tapped link would, and returns
     * the activity that PhoneApp.follow reaches from it.
     */
    private static Activity link(String uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), SplashActivity.class);
        return PhoneApp.follow(PhoneApp.start(intent));
    }

    @Test
    public void deepLinksOpenSearchDetailLoginAndHomePages() throws Exception {
        Activity search = link("paginegialle://ricerca/farmacia/milano");
        assertTrue(search instanceof ListingOnMapActivity);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(search).contains("1. Farmacia Centrale Duomo"));
        // Milan's pharmacy search must show exactly one numbered row, with no row starting "2. ".
        assertFalse(PhoneApp.visibleTexts(search).stream().anyMatch(text -> text.startsWith("2. ")));
        Activity rome = link("paginegialle://ricerca/trasloco/roma");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(rome).contains("1. Traslochi Capitale"));
        // the quick route runs from the device to the result
        PhoneApp.waitFor(() -> MyLocation.getInstance().getLocation() != null);
        // Selects the result row first, so the quick route has a destination.
        PhoneApp.tapRow(((ListFragment) ((ListingOnMapActivity) rome).getSupportFragmentManager().findFragmentById(R.id.info_panel)).getListView(), "1. Traslochi Capitale");
        shadowOf(rome).clickMenuItem(R.id.quick_route);
        MapFragment map = (MapFragment) ((ListingOnMapActivity) rome).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        PhoneApp.waitFor(map::isRouting);
        // The route's points are read from MapFragment's private mRoute field by reflection.
        List<Utm> route = ((Polyline) ReflectionHelpers.getField(map, "mRoute")).getPoints();
        // The route must start at the device's Rome position and end at the result's coordinates,
        // each within 2 metres in UTM; only the easting is checked at the start and only the
        // northing at the end.
        assertEquals(ProjectionConversion.LLtoUTM(new LatLng(41.8992, 12.4731), SeatMap.EUROPE_UTM_ZONE).easting, route.get(0).easting, 2);
        assertEquals(ProjectionConversion.LLtoUTM(new LatLng(41.91, 12.54), SeatMap.EUROPE_UTM_ZONE).northing, route.get(route.size() - 1).northing, 2);

        // A web link to a listing id also opens ListingOnMapActivity, showing that listing's name.
        Activity detail = link("https://m.paginegialle.it/info/10003");
        assertTrue(detail instanceof ListingOnMapActivity);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(detail).contains("Idraulica Ferrero"));

        // The register link takes one more step through PhoneApp.follow before it reaches
        // LoginActivity, which must hold a RegisterFragment tagged with its canonical name.
        Activity register = PhoneApp.follow(link("paginegialle://registrati"));
        assertTrue(register instanceof LoginActivity);
        assertNotNull(((LoginActivity) register).getSupportFragmentManager()
                .findFragmentByTag(RegisterFragment.class.getCanonicalName()));

        Activity experience = link("paginegialle://deeplink/home/experience/x");
        assertTrue(experience instanceof HomeActivity);
        // The experience link opens the home on pager page 1.
        assertEquals(1, ((ViewPager) experience.findViewById(R.id.viewPager)).getCurrentItem());

        Activity home = link("paginegialle://deeplink/news");
        // 300 ms of main-looper time passes before the home is expected to have started
        // WebActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        WebActivity news = (WebActivity) PhoneApp.follow(home);
        WebView page = (WebView) news.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // The loaded URL is also the failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/novita?fromapp=pgmobile"));
    }

    @Test
    public void aQualifyingStartAsksForARatingAndDrawerItemsAndTheSignedOutHeaderOpenTheirScreens() throws Exception {
        // Counts of 11 opens and 5 searches are set before the application's onCreate runs again,
        // and the first launch must then show the rating dialog.
        it.evrelio.core.service.Config.getInstance().set("it.evrelio.mobile.opencount", 11);
        it.evrelio.core.service.Config.getInstance().set("it.evrelio.mobile.searchcount", 5);
        ((PagineGialle) RuntimeEnvironment.getApplication()).onCreate();
        Activity home = PhoneApp.launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(home.getString(R.string.write_review_pg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation);
        // The drawer item is triggered through its menu. After 300 ms, the started intent must
        // target DynamicContentActivity, whose screen shows "Recenti".
        drawer.getMenu().performIdentifierAction(R.id.recents, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent recents = shadowOf(home).getNextStartedActivity();
        assertEquals(DynamicContentActivity.class.getName(), recents.getComponent().getClassName());
        assertTrue(PhoneApp.visibleTexts(PhoneApp.start(recents)).contains("Recenti"));

        // For a signed-out user, the header image starts LoginActivity.
        drawer.getHeaderView(0).findViewById(R.id.user_image_notlogged).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEventOfTheListingOpensItsDetail() throws Exception {
        Activity home = experiencePage();
        PhoneApp.click(home, "EVENTI LOCALI");
        Activity events = PhoneApp.follow(home);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(events).contains("Mercatino di Natale"));
        ListView list = ((ListFragment) ((ListingOnMapActivity) events).getSupportFragmentManager().findFragmentById(R.id.info_panel)).getListView();
        PhoneApp.tapRow(list, "Mercatino di Natale");
        // Tapping the event row shows its description in the same activity.
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(events).contains("Bancarelle di dolci, giocattoli e presepi."));
    }

    @Test
    public void aTopEventTileOpensItsEventOnTheMap() throws Exception {
        Activity home = experiencePage();
        // the first event's tile is the grid's second, next to its category's, and shows the event's logo
        ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_exp_list)).getChildAt(0)).getChildAt(1);
        ImageView logo = (ImageView) ((ViewGroup) tile.getChildAt(0)).getChildAt(0);
        // The test waits for the tile's logo to load before it clicks the tile.
        PhoneApp.waitFor(() -> logo.getDrawable() != null);
        tile.performClick();
        ListingOnMapActivity event = (ListingOnMapActivity) PhoneApp.follow(home);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(event).contains("Bancarelle di dolci, giocattoli e presepi."));
        View map = ((MapFragment) event.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
        ArrayList<View> window = new ArrayList<>();
        PhoneApp.waitFor(() -> {
            // The map view must come to hold a view with the event's name, its info window; the
            // loop ends once one is found.
            map.findViewsWithText(window, "Mercatino di Natale", View.FIND_VIEWS_WITH_TEXT);
            return !window.isEmpty();
        });
    }

    @Test
    public void theWeatherCardOpensTheForecastAndADayItsDetail() throws Exception {
        Activity home = experiencePage();
        // Torino, chosen by its name
        PhoneApp.click(home, "Vicino a te");
        // peek leaves the pick intent queued, so PhoneApp.follow can still start it, and the same
        // intent can later be passed to receiveResult.
        Intent pick = shadowOf(home).peekNextStartedActivity();
        Activity where = PhoneApp.follow(home);
        ACPositionTextView input = (ACPositionTextView) where.findViewById(R.id.where_input);
        input.setText("Torino", true);
        // Half a second of main-looper time lets the field's typing pause elapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PhoneApp.waitFor(() -> input.getAdapter().getCount() > 0);
        // Picks the first suggestion.
        input.onItemClick(null, null, 0, 0);
        // Hands the place activity's result back to the home, as the system would.
        shadowOf(home).receiveResult(pick, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        // A temperature such as "21°C" or "-3°C" shows that the weather for the chosen place has
        // loaded.
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(home).stream().anyMatch(text -> text.matches("-?\\d+°C")));
        home.findViewById(R.id.forecast_card).performClick();
        Activity forecast = PhoneApp.follow(home);
        assertTrue(forecast instanceof ForecastListActivity);
        assertTrue(PhoneApp.visibleTexts(forecast).contains("Torino (TO)"));
        ListView days = (ListView) forecast.findViewById(R.id.list);
        // Row 1 is the day after today. Its detail must show that day's weekday, day number and
        // month in the default locale, plus "Pomeriggio".
        days.performItemClick(days.getChildAt(1), 1, days.getItemIdAtPosition(1));
        PhoneApp.idle();
        // Tomorrow is taken as now plus 24 hours.
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        assertTrue(PhoneApp.visibleTexts(forecast).containsAll(Arrays.asList(new SimpleDateFormat("EEEE").format(tomorrow),
                new SimpleDateFormat("dd").format(tomorrow), new SimpleDateFormat("MMMM").format(tomorrow), "Pomeriggio")));
    }

    @Test
    public void aSearchLinkWithoutAPlaceWaitsForTheFixAndSearchesAroundIt() throws Exception {
        // A link with only a what parameter goes through the home first, which then opens the
        // results around the device's position.
        Activity home = link("paginegialle://listing?what=pizzeria");
        assertTrue(home instanceof HomeActivity);
        Activity results = PhoneApp.follow(home);
        assertTrue(results instanceof ListingOnMapActivity);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(results).containsAll(Arrays.asList("Hai cercato Pizzeria vicino a te", "1. Pizzeria Trastevere")));
    }

    @Test
    public void aTypedPlaceBecomesTheHomeSearchPlaceAndThenARecentOne() throws Exception {
        Activity home = PhoneApp.launch();
        home.findViewById(R.id.select_where_btn).performClick();
        Intent pick = shadowOf(home).peekNextStartedActivity();
        Activity where = PhoneApp.start(shadowOf(home).getNextStartedActivity());
        ACPositionTextView input = (ACPositionTextView) where.findViewById(R.id.where_input);
        input.setText("Milano", true);
        // the field waits for a pause in the typing before it asks the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PhoneApp.waitFor(() -> input.getAdapter().getCount() > 0);
        input.onItemClick(null, null, 0, 0);
        // Picking a suggestion finishes the place activity with its result.
        assertTrue(where.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        PhoneApp.idle();
        assertTrue(PhoneApp.visibleTexts(home).contains("Milano (MI)"));

        // Recenti -> Località -> the place, on another home
        Activity other = PhoneApp.launch();
        // A newly launched home must not show the place typed on the first one.
        assertTrue(!PhoneApp.visibleTexts(other).contains("Milano (MI)"));
        Activity recents = PhoneApp.start(DynamicContentActivity.newInstance(other, RecentFragment.class));
        ((ViewPager) recents.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(recents).contains("Milano (MI)"));
        PhoneApp.click(recents, "Milano (MI)");
        Intent chosen = shadowOf(recents).getNextStartedActivity();
        // as the system does: the open home takes it as a new intent only when the intent keeps it
        if ((chosen.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            ((HomeActivity) other).onNewIntent(chosen);
        } else {
            other = PhoneApp.start(chosen);
        }
        PhoneApp.idle();
        assertTrue(PhoneApp.visibleTexts(other).contains("Milano (MI)"));
        // an address in one of two places named alike, searched in the chosen one
        home.findViewById(R.id.home_tab_address_search).performClick();
        ACPositionTextView address = (ACPositionTextView) home.findViewById(R.id.where_gps_address);
        address.setText("Via Roma", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The address field must offer exactly two suggestions, one for each place with that name.
        PhoneApp.waitFor(() -> address.getAdapter() != null && address.getAdapter().getCount() == 2);
        home.findViewById(R.id.search_address_button).performClick();
        PhoneApp.idle();
        ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // both rows read Samone: the one in Trentino
        int tn = "TN".equals(((Position) places.getItemAtPosition(0)).getProv()) ? 0 : 1;
        // Clicks the row found above, so the Trentino place is chosen whatever order the dialog
        // has.
        places.performItemClick(places.getChildAt(tn), tn, tn);
        // The second click searches with the place now chosen.
        home.findViewById(R.id.search_address_button).performClick();
        Activity results = PhoneApp.follow(home);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(results).contains("1. Falegnameria Valsugana"));
    }

    @Test
    public void theChosenAddressFillsTheAddressField() throws Exception {
        Activity home = PhoneApp.launch();
        home.findViewById(R.id.home_tab_address_search).performClick();
        ACPositionTextView input = (ACPositionTextView) home.findViewById(R.id.where_gps_address);
        input.setText("Viale Mon", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PhoneApp.waitFor(() -> input.getAdapter().getCount() > 0);
        // the suggestions that a focused field shows, the first picked from the keyboard
        input.showDropDown();
        PhoneApp.idle();
        // DPAD down selects the first suggestion, and performCompletion then writes it into the
        // field with its city and province.
        input.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        input.performCompletion();
        assertEquals("Viale Monza, Milano (MI)", input.getText().toString());
    }

    /**
     * Launches the home, waits until the app's position is Rome, then opens the experience page by
     * deep link and waits for both the events section and a temperature.
     */
    private static Activity experiencePage() throws Exception {
        // the app's position outlives a test: the page waits for the fix in Rome
        PhoneApp.launch();
        PhoneApp.waitFor(() -> MyLocation.getInstance().getPosition() != null && "Roma".equals(MyLocation.getInstance().getPosition().getCity()));
        Activity home = link("paginegialle://deeplink/home/experience/x");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(home).contains("EVENTI LOCALI")
                && PhoneApp.visibleTexts(home).stream().anyMatch(text -> text.matches("-?\\d+°C")));
        return home;
    }

}
