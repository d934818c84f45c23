/*
 * Robolectric tests that drive the account screens against the stub server, covering login from
 * the home drawer, the Facebook login, registration, the user's area with its estimates and
 * reviews, the info, apps, news and settings screens, and an estimate request opened from a deep
 * link. Each test begins with the state set up in startServer. It then reaches screens either by
 * starting an activity directly or by clicking and following what the previous screen asked to
 * start. openLogin, login and submit share the static loginIntent, which openLogin records so that
 * a test can later hand the login result back to the home screen. Outcomes that arrive
 * asynchronously are awaited with PhoneApp.waitFor on a condition.
 */
package com.lorrinor.paginegialle.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.lorrinor.paginegialle.dream.fragment.EstimateRequestFragment;
import com.lorrinor.paginegialle.dream.fragment.MyPgAreaReviewsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.view.ACPositionTextView;
import it.seat.mobile.pg.settings.preferences.CategoryCompatDialog;
import stubserver.StubServer;

/**
 * Every test sees the same phone-sized configuration, 360 by 640 dp at xhdpi, so the same layout
 * resources and visible texts apply on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /**
     * JUnit runs this before each test, so every test starts with a started stub server, no
     * logged-in user, granted location and internet permissions, and the tutorial-done config flag
     * set.
     */
    @Before
    public void startServer() {
        StubServer.start();
        // UserManager is reached through getInstance, so a login from an earlier test would
        // otherwise still be in place when the next test begins.
        UserManager.getInstance().logout();
        // Grants the permissions on the shadow application, so permission checks pass without any
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
        it.evrelio.core.service.Config.getInstance().set("it.evrelio.mobile.apptutorialdone", true);
    }

    /**
     * Holds the intent with which home opened the login screen, as saved by the latest openLogin
     * call. The first test passes it to receiveResult so that home gets the login result as the
     * reply to that exact request.
     */
    private static Intent loginIntent;

    /** Picks the item in the home's drawer, and starts the screen that it opens. */
    private static Activity fromDrawer(int item) throws Exception {
        // Starts a fresh home screen on each call, so the drawer is in its initial state.
        Activity home = PhoneApp.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        // Runs the main-looper tasks that fall due within the next 250 ms, so anything the menu
        // action posted with a short delay has happened before follow looks for the started
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return PhoneApp.follow(home);
    }

    /** Opens the login screen from the home drawer's header. */
    private static Activity openLogin(Activity home) throws Exception {
        home.findViewById(R.id.linearLayoutMyPgLogin).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow can still take it
        // afterwards.
        PhoneApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        loginIntent = shadowOf(home).peekNextStartedActivity();
        Activity login = PhoneApp.follow(home);
        // Fails the test if the header click opened any screen other than the login screen.
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Logs in from the home drawer's header with the user and password typed on the login screen. */
    private static Activity login(Activity home, String user, String password) throws Exception {
        // Returns the login activity right after the click, without waiting. Depending on the
        // server's answer it may later stay open or finish.
        return submit(openLogin(home), user, password);
    }

    /**
     * Fills the email and password fields and presses login. Callers wait for a toast or for the
     * activity to finish themselves.
     */
    private static Activity submit(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void anOfflineLoginOrAWrongPasswordShowsTheErrorAndTheRightOnePutsTheUsersNameInTheDrawerHeader() throws Exception {
        // The test tries three logins in turn: one with no network, one with a wrong password,
        // then one with the right password.
        Activity home = PhoneApp.launch();
        // with no network the login fails at once
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login(home, "mario.rossi", "Torino2026!");
        PhoneApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The offline failure shows the same social-login error string as the wrong-password case
        // below.
        assertEquals(home.getString(R.string.login_social_error), ShadowToast.getTextOfLatestToast());
        // Restores the network so the later logins in this test reach the stub server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Clears the offline toast; otherwise the next wait on the latest toast would pass at once
        // on the old one.
        ShadowToast.reset();

        Activity wrong = login(home, "mario.rossi", "Roma2026!");
        PhoneApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(wrong.getString(R.string.login_social_error), ShadowToast.getTextOfLatestToast());
        // A failed login keeps the login screen open so the user can try again.
        assertFalse(wrong.isFinishing());

        Activity login = login(home, "mario.rossi", "Torino2026!");
        PhoneApp.waitFor(login::isFinishing);
        // A successful login finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Delivers that result to home by hand, matched to home's earlier request through the
        // saved loginIntent.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        PhoneApp.idle();
        // After idling, the drawer header shows the full name the server returned for the user.
        assertEquals("Mario Rossi", ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertTrue(UserManager.getInstance().isAuthenticated());
    }

    @Test
    public void facebookOpensItsLoginScreenAndACancelComesBackToTheLogin() throws Exception {
        Activity login = openLogin(PhoneApp.launch());
        login.findViewById(R.id.facebook_login_button).performClick();
        // Takes, and so removes from the queue, the intent the login screen started for a result
        // when the Facebook button was pressed.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, asked);
        // Sets the login as the calling activity before setup, so FacebookActivity has somewhere
        // to return its result.
        shadowOf(started.get()).setCallingActivity(login.getComponentName());
        Activity facebook = started.setup().get();
        // The Facebook screen opens with its web login dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);

        // Pressing back on the web dialog acts as the user cancelling.
        ShadowDialog.getLatestDialog().onBackPressed();
        PhoneApp.idle();
        assertTrue(facebook.isFinishing());
        // Passes Facebook's result code and intent back to the login screen as the reply to the
        // same request.
        shadowOf(login).receiveResult(asked, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // After a cancel the progress indicator is hidden and the login screen stays open.
        assertEquals(View.GONE, login.findViewById(R.id.activity_indicator).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewUserRegistersAndThenLogsIn() throws Exception {
        Activity register = openLogin(PhoneApp.launch());
        register.findViewById(R.id.register_button).performClick();
        PhoneApp.idle();
        // fields and values are parallel arrays: field i gets value i. The loop runs fields.length
        // times, so both arrays must keep the same order, and values must be at least as long.
        int[] fields = {R.id.firstname, R.id.lastname, R.id.email, R.id.password, R.id.confirmPassword, R.id.birth_date};
        String[] values = {"Anna", "Verdi", "anna.verdi@posta.example", "Genova2026!", "Genova2026!", "05/03/1990"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) register.findViewById(fields[i])).setText(values[i]);
        }
        ACPositionTextView city = (ACPositionTextView) register.findViewById(R.id.gps_city);
        // The city box is an autocomplete that needs a suggestion picked, not only typed text.
        city.setText("Torino", true);
        // Runs main-looper tasks due within 500 ms, so a suggestion lookup posted with a delay can
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PhoneApp.waitFor(() -> city.getAdapter().getCount() > 0);
        // Picks suggestion 0 as a tap would, passing no view and id 0.
        city.onItemClick(null, null, 0, 0);
        // Both the conditions and the privacy boxes must be ticked before registering.
        register.findViewById(R.id.checkConditions).performClick();
        register.findViewById(R.id.checkPrivacy).performClick();
        register.findViewById(R.id.btnRegister).performClick();
        PhoneApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirms the dialog that appears after registering. The register screen then leads to
        // the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logs in with the email and password just registered.
        Activity login = submit(PhoneApp.follow(register), "anna.verdi@posta.example", "Genova2026!");
        PhoneApp.waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isAuthenticated());
        // The first name comes from the registration form, which shows the account was created
        // with those details.
        assertEquals("Anna", UserManager.getInstance().getUser().getFirstname());
    }

    @Test
    public void theUsersAreaListsTheirActiveEstimateAndTheirReview() throws Exception {
        // Logs in through UserManager directly instead of through the screens, since this test is
        // about the user's area.
        UserManager.getInstance().login("mario.rossi", "Torino2026!");
        PhoneApp.waitFor(UserManager.getInstance()::isAuthenticated);
        Activity area = PhoneApp.start(new Intent(RuntimeEnvironment.getApplication(), MyPgAreaActivity.class));
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).contains("Perdita sotto il lavello della cucina."));
        // Only the first estimate text is expected among the visible ones. The second must not be
        // listed.
        assertFalse(PhoneApp.visibleTexts(area).contains("Trasloco di un bilocale al terzo piano senza ascensore."));
        // its replies, and the text of one
        PhoneApp.click(area, "Perdita sotto il lavello della cucina.");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).contains("Idraulica Ferrero"));
        PhoneApp.click(area, "Idraulica Ferrero");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).stream().anyMatch(text -> text.startsWith("Gentile cliente")));

        ((ViewPager) area.findViewById(R.id.pager)).setCurrentItem(1, false);
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).contains("Cornetti freschi ogni mattina."));
        // a pull to refresh gets its answer and stops spinning
        SwipeRefreshLayout pull = (SwipeRefreshLayout) ((MyPgAreaActivity) area).getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof MyPgAreaReviewsFragment).findFirst().get().getView().findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout calls its listener only on a real pull gesture. The test therefore
        // sets the spinner on itself and calls the listener, read from the private mListener field
        // by reflection.
        pull.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // Passes once the fragment has turned the spinner off after its reload.
        PhoneApp.waitFor(() -> !pull.isRefreshing());
        assertTrue(PhoneApp.visibleTexts(area).contains("Cornetti freschi ogni mattina."));
    }

    @Test
    public void infoShowsTheVersionAndOpensTheLegalNotesWhoseBackReturnsToIt() throws Exception {
        InfoActivity info = (InfoActivity) PhoneApp.start(new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class));
        // The info screen shows its version label.
        assertTrue(PhoneApp.visibleTexts(info).contains("Versione 5.4.5"));
        PhoneApp.click(info, info.getString(R.string.lbl_legal_notes));
        // The legal notes fragment's root view is a WebView.
        WebView page = (WebView) info.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // The failure message is the loaded URL itself, so a mismatch shows what was actually
        // loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/note-legali?fromapp=pgmobile"));
        // Back pops the legal notes and returns to the info content instead of finishing the
        // screen.
        info.onBackPressed();
        PhoneApp.idle();
        assertFalse(info.isFinishing());
        assertTrue(PhoneApp.visibleTexts(info).contains("Versione 5.4.5"));
    }

    @Test
    public void ourAppsListsTheOtherAppsAndItsShinyStatHitReachesTheServer() throws Exception {
        Activity apps = fromDrawer(R.id.our_apps);
        List<String> texts = PhoneApp.visibleTexts(apps);
        // Both other-app titles must appear. The failure message lists every visible text.
        assertTrue(texts.toString(), texts.contains(apps.getString(R.string.seatapp_pb_title)) && texts.contains(apps.getString(R.string.seatapp_tc_title)));
        // Waits until the stats hits collected by PhoneApp include the SCARICA event.
        PhoneApp.waitFor(() -> PhoneApp.shinyStatHits().contains("SCARICA"));
    }

    @Test
    public void newsFromTheDrawerLoadsTheNewsPage() throws Exception {
        // The news item opens a WebActivity whose fragment is a WebView.
        WebActivity news = (WebActivity) fromDrawer(R.id.news);
        WebView page = (WebView) news.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/novita?fromapp=pgmobile"));
    }

    @Test
    public void settingsShowTheHomeCategoriesAndOpenTheirChoice() throws Exception {
        DynamicContentActivity settings = (DynamicContentActivity) fromDrawer(R.id.settings);
        PhoneApp.click(settings, settings.getString(R.string.pref_home_categories_title));
        // Clicking the home categories preference shows its dialog fragment, found under the tag
        // the support preference library uses for preference dialogs.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") instanceof CategoryCompatDialog);
    }

    @Test
    public void anEstimateRequestWithAPictureFromItsLinkIsListedInTheUsersAreaAndClosingItTakesItOff() throws Exception {
        // Logs in directly, so the request is tied to a user and later shows in that user's area.
        UserManager.getInstance().login("mario.rossi", "Torino2026!");
        PhoneApp.waitFor(UserManager.getInstance()::isAuthenticated);
        // A view intent with the app's own link scheme, aimed explicitly at SplashActivity.
        // Following the splash leads to the estimate screen for the category in the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("paginegialle://richiedi-preventivi/traslochi"));
        link.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        EstimateRequestActivity estimate = (EstimateRequestActivity) PhoneApp.follow(PhoneApp.start(link));
        PhoneApp.waitFor(() -> estimate.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof EstimateRequestFragment);
        // The form shows the category's own question and the tutorial note.
        assertTrue(PhoneApp.visibleTexts(estimate).containsAll(Arrays.asList("Cosa traslochi", estimate.getString(R.string.lbl_estimate_tutorial_bottom))));
        Spinner what = (Spinner) estimate.findViewById(R.id.option_2);
        // Opens the spinner as a user would, then selects the option at index 2, the third option.
        what.performClick();
        what.setSelection(2);
        PhoneApp.idle();
        ((TextView) estimate.findViewById(R.id.city)).setText("Roma");
        ((TextView) estimate.findViewById(R.id.zip)).setText("00186");
        ((TextView) estimate.findViewById(R.id.estimate_details)).setText("Trasloco di un ufficio di due stanze.");

        // the gallery hands back a picture of its own
        Uri picture = Uri.parse("content://gallery/images/7");
        // Builds a 40 by 30 PNG in memory. The content resolver then serves its bytes at the
        // picture URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(estimate.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Stub cursor for queries on the picture. Every column maps to index 0, moveToFirst
        // succeeds, and every long read returns the PNG's byte count, so a size lookup gets the
        // real length. close does nothing.
        shadowOf(estimate.getContentResolver()).setCursor(picture, new BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public long getLong(int column) { return png.size(); }
            @Override public void close() { }
        });
        PhoneApp.click(estimate, "Aggiungi immagine");
        // Adding an image starts a pick intent. The test answers it with RESULT_OK and the picture
        // URI, as a gallery would.
        Intent pick = shadowOf(estimate).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(estimate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Waits until the form lists the attachment under the name the test expects.
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(estimate).contains("7.png"));
        PhoneApp.click(estimate, estimate.getString(R.string.lbl_send_request));
        // Sending the request finishes the estimate screen.
        PhoneApp.waitFor(estimate::isFinishing);

        Activity area = PhoneApp.start(new Intent(RuntimeEnvironment.getApplication(), MyPgAreaActivity.class));
        // The user's area shows the new estimate, its attachment label and the estimate that was
        // already there.
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).containsAll(Arrays.asList("Trasloco di un ufficio di due stanze.", "Allegato 1", "Perdita sotto il lavello della cucina.")));
        // the attachment opens over an encrypted link
        PhoneApp.click(area, "Allegato 1");
        // The attachment opens through an https link.
        assertEquals("https", shadowOf(area).getNextStartedActivity().getData().getScheme());
        // each estimate opens its own replies, also below another's, and keeps them when one above it is closed
        PhoneApp.click(area, "Trasloco di un ufficio di due stanze.");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).contains("Traslochi Capitale"));
        PhoneApp.click(area, "Perdita sotto il lavello della cucina.");
        PhoneApp.waitFor(() -> PhoneApp.visibleTexts(area).contains("Idraulica Ferrero"));
        // Closes an estimate and confirms the dialog.
        PhoneApp.click(area, estimate.getString(R.string.lbl_close_estimate));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneApp.waitFor(() -> !PhoneApp.visibleTexts(area).contains("Trasloco di un ufficio di due stanze."));
        assertTrue(PhoneApp.visibleTexts(area).contains("Idraulica Ferrero"));
        // Exactly one close button remains, the one belonging to the estimate still open.
        // Collections.frequency counts the visible texts that equal its label.
        assertEquals(1, Collections.frequency(PhoneApp.visibleTexts(area), estimate.getString(R.string.lbl_close_estimate)));
    }
}
