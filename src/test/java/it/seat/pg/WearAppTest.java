/*
 * Robolectric tests that drive the wear app's screens as a user would: the home category list,
 * category, typed and spoken searches, the results grid, and handing a search to the phone. setUp
 * starts the application, home() builds the home screen and keeps its controller in homeScreen,
 * and search() uses that controller to move home through pause, stop, restart and resume around
 * the results screen, so search() needs home() first. Results and data items arrive later, so each
 * check waits on its condition through WearApp.waitFor instead of asserting at once. Calling
 * WearApp.fix before home() lets a search start at once; leaving it out leads to the
 * wait-for-location screen.
 */
package it.seat.pg;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.ActionPage;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.lorrinor.paginegialle.dream.PhoneApp;
import com.lorrinor.paginegialle.dream.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import it.evrelio.mobile.core.model.Request;
import it.seat.mobile.pg.wear.Phone2WearSyncService;
import it.seat.pg.wear.connectivity.BridgedHttpConnectionFactory;
import it.seat.pg.wear.home.ui.HomeActivity;
import it.seat.pg.wear.location.ui.WaitingLocationActivity;
import it.seat.pg.wear.search.ui.ListingPagerAdapter;
import it.seat.pg.wear.search.ui.ListingResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WearAppTest {
    /**
     * Used for the connectivity service and, through its shadow, for activities started from
     * outside any one screen.
     */
    private Application app;
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void setUp() {
        app = WearApp.start();
    }

    private HomeActivity home() throws Exception {
        // setup() creates, starts and resumes the activity; the list may still be empty then, so
        // the wait below holds until it has rows.
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = homeScreen.get();
        final ViewGroup list = home.findViewById(R.id.category_list);
        WearApp.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        return home;
    }

    /** The row that shows the name, once the list has bound it to its place. */
    private static View item(HomeActivity home, final String name) throws Exception {
        final RecyclerView list = home.findViewById(R.id.category_list);
        // One-element array so the lambda can hand back the matching row; it is read only after
        // waitFor has seen a match.
        final View[] row = new View[1];
        WearApp.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                row[0] = list.getChildAt(i);
                // Assumes every row holds a category_item_name TextView. A row that is drawn but
                // has NO_POSITION in the adapter is skipped, so the click lands on a row the
                // adapter has placed.
                if (name.contentEquals(((TextView) row[0].findViewById(R.id.category_item_name)).getText())
                        && list.getChildViewHolder(row[0]).getAdapterPosition() != RecyclerView.NO_POSITION)
                    return true;
            }
            return false;
        });
        return row[0];
    }

    /** Picks a category on the home screen and shows the results that the search brings; then back home. */
    private ListingResultActivity search(HomeActivity home, String category) throws Exception {
        item(home, category).performClick();
        Intent listing = WearApp.nextStarted(home, ListingResultActivity.class);
        assertNotNull("no search started", listing);
        // Same order as when one screen covers another: home pauses, the results screen is created
        // and resumed, then home stops.
        homeScreen.pause();
        ActivityController<ListingResultActivity> screen = Robolectric.buildActivity(ListingResultActivity.class, listing).setup();
        homeScreen.stop();
        final ViewAnimator layout = screen.get().findViewById(R.id.listing_layout);
        // The animator's second child is taken as the results layout; the search is done once it
        // shows.
        WearApp.waitFor(() -> layout.getDisplayedChild() == 1);
        // Going back: results pause, home restarts, gets a cancelled result for the listing intent
        // before it resumes, then resumes. The returned results screen stays paused but its views
        // can still be checked.
        screen.pause();
        homeScreen.restart();
        shadowOf(home).receiveResult(listing, Activity.RESULT_CANCELED, null);
        homeScreen.resume();
        return screen.get();
    }

    private static ListingPagerAdapter grid(Activity results) {
        return (ListingPagerAdapter) ((GridViewPager) results.findViewById(R.id.listing_results)).getAdapter();
    }

    @Test
    public void categorySearchFillsTheGridDirectlyOnWifiAndThroughThePhoneElsewhere() throws Exception {
        // Fixed before home() so the category tap starts the search directly, without the wait for
        // a location.
        WearApp.fix(45.4642, 9.19);
        HomeActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a connected wifi network the search must not touch the phone, so the phone request
        // count stays 0; once wifi is disconnected the next search raises it to 1.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ListingResultActivity direct = search(home, "Ristoranti");
        assertEquals(0, WearApp.phoneRequests);
        assertTrue(grid(direct).getRowCount() > 1);
        assertTrue(((TextView) direct.findViewById(R.id.result_title)).getText().length() > 0);

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ListingResultActivity bridged = search(home, "Pizzerie");
        assertEquals(1, WearApp.phoneRequests);
        assertTrue(grid(bridged).getRowCount() > 1);
        assertTrue(((TextView) bridged.findViewById(R.id.result_title)).getText().length() > 0);

        // A bridged request to a path with no page. connect() runs on its own thread while waitFor
        // watches the task finish.
        BridgedHttpConnectionFactory bridge = new BridgedHttpConnectionFactory();
        bridge.createConnection("GET", Request.fromUrl("sso/nonesiste?q=1"));
        FutureTask<String> notFound = new FutureTask<>(bridge::connect);
        new Thread(notFound).start();
        WearApp.waitFor(notFound::isDone);
        try {
            // If connect() returns a body, fail reports it. The expected failure is two causes
            // deep: ExecutionException wraps connect's exception, which wraps the one carrying the
            // 404.
            fail(notFound.get());
        } catch (ExecutionException e) {
            assertEquals("Http Request failed with code (404)", e.getCause().getCause().getMessage());
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w240dp-h240dp-round-xhdpi")
    public void resultCardKeepsItsTextInsideARoundFace() throws Exception {
        WearApp.fix(45.4642, 9.19);
        ListingResultActivity results = search(home(), "Ristoranti");
        // The face is taken as a circle of radius r centred at (r, r). dx and dy are the farther
        // horizontal and vertical edge distances from the centre, so the check puts the view's
        // farthest corner inside the circle. Example: 240dp at xhdpi gives 480 px, r = 240; a view
        // at (40, 140) of size 400×40 gives dx = 200, dy = 100, and 40000 + 10000 = 50000 ≤ 57600.
        float r = results.getWindow().getDecorView().getWidth() / 2f;
        for (int id : new int[]{R.id.result_title, R.id.result_category, R.id.result_distance, R.id.result_opening_status}) {
            View text = results.findViewById(id);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            float dx = Math.max(r - at[0], at[0] + text.getWidth() - r), dy = Math.max(r - at[1], at[1] + text.getHeight() - r);
            assertTrue(((TextView) text).getText() + " outside the face", dx * dx + dy * dy <= r * r);
        }
    }

    @Test
    public void searchIntentStartsATextSearch() throws Exception {
        WearApp.fix(45.4642, 9.19);
        HomeActivity home = home();
        // Delivers the search to the running home screen as a new intent rather than starting it
        // again.
        homeScreen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pizza"));
        Intent listing = WearApp.nextStarted(home, ListingResultActivity.class);
        assertNotNull("no search started", listing);
        assertTrue(listing.getStringExtra("ListingResultActivity.searchKey").contains("what=pizza"));
    }

    @Test
    public void searchWaitingForALocationRunsOnceAFixComes() throws Exception {
        HomeActivity home = home();
        // No fix was given, so the tap should lead to the wait-for-location screen handled below.
        item(home, "Farmacie").performClick();
        assertNotNull("search not run", searchAfterAFix(home));
    }

    /** Ends the wait for a location that the home screen started with a fix, and gives the search that follows. */
    private static Intent searchAfterAFix(HomeActivity home) throws Exception {
        Intent waiting = WearApp.nextStarted(home, WaitingLocationActivity.class);
        assertNotNull("no wait for a location", waiting);
        // The wait screen is set up before the fix comes, so it has to notice a fix that arrives
        // while it is running.
        final WaitingLocationActivity wait = Robolectric.buildActivity(WaitingLocationActivity.class, waiting).setup().get();
        WearApp.fix(45.4642, 9.19);
        WearApp.waitFor(wait::isFinishing);
        // The wait screen's own result code and intent are passed back to home as the system would
        // on its finish.
        shadowOf(home).receiveResult(waiting, shadowOf(wait).getResultCode(), shadowOf(wait).getResultIntent());
        return WearApp.nextStarted(home, ListingResultActivity.class);
    }

    @Test
    public void aSpokenSearchWaitingForALocationRunsOnceAFixComes() throws Exception {
        // split with limit -1 keeps trailing empty pieces, so the length is occurrences plus one,
        // e.g. "x RICERCA_Q y RICERCA_Q" splits into 3 pieces for 2 hits; the extra one cancels
        // out in the before/after comparison.
        Callable<Integer> searchHits = () -> PhoneApp.shinyStatHits().split("RICERCA_Q", -1).length;
        int searchesBefore = searchHits.call();
        HomeActivity home = home();
        // Tapping the list header should ask for speech recognition; the result below stands in
        // for the recognizer having heard "pizza".
        home.findViewById(R.id.category_list_header).performClick();
        Intent speech = shadowOf(home).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("pizza"))));
        Intent listing = searchAfterAFix(home);
        assertNotNull("spoken search not run", listing);
        assertTrue(listing.getStringExtra("ListingResultActivity.searchKey").contains("what=pizza"));
        // the search's ShinyStat hit has gone through the phone before the next test starts
        WearApp.waitFor(() -> searchHits.call() > searchesBefore);
    }

    @Test
    public void continueOnThePhoneOpensTheSearchThere() throws Exception {
        WearApp.fix(45.4642, 9.19);
        ListingResultActivity results = search(home(), "Farmacie");
        GridViewPager pager = results.findViewById(R.id.listing_results);
        ListingPagerAdapter grid = grid(results);
        ((ActionPage) grid.instantiateItem(pager, grid.getRowCount() - 1, 0)).getButton().performClick();

        final List<Intent> started = new ArrayList<>();
        // Drains every activity started through the application until two have come; their order
        // is not fixed, so the phone intent is told apart by having data.
        WearApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                started.add(i);
            return started.size() == 2;
        });
        Intent onPhone = started.get(0).getData() != null ? started.get(0) : started.get(1);
        Intent confirmation = started.get(0) == onPhone ? started.get(1) : started.get(0);
        assertTrue(onPhone.getDataString(), onPhone.getDataString().startsWith("paginegialle://searchpg?"));
        assertTrue(onPhone.getDataString(), onPhone.getDataString().contains("categories=003405100"));
        assertEquals("wear", onPhone.getStringExtra("source"));
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION,
                confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
    }

    @Test
    public void categoriesFromThePhoneUpdateTheHomeList() throws Exception {
        HomeActivity home = home();
        // The client is built on a context from Phone2WearSyncService; blockingConnect gives up
        // after one second.
        GoogleApiClient phone = new GoogleApiClient.Builder(
                Robolectric.buildService(Phone2WearSyncService.class).create().get()).addApi(Wearable.API).build();
        assertTrue(phone.blockingConnect(1, TimeUnit.SECONDS).isSuccess());
        PutDataMapRequest categories = PutDataMapRequest.create("/categories");
        // The categories go as one comma-separated string under extra_categories at the
        // /categories path.
        categories.getDataMap().putString("extra_categories", "003405100,002200100");
        assertTrue(Wearable.DataApi.putDataItem(phone, categories.asPutDataRequest()).await().getStatus().isSuccess());

        final View list = home.findViewById(R.id.category_list);
        // equals needs the list to show exactly these names in this order, so earlier categories
        // must be replaced, not added to.
        WearApp.waitFor(() -> WearApp.texts(list).equals(Arrays.asList("Farmacie", "Idraulici")));
    }
}
