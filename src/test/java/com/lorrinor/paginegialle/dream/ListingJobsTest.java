/*
 * Robolectric tests for search results and the screens reached from them, run against the stub
 * server: paging, sorting, empty and enlarged searches, filters, a result's detail, favourites,
 * reviews, and recent results and searches. Most tests begin with search, which builds a search
 * request, opens the map-and-list screen for it and waits for the list adapter. listing then reads
 * the ListingFragment in the info panel, and names turns its adapter rows into result names. Tests
 * that change the user's data restore it, or log out, so that later tests see the data they
 * expect.
 */
package com.lorrinor.paginegialle.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.fragment.FavouritesFragment;
import com.lorrinor.paginegialle.dream.fragment.ListingFragment;
import com.lorrinor.paginegialle.dream.fragment.RecentFragment;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.mypg.MYPGManager;
import it.evrelio.mobile.core.model.FullResult;
import it.seat.mobile.pg.detail.DetailFragment;
import it.seat.mobile.pg.review.ReviewsActivity;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Sort;
import stubserver.StubServer;

/**
 * Every test sees the same phone-sized configuration, so the list and detail layouts are the same
 * on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListingJobsTest {

    /**
     * Runs before each test: starts the stub server and sets the tutorial-done config flag before
     * any screen opens.
     */
    @Before
    public void startServer() {
        StubServer.start();
        it.evrelio.core.service.Config.getInstance().set("it.evrelio.mobile.apptutorialdone", true);
    }

    @Test
    public void resultsPageOnSortByPopularityAndShowTheEmptyState() throws Exception {
        // A page size of 2 makes the first page hold two results.
        ListingOnMapActivity map = search("farmacia", "2");
        assertEquals(2, names(listing(map)).size());
        // Keeps page one's names, so the wait below can tell when the rows have actually changed.
        List<String> first = names(listing(map));
        map.findViewById(R.id.result_listing_paging_next).performClick();
        // Right after the click the old rows may still show, or the list may be empty, so both
        // conditions are needed.
        PhoneApp.waitFor(() -> !names(listing(map)).isEmpty() && !names(listing(map)).equals(first));
        // Three results at two per page leave one result on page two.
        assertEquals(1, names(listing(map)).size());
        // The footer string, formatted with the numbers 3, 3 and 3, must be shown.
        assertTrue(PhoneApp.visibleTexts(map).contains(map.getString(R.string.list_footer_search_info, 3, 3, 3)));

        shadowOf(map).clickMenuItem(R.id.sortby_popularity);
        // Waits for a response whose sort is popularity. Before that, the response still holds the
        // earlier sort.
        PhoneApp.waitFor(() -> listing(map).getResponse() != null && ((PGListingResponse) listing(map).getResponse()).getSortby() == Sort.Id.popularity);
        assertTrue(!names(listing(map)).isEmpty());

        ListingOnMapActivity none = search("zzyzx", null);
        // A term with no matches shows the empty-state text somewhere in the screen's texts.
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(none).toString().contains("nessun risultato"));

        // Searching in Milano finds one result. Enlarging the search adds a second result and
        // marks the response as enlarged.
        ListingOnMapActivity few = search("idraulico", null, "Milano");
        assertEquals(Arrays.asList("Idraulico Brambilla"), names(listing(few)));
        PhoneApp.click(few, few.getString(R.string.lbl_enlarge_search));
        PhoneApp.waitFor(() -> names(listing(few)).equals(Arrays.asList("Idraulico Brambilla", "Idraulica Brianza")));
        assertTrue(listing(few).getResponse().getIsEnlarged());
    }

    @Test
    public void aChosenFeaturedFilterNarrowsTheResults() throws Exception {
        ListingOnMapActivity map = search("pizzeria", null);
        assertEquals(3, names(listing(map)).size());
        assertTrue(PhoneApp.visibleTexts(map).contains("PIZZERIE A TORINO (TO)"));
        shadowOf(map).clickMenuItem(R.id.filterby_button);
        // peek leaves the intent queued for follow. The test keeps it to return the result later.
        Intent asked = shadowOf(map).peekNextStartedActivityForResult().intent;
        Activity filters = PhoneApp.follow(map);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(filters).contains("Consegna a domicilio"));
        assertTrue(PhoneApp.visibleTexts(filters).containsAll(Arrays.asList("Servizi", "Pagamenti")));
        PhoneApp.click(filters, "Consegna a domicilio");
        // the Pagamenti tab
        ((ViewPager) filters.findViewById(R.id.pager)).setCurrentItem(1, false);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(filters).contains("Accetta carte"));
        PhoneApp.click(filters, "Accetta carte");
        PhoneApp.click(filters, filters.getString(R.string.lbl_apply_filters));
        // Applying the filters finishes the filter screen.
        assertTrue(filters.isFinishing());

        // Hands the filter result back to the map as the reply to the saved request.
        shadowOf(map).receiveResult(asked, Activity.RESULT_OK, null);
        PhoneApp.waitFor(() -> names(listing(map)).size() == 1);
        assertEquals(Arrays.asList("Pizzeria Da Gino"), names(listing(map)));
        // the listing's ShinyStat hit names the chosen filters
        PhoneApp.waitFor(() -> {
            String hits = PhoneApp.shinyStatHits();
            return hits.contains("\"TR\":\"Consegna a domicilio,Accetta carte\"") || hits.contains("\"TR\":\"Accetta carte,Consegna a domicilio\"");
        });

        // the choices stay ticked, also after the screen is recreated, and unticking them brings all the results back
        shadowOf(map).clickMenuItem(R.id.filterby_button);
        // The peeked intent is kept for receiveResult. getNextStartedActivity on the following
        // line then takes the same intent to build the screen.
        Intent again = shadowOf(map).peekNextStartedActivityForResult().intent;
        // Builds the filter screen directly and recreates it, so the ticks are checked after a
        // recreation.
        Activity refilters = Robolectric.buildActivity(FilterActivity.class, shadowOf(map).getNextStartedActivity()).setup().recreate().get();
        ArrayList<View> delivery = new ArrayList<>();
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(refilters).contains("Consegna a domicilio"));
        refilters.getWindow().getDecorView().findViewsWithText(delivery, "Consegna a domicilio", View.FIND_VIEWS_WITH_TEXT);
        // The first view that carries the delivery text is its CheckBox, which must still be
        // ticked.
        assertTrue(((CheckBox) delivery.get(0)).isChecked());
        PhoneApp.click(refilters, "Consegna a domicilio");
        ((ViewPager) refilters.findViewById(R.id.pager)).setCurrentItem(1, false);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(refilters).contains("Accetta carte"));
        PhoneApp.click(refilters, "Accetta carte");
        PhoneApp.click(refilters, refilters.getString(R.string.lbl_apply_filters));
        shadowOf(map).receiveResult(again, Activity.RESULT_OK, null);
        // With both filters unticked, all three results come back.
        PhoneApp.waitFor(() -> names(listing(map)).size() == 3);
    }

    @Test
    public void aResultRowOpensTheDetailWithItsPhonesAndOpenings() throws Exception {
        ListingOnMapActivity map = search("caldaie", null);
        // Rows are labelled with 1-based positions. If the result sits at index 1, row is 2 and
        // the tapped text is "2. " followed by its name.
        int row = names(listing(map)).indexOf("Idraulica Ferrero") + 1;
        PhoneApp.tapRow(listing(map).getListView(), row + ". Idraulica Ferrero");
        // The detail replaces the list in the info panel. The first phone number shows once the
        // detail is loaded.
        PhoneApp.waitFor(() -> map.getSupportFragmentManager().findFragmentById(R.id.info_panel) instanceof DetailFragment
                && PhoneApp.visibleTexts(map).contains("+39 333 123 4567"));
        assertTrue(map.findViewById(R.id.detail_openings).isShown());
        // The second number stays hidden until the phone section is expanded.
        assertTrue(!PhoneApp.visibleTexts(map).contains("+39 011 433 2211"));
        map.findViewById(R.id.expand_yellow_down).performClick();
        // Runs main-looper tasks due within 100 ms, so the expansion completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(PhoneApp.visibleTexts(map).contains("+39 011 433 2211"));

        // a detail with keywords, price list, showcase, pictures and a video
        ListingOnMapActivity hotel = search("albergo", null);
        PhoneApp.tapRow(listing(hotel).getListView(), "1. Hotel Brera");
        // This detail carries keywords, a price list, a showcase, a photo gallery and a video.
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(hotel).containsAll(Arrays.asList("Prodotti e servizi", "hotel")));
        assertEquals("Listino camere", ((TextView) hotel.findViewById(R.id.fragment_detail_menu_main_title)).getText().toString());
        assertEquals("Terrazza", ((TextView) hotel.findViewById(R.id.card_title)).getText().toString());
        hotel.findViewById(R.id.photogallery).performClick();
        Activity gallery = PhoneApp.follow(hotel);
        assertTrue(PhoneApp.visibleTexts(gallery).contains("Facciata"));
        ImageView picture = (ImageView) ((ViewGroup) gallery.findViewById(R.id.pager)).getChildAt(0);
        // Waits for the gallery's first page to get its image.
        PhoneApp.waitFor(() -> picture.getDrawable() != null);
        hotel.findViewById(R.id.video_preview).performClick();
        // The video preview opens a VideoActivity.
        assertTrue(PhoneApp.follow(hotel) instanceof VideoActivity);
    }

    /**
     * Only where[0] is used, and only if given. A null pagesize leaves the page size to the
     * server's default.
     */
    private static ListingOnMapActivity search(String what, String pagesize, String... where) throws Exception {
        Request request = new Request("searchpg");
        request.setParam("what", what);
        if (where.length > 0) {
            request.setParam("where", where[0]);
        }
        if (pagesize != null) {
            request.setParam("pagesize", pagesize);
        }
        // A bare activity serves only as the context for building the map intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SearchHelper.getMapActivityIntent(home, request, what, "search", new GeoTarget());
        ListingOnMapActivity map = (ListingOnMapActivity) PhoneApp.start(intent);
        // Returns once the listing fragment exists and has an adapter. Before that, listing may
        // return null, or names may return an empty list.
        PhoneApp.waitFor(() -> listing(map) != null && listing(map).getListAdapter() != null);
        return map;
    }

    @Test
    public void favouritesListTheUsersAndRemoveOne() throws Exception {
        // Sets an access token directly instead of logging in. The finally block removes it again,
        // even if the test fails.
        UserManager.getInstance().setAccessToken("tok-mario");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            Activity favourites = PhoneApp.start(DynamicContentActivity.newInstance(home, FavouritesFragment.class));
            PhoneApp.waitFor(() -> PhoneApp.visibleTexts(favourites).contains("Ristorante La Madonnina"));
            assertTrue(PhoneApp.visibleTexts(favourites).contains("Pizzeria Da Gino"));

            RecyclerView list = (RecyclerView) favourites.findViewById(R.id.favs_recent_list);
            // Keeps the first favourite, so it can be added back once the test has removed it.
            FullResult gino = MYPGManager.getInstance().getFavourites().get(0);
            // A long press selects the row. The remove action then asks for a confirmation.
            list.getChildAt(0).performLongClick();
            shadowOf(favourites).clickMenuItem(R.id.action_remove_all);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // MYPGManager's list shrinks to one once the server confirms the removal.
            PhoneApp.waitFor(() -> MYPGManager.getInstance().getFavourites().size() == 1);
            // Reloads the favourites, so the screen reflects the server's list.
            MYPGManager.getInstance().loadFavorites(favourites);
            PhoneApp.waitFor(() -> PhoneApp.visibleTexts(favourites).contains("Ristorante La Madonnina")
                    && !PhoneApp.visibleTexts(favourites).contains("Pizzeria Da Gino"));
            // the server's data stays as the other tests expect it
            List<MYPGManager.Mode> done = new ArrayList<>();
            // Records each mode that MYPGManager reports as done, so the test can wait for the
            // re-add to finish.
            MYPGManager.getInstance().addListener(new MYPGManager.MYPGListener() {
                @Override
                public void onMYPGSuccess(MYPGManager.Mode mode) {
                    done.add(mode);
                }

                @Override
                public void onMYPGError(MYPGManager.Mode mode) {
                }
            });
            // Adds the removed favourite back, so later tests find both favourites.
            MYPGManager.getInstance().addToFavourites(home, gino);
            PhoneApp.waitFor(() -> done.contains(MYPGManager.Mode.ADD_FAVORITE));
        } finally {
            UserManager.getInstance().removeAccessToken();
        }
    }

    @Test
    public void allReviewsTakeAThumbsUpAndAWrittenReviewIsPublished() throws Exception {
        // Logs in as a user allowed to rate and write reviews. The finally block logs out again.
        UserManager.getInstance().login("giulia.bianchi", "Milano2026!");
        PhoneApp.waitFor(() -> UserManager.getInstance().isAuthenticated());
        try {
            ListingOnMapActivity map = search("forno a legna", null);
            PhoneApp.tapRow(listing(map).getListView(), "1. Pizzeria Da Gino");
            // further down the detail, where the user scrolls to
            PhoneApp.waitFor(() -> map.findViewById(R.id.all_reviews) != null && map.findViewById(R.id.all_reviews).isShown());
            map.findViewById(R.id.all_reviews).performClick();
            Activity reviews = PhoneApp.follow(map);
            assertTrue(reviews instanceof ReviewsActivity);
            assertTrue(PhoneApp.visibleTexts(reviews).containsAll(Arrays.asList("Ottima pizza", "Buona ma cara")));

            View row = rowOf((RecyclerView) reviews.findViewById(R.id.reviews_list), "Buona ma cara");
            row.findViewById(R.id.review_is_useful).performClick();
            // Finds the row again on each check, so the count is read from the row as it is
            // currently shown, not from the view found before the click.
            PhoneApp.waitFor(() -> "1".contentEquals(((TextView) rowOf((RecyclerView) reviews.findViewById(R.id.reviews_list), "Buona ma cara")
                    .findViewById(R.id.review_is_useful_count)).getText()));

            reviews.findViewById(R.id.write_review).performClick();
            Activity write = PhoneApp.follow(reviews);
            ((TextView) write.findViewById(R.id.title_text)).setText("Da tornarci");
            ((TextView) write.findViewById(R.id.comment_text)).setText("Pizza ottima e personale gentile.");
            write.findViewById(R.id.send_comment).performClick();
            PhoneApp.waitFor(write::isFinishing);
            // The success toast uses a string from the shared module's resources.
            assertEquals(write.getString(it.seat.mobile.pg.shared.R.string.review_published), ShadowToast.getTextOfLatestToast());
        } finally {
            UserManager.getInstance().logout();
        }
    }

    @Test
    public void anOpenedResultIsInTheRecentsAndOpensAgain() throws Exception {
        ListingOnMapActivity map = search("caldaie", null);
        // Taps the row labelled with the result's 1-based position and name.
        PhoneApp.tapRow(listing(map).getListView(), (names(listing(map)).indexOf("Idraulica Ferrero") + 1) + ". Idraulica Ferrero");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(map).contains("+39 333 123 4567"));

        // The recents screen now lists the result just opened.
        Activity recents = PhoneApp.start(DynamicContentActivity.newInstance(map, RecentFragment.class));
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(recents).contains("Idraulica Ferrero"));
        PhoneApp.click(recents, "Idraulica Ferrero");
        // Tapping a recent result opens its detail again.
        Activity again = PhoneApp.follow(recents);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(again).contains("+39 333 123 4567"));

        // the search that found it is in the searches, and opens again
        Activity searches = recentSearches(map);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(searches).contains("caldaie"));
        PhoneApp.click(searches, "caldaie");
        Activity search = PhoneApp.follow(searches);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(search).toString().contains(". Idraulica Ferrero"));

        // a removed search leaves the others newest first
        search("farmaci", null);
        search("domotica", null);
        Activity three = recentSearches(map);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(three).contains("farmaci"));
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the search string. found.get(0)
        // is the first view whose text contains "farmaci".
        three.getWindow().getDecorView().findViewsWithText(found, "farmaci", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the text view to the list's direct child, so the long press lands on the row
        // itself.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Removes the selected search and confirms the dialog.
        three.findViewById(R.id.action_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneApp.idle();
        Activity left = recentSearches(map);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(left).contains("domotica"));
        List<String> texts = PhoneApp.visibleTexts(left);
        // The removed search is gone, and the remaining ones are listed newest first: the later
        // search comes before the earlier one. The failure message lists every visible text.
        assertTrue(texts.toString(), !texts.contains("farmaci") && texts.indexOf("domotica") < texts.indexOf("caldaie"));
    }

    /** Recenti, on its Ricerche tab. */
    private static Activity recentSearches(Activity from) throws Exception {
        // Index 1 of the recents pager is the searches tab.
        Activity recents = PhoneApp.start(DynamicContentActivity.newInstance(from, RecentFragment.class));
        ((ViewPager) recents.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        return recents;
    }

    /**
     * Returns the first direct child of the list that contains a view with the text. Only rows
     * currently laid out are searched. If no row matches, it throws an AssertionError.
     */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row reads " + text);
    }

    private static ListingFragment listing(ListingOnMapActivity map) {
        // Call only while the list fills the info panel. Once a detail occupies the panel, the
        // cast fails.
        return (ListingFragment) map.getSupportFragmentManager().findFragmentById(R.id.info_panel);
    }

    /**
     * Returns an empty list if there is no adapter yet. Rows that are not FullResult items are
     * skipped, so names hold only results, in list order.
     */
    private static List<String> names(ListingFragment listing) {
        List<String> names = new ArrayList<>();
        ListAdapter rows = listing.getListAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof FullResult) {
                names.add(((FullResult) rows.getItem(i)).getName());
            }
        }
        return names;
    }
}
