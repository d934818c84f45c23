/*
 * Routes an app launch or an incoming link to the right screen while a map view loads behind the
 * splash. onCreate lays out the map, then init parses the link into a Request, lets detectDeepLink
 * rewrite web-style paths into search or detail actions, and builds the destination intent. Every
 * launch goes through the overridden startActivity, which holds the intent in mPendingIntent until
 * the map has loaded and the activity is resumed. onResume and onMapLoaded each replay it, so
 * whichever comes last starts the screen, records tracking and finishes the splash.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.lorrinor.paginegialle.dream.listener.DetailListener;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.proxee.ProxeeHandler;
import com.lorrinor.paginegialle.dream.utils.AnalyticsManager;

import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.MapsInitializer;
import it.seat.android.opengl.map.SeatMap;
import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.shared.Constants;
import it.evrelio.core.login.UserManager;
import it.evrelio.core.service.Config;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.TaskListener;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends AppCompatActivity implements SeatMap.OnMapLoadedCallback, TaskListener<String> {

    private static final String TAG = "SplashActivity";

    /**
     * detectDeepLink tries these after its prefix checks. Because (.+) also matches slashes, a
     * path like a/b/c/d.html also fits the three-part and two-part patterns, so the longer
     * patterns must be tested first.
     */
    private static final Pattern NAVIGA_PATTERN = Pattern.compile("^naviga/(.+)-5/(.+)\\.html$");
    private static final Pattern FOUR_PART_PATTERN = Pattern.compile("^(.+)/(.+)/(.+)/(.+)\\.html$");
    private static final Pattern THREE_PART_PATTERN = Pattern.compile("^(.+)/(.+)/(.+)\\.html$");
    private static final Pattern TWO_PART_PATTERN = Pattern.compile("^(.+)/(.+)\\.html$");
    private static final Pattern SEARCH_PATTERN = Pattern.compile("^ricerca/(.+)/(.+)$");

    private MapView mapView;
    /**
     * Set only by onMapLoaded; together with mIsVisible it gates the launch in startActivity.
     */
    private boolean mIsMapReady;
    private boolean mIsVisible;
    /**
     * Latest intent waiting for the map-and-visibility gate; a newer call replaces it, and it is
     * cleared once launched.
     */
    private Intent mPendingIntent;

    /**
     * Parsed from the incoming link in init. detectDeepLink and the helpers edit or replace it,
     * and startActivity passes it to ShinyStat.getFonte.
     */
    private Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = this.getWindow();
        // Lets the splash appear over the lock screen, dismiss the keyguard and turn the screen
        // on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        super.onCreate(savedInstanceState);
        Ln.d(TAG, "onCreate");
        PGActivity.disableRotationIfNeeded(this);

        //initialize the map, so it can start to load map tiles
        MapsInitializer.initialize(getApplicationContext());
        // retry the saved login early
        UserManager.getInstance().retryLogin(this);
        // Both gates start false, so any intent built by init below is only stored and never
        // launched from onCreate.
        mIsVisible = false;
        mIsMapReady = false;

        setContentView(R.layout.activity_splash);
        mapView = (MapView) findViewById(R.id.map);

        //get notified when the map has loaded
        if (mapView.getMap() != null) {
            // Registers onMapLoaded, which sets mIsMapReady and replays the pending intent.
            mapView.getMap().setOnMapLoadedCallback(this);
        }
        init();
    }

    private void init() {
        SettingsManager.initSettings();
        SettingsManager.settingsManager().getSelectedCategories();
        // Only hierarchical URIs are reported as referrers; opaque or missing data skips the
        // conversion report.
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().isHierarchical()) {
            // Google Ads - tracking conversion
            AdWordsConversionReporter.registerReferrer(getApplicationContext(), getIntent().getData());
        }

        // A plain launcher start has no data, so an empty string goes to Request.fromUrl. An empty
        // action from it selects the home-or-tutorial branch.
        String deeplink = getIntent().getDataString();
        if (deeplink == null) {
            deeplink = "";
        }
        // Stripping the mobile site's http and https prefixes, then the app scheme, reduces web
        // links and scheme links to the same relative path, such as info/123.
        deeplink = deeplink.replace("http://m.paginegialle.it/", "");
        deeplink = deeplink.replace("https://m.paginegialle.it/", "");
        request = Request.fromUrl(deeplink.replace(Constants.DEEPLINK_SCHEME + "://", ""), true);
        String action = request.getAction();
        if (Utils.isEmpty(action)) {
            Intent intent;
            // A user who has not finished the tutorial gets it first; the true argument makes the
            // tutorial open the home screen when it is done.
            boolean tutorialDone = Config.getInstance().getBoolean("it.evrelio.mobile.apptutorialdone");
            if (tutorialDone) {
                intent = new Intent(this, HomeActivity.class);
            } else {
                intent = TutorialActivity.newIntent(this, true);
            }
            intent.setAction(getIntent().getAction());
            startActivity(intent);
        } else {

            // detectDeepLink may rewrite the request's action. The search and detail branches
            // below therefore test request.getAction(), while the other branches test the returned
            // string.
            action = detectDeepLink(action);

            if (action.startsWith("deeplink")) {
                Intent langIntent = new Intent(this, HomeActivity.class);
                langIntent.setData(getIntent().getData());
                langIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(langIntent);
            } else if ("searchpg".equals(request.getAction()) || "searchgc".equals(request.getAction())) {
                startSearchLinkIntent(action);
            } else if ("detailpg".equals(request.getAction()) || "detailgc".equals(request.getAction())) {
                DetailListener.getSearchBundle(request, null, action);
                Bundle extras = DetailListener.getSearchBundle(request, null, action);
                Intent intent = new Intent(this, ListingOnMapActivity.class);
                intent.putExtras(extras);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                addBackStackAndStartDeepLinkIntent(intent);
            } else if (action.startsWith("richiedi-preventivi")) {
                handleEstimatesDeepLink(action);
            } else {
                Class<?> activityClass = HomeActivity.class;
                Intent intent = new Intent(this, activityClass);

                // accedi and registrati select page extras 7 and 8; any other unmatched action
                // opens the home screen with no page extra.
                if ("accedi".equals(action)) {
                    intent.putExtra("page", 7);
                } else if ("registrati".equals(action)) {
                    intent.putExtra("page", 8);
                }

                startActivity(intent);
            }
        }
    }

    private void startSearchLinkIntent(String action) {
        // descVcc, set by a naviga-style path, takes precedence over the what param as the label;
        // either one is proper-cased.
        String categoryLabel = request.getParam("descVcc");
        if (!TextUtils.isEmpty(categoryLabel)) {
            categoryLabel = ModelUtils.toProperCase(categoryLabel);
        } else {
            categoryLabel = ModelUtils.toProperCase(request.getParam("what"));
        }
        // Without a where param the search starts from the home screen. With one, it goes straight
        // to the map activity with an empty GeoTarget, tagged as a deep-link launch.
        if (TextUtils.isEmpty(request.getParam("where"))) {
            Intent langIntent = HomeActivity.newIntent(this, request, categoryLabel, action);

            langIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(langIntent);
        } else {
            Intent intent = SearchHelper.getMapActivityIntent(this, request, categoryLabel, action, new GeoTarget());
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            addBackStackAndStartDeepLinkIntent(intent);
        }
    }

    private void handleEstimatesDeepLink(String action) {
        // The request is replaced by a fresh one, so params from the incoming link do not reach
        // the estimate screen; only category may be added below.
        request.setAction("estimate/options");
        request = new Request("estimate/options");
        String estimateCategoryTag = "";

        // The tag is everything after the first slash. For example, richiedi-preventivi/Idraulici
        // gives Idraulici, which the case-insensitive checks map to
        // R.string.estimate_tag_plumbers.
        if (action.contains("/")) {
            estimateCategoryTag = action.substring(action.indexOf("/") + 1);
        }

        if (Utils.isNotEmpty(estimateCategoryTag)) {
            String catIdFromTag = null;

            if ("imbianchini".equalsIgnoreCase(estimateCategoryTag)) {
                catIdFromTag = getString(R.string.estimate_tag_painters);
            } else if ("idraulici".equalsIgnoreCase(estimateCategoryTag)) {
                catIdFromTag = getString(R.string.estimate_tag_plumbers);
            } else if ("elettricisti".equalsIgnoreCase(estimateCategoryTag)) {
                catIdFromTag = getString(R.string.estimate_tag_electicians);
            } else if ("ristrutturazioni".equalsIgnoreCase(estimateCategoryTag)) {
                catIdFromTag = getString(R.string.estimate_tag_renovations);
            } else if ("notai".equalsIgnoreCase(estimateCategoryTag)) {
                catIdFromTag = getString(R.string.estimate_tag_notaries);
            } else if ("traslochi".equalsIgnoreCase(estimateCategoryTag)) {
                catIdFromTag = getString(R.string.estimate_tag_movings);
            }

            // An unknown tag leaves category unset, but the tag is still passed to the estimate
            // screen unchanged.
            if (Utils.isNotEmpty(catIdFromTag)) {
                request.setParam("category", catIdFromTag);
            }
        }

        Intent langIntent = EstimateRequestActivity.newIntent(this, request, estimateCategoryTag, null);
        startActivity(langIntent);
    }

    /**
     * Returns the action string, which only the info/ branch changes; every other branch edits the
     * request instead. Prefix checks run first, so listing/x/y.html becomes searchpg with no what
     * or where params.
     */
    private String detectDeepLink(String action) {
        Matcher mCd = NAVIGA_PATTERN.matcher(action);
        Matcher mRwwa = FOUR_PART_PATTERN.matcher(action);
        Matcher mRww = THREE_PART_PATTERN.matcher(action);
        Matcher mRw = TWO_PART_PATTERN.matcher(action);
        Matcher mWw = SEARCH_PATTERN.matcher(action);
        if (action.startsWith("listing")) {
            request.setAction("searchpg");
        } else if (action.startsWith("searchgc")) {
            request.setAction("searchgc");
        } else if (mCd.matches()) {
            // navigation style
            request.setAction("searchpg");
            // For naviga/x-5/y.html, the categories param is x and descVcc is y.
            request.setParam("categories", mCd.group(1));
            request.setParam("descVcc", mCd.group(2));
        } else if (mRwwa.matches()) {
            // navigation style
            String where = mRwwa.group(2) + " " + mRwwa.group(4);
            String what = mRwwa.group(3);

            request.setAction("searchpg");
            request.setParam("what", what);
            request.setParam("where", where);
        } else if (mRww.matches()) {
            // navigation style
            String where = mRww.group(2);
            String what = mRww.group(3);

            request.setAction("searchpg");
            request.setParam("what", what);
            request.setParam("where", where);

        } else if (mRw.matches()) {
            // navigation style
            String where = mRw.group(1);
            String what = mRw.group(2);

            request.setAction("searchpg");
            request.setParam("what", what);
            request.setParam("where", where);

        } else if (mWw.matches()) {
            // search style
            String what = mWw.group(1);
            String where = mWw.group(2);

            request.setAction("searchpg");
            request.setParam("what", what);
            request.setParam("where", where);
        } else if (action.startsWith("info/")) {
            // For info/123/recensioni, the returned action becomes 123, section becomes reviews
            // and id becomes 123.
            action = action.replace("info/", "");
            if (action.endsWith("/recensioni")) {
                action = action.replace("/recensioni", "");
                request.setParam("section", "reviews");
            }
            request.setParam("id", action);
            request.setAction("detailpg");
        } else if (action.startsWith("detailgc/")) {
            request.setAction("detailgc");
        }
        return action;
    }

    private void addBackStackAndStartDeepLinkIntent(Intent finalDestination) {
        // Marks the intent as coming from a deep link before it goes through the gated
        // startActivity.
        finalDestination.setAction("it.evrelio.intent.action.ACTION_FROMDEEPLINK");

        startActivity(finalDestination);
    }

    @Override
    public void onTaskCompleted(Request request, String data) {

    }

    @Override
    public void onTaskFailed(Request request) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing visibility keeps a pending intent from launching while the activity is paused.
        mIsVisible = false;
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Visibility is set before the replay so the gate can pass when the map has already
        // loaded; a null pending intent is ignored by startActivity.
        mIsVisible = true;

        startActivity(mPendingIntent);
    }

    @Override
    public void onMapLoaded() {
        Ln.d(TAG, "onMapLoaded");
        mIsMapReady = true;
        // Whichever of onMapLoaded and onResume runs last launches the pending intent.
        startActivity(mPendingIntent);
    }

    @Override
    public synchronized void startActivity(Intent intent) {
        // Synchronized so the pending intent and the gates are read and cleared in one step.
        // Intents arriving once the activity is finishing are dropped.
        if (intent != null && !isFinishing()) {
            //save pending deeplink activity, though it is best to wait for map load
            mPendingIntent = intent;

            //when both deeplink activity, and map is ready, start deeplink activity
            if (mIsMapReady && mIsVisible) {
                Ln.d(TAG, "starting activity " + intent.toString());
                // Clearing first makes a later replay from onResume or onMapLoaded do nothing.
                // finish then closes the splash, so tracking and the launch happen once.
                mPendingIntent = null;
                String source = ShinyStat.getFonte(intent, request);
                ShinyStat.getInstance().trace(
                        ShinyStat.RequestBuilder.builder().start(ProxeeHandler.getShinyAction(), "1").fonte(source).build());
                AnalyticsManager.getInstance().trackStart();
                super.startActivity(intent);
                finish();
            }
        }
    }
}
