/*
 * Drives the home "experience" page, which shows an events grid and a weather forecast tile for
 * the place chosen in the where selector. Refreshes run only while the page is visible and its
 * view exists, and only when forced or when the last search is older than a resource-defined
 * interval. A refresh starts a "searchevent" request and a "forecast" request, each on its own
 * background server. One shared listener is attached to those servers only while the fragment is
 * resumed and routes results by request action to the UI updaters. Deep links and item taps hand
 * off to the map listing, event detail or forecast screens.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.ForecastListActivity;
import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.HomeExperienceAdapter;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.model.EventUtils;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetAddr;
import com.lorrinor.paginegialle.dream.widget.GridLayoutAdaptable;
import com.lorrinor.paginegialle.dream.widget.WhereView;
import com.squareup.picasso.Picasso;

import it.seat.flippingtile.FlippingTile;
import it.seat.mobile.pg.settings.SettingsManager;
import it.evrelio.core.model.Position;
import it.evrelio.core.service.Functions;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.model.Forecast;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeExperienceFragment extends BaseChildFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, WhereView.OnPositionUpdateListener {

    private static final String TAG = "HomeExperienceFragment";
    /**
     * Matches deep links on the "deeplink" authority: code 1 is the forecast path, and code 2 is
     * an events listing whose last path segment is used as a macro category slug.
     */
    static final UriMatcher sDlMatcher;
    /**
     * A single listener shared by both servers, created lazily on the first attach and detached
     * from both on pause.
     */
    private ExperienceListener mServerListener;
    private WhereView whereView;
    private View forecastCard;
    private View forecastText;
    private FlippingTile forecastTile;
    private View view;
    HomeExperienceAdapter expAdapter;
    private GridLayoutAdaptable expListView;
    SwipeRefreshLayout swiperefresh;

    /**
     * Non-null only while an events request is in flight; searchEvents starts a new request only
     * when this is null.
     */
    private BackgroundParseMwrapper mEventsServer;
    private BackgroundParseMwrapper mForecastServer;

    /**
     * The last non-empty forecast response. A later failure does not clear it, and the forecast
     * screen opens only when it is set.
     */
    private Response forecastResponse;
    /**
     * Cached so that a rebuilt adapter can be refilled after a configuration change without a new
     * search.
     */
    private ArrayList<EventResult> mEvents;
    /**
     * Wall-clock millis of the last events search that started, compared against the refresh
     * interval.
     */
    private long mLastSearchTimestamp;
    /** The location wait holds its listener weakly, so this page keeps the newest one. */
    private LocateAndSearchFragment.ReadyListener mLocateListener;

    static {
        // Both patterns register on one matcher that starts as NO_MATCH, so any other path falls
        // through the switch in handleDeepLinks.
        UriMatcher tempMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        tempMatcher.addURI("deeplink", "home/experience/forecast", 1);
        tempMatcher.addURI("deeplink", "home/experience/events/listing/*", 2);
        sDlMatcher = tempMatcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setRetainInstance(false);
        // Zero makes the first check stale: elapsed time then equals the current epoch millis, far
        // above any int interval.
        mLastSearchTimestamp = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_experience, container, false);
        forecastTile = (FlippingTile) view.findViewById(R.id.forecast_tile);
        forecastText = view.findViewById(R.id.forecast_text);
        // Must follow the inflate because it looks views up through the view field.
        setupSwipeView();
        expListView = (GridLayoutAdaptable) view.findViewById(R.id.home_exp_list);
        whereView = (WhereView) view.findViewById(R.id.select_where_btn);
        forecastCard = view.findViewById(R.id.forecast_card);
        whereView.setOnClickListener(this);
        whereView.setInitWithFakePosition(true);
        // False here, so the fresh adapter gets no cached events and waits for the first refresh.
        setupListView(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // At this point getView() is non-null, so the guard in checkAndRefreshData lets the first
        // load through when the page is visible.
        checkAndRefreshData(getUserVisibleHint(), false);
        handleDeepLinks(getArguments());
    }

    private void handleDeepLinks(Bundle args) {
        // Arguments without the deep link key, or a Uri matching neither pattern, are ignored.
        if (args != null && args.containsKey("HomePagerFragment.deeplink")) {
            Uri data = args.getParcelable("HomePagerFragment.deeplink");
            switch (sDlMatcher.match(data)) {
                case 1:
                    startLocateAndSearchForecast(args);
                    break;
                case 2: {
                    // For a link ending in /listing/concerts, the slug is "concerts" and becomes
                    // the macro category of the search.
                    String slug = data.getLastPathSegment();
                    startLocateAndSearchEvents(args, slug);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches to any request that was still running while paused, so its result still
        // reaches the UI.
        registerServerListener();
        resumeLocWaiting();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterServerListener();
        pauseLocWaiting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the adapter so the grid picks up the span count for the new configuration.
        setupListView(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Paging to this tab can trigger a load, but only when the data is stale.
        checkAndRefreshData(isVisibleToUser, false);
    }

    private void setupSwipeView() {
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swiperefresh.setOnRefreshListener(this);
    }

    private void setupListView(boolean isConfigChange) {
        final int span = getResources().getInteger(R.integer.pg_home_exp_spancount);
        int spaceItem = getResources().getDimensionPixelSize(R.dimen.pg_home_exp_tile_space);

        // Read before the old adapter is replaced. If it was mid-load, the pending response fills
        // the new adapter, so the cache is not copied in.
        boolean wasLoading = expAdapter != null && expAdapter.isLoading();
        expAdapter = new HomeExperienceAdapter(getActivity());
        expAdapter.setOnItemClickListener(this);

        expListView.setColumnCount(span);
        expListView.setInternalSpace(spaceItem);

        if (!wasLoading && isConfigChange) {
            expAdapter.setEventsData(mEvents);
        }

        expListView.setAdapter(expAdapter);
    }

    private void unregisterServerListener() {
        if (mServerListener != null) {
            if (mEventsServer != null) {
                mEventsServer.removeListener(mServerListener);
            }
            if (mForecastServer != null) {
                mForecastServer.removeListener(mServerListener);
            }
        }
    }

    /**
     * Each addListener call skips null servers and does nothing unless the fragment is resumed.
     */
    private void registerServerListener() {
        addListener(mEventsServer);
        addListener(mForecastServer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_where_btn:
                startWhereActivity(true);
                break;
            case R.id.forecast_card:
                Bundle geo = new Bundle();
                // Uses the same bundle key that the deep link flow passes to
                // startForecastActivity.
                geo.putParcelable("WhereSelectionActivity.geo", whereView.getGeoTarget(true));
                startForecastActivity(geo);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int indexPosition, long id) {
        // Taps are ignored while the grid shows its loading state.
        if (expAdapter.isLoading()) {
            return;
        }
        int iType = expAdapter.getItemViewType(indexPosition);
        switch (iType) {
            case 1:
                startTopEventActivity(indexPosition);
                break;
            case 2:
                onOneTapListing(indexPosition);
                break;
        }
    }

    private void onOneTapListing(int eventIndex) {
        EventResult event = (EventResult) expAdapter.getItemModel(eventIndex);
        // A missing item, or one with id "dummy", gets an error toast instead of a search.
        if (event == null || "dummy".equals(event.getId())) {
            Toast.makeText(getActivity(), getString(R.string.error_no_event_found), Toast.LENGTH_SHORT).show();
        } else {
            // With no geo target the tap does nothing.
            GeoTarget geoTarget = whereView.getGeoTarget(true);
            if (geoTarget != null) {
                startOneTapListing(event, geoTarget);
            }
        }
    }

    /**
     * Builds an events search for one macro category around the geo target. It covers today
     * through today plus the date-horizon resource, with the page size taken from settings and an
     * empty "what". It then opens the map results with a title and logs the search to ShinyStat.
     */
    void startOneTapListing(EventResult event, GeoTarget geoTarget) {
        Request request = new Request("searchevent");
        GeoTargetAddr loc = GeoTargetAddr.from(geoTarget);
        loc.fillParams(request.getParams());
        request.setParam("categories", event.getMacroCategory());
        request.setParam("pagesize", "" + SettingsManager.settingsManager().getResultNumber());
        request.setParam("from", day(0));
        request.setParam("to", day(getResources().getInteger(R.integer.pg_homepageexp_datehorizon)));
        request.setParam("what", "");

        // The all-categories value gets the generic events label; any other category gets its
        // localized name in proper case.
        String SearchResultTextStrip = EventUtils.getAllCategories().equals(event.getMacroCategory()) ?
                getString(R.string.events) : ModelUtils.toProperCasePhrase(EventUtils.getString(getResources(), event.getMacroCategory(), true));

        // register to Shinystat
        ShinyStat.getInstance().setSearchMode("EVENTI");
        ShinyStat.getInstance().setAppMode("EVENTI");
        ShinyStat.getInstance().trace(
                ShinyStat.RequestBuilder.builder().pag("LISTING_B")
                        .cosa(event.getMacroCategory())
                        .build());

        SearchHelper.startMapIntent(getActivity(), request, SearchResultTextStrip,
                "RICERCA_E", geoTarget);
    }

    private void startTopEventActivity(int eventIndex) {
        EventResult event = (EventResult) expAdapter.getItemModel(eventIndex);
        if (event == null || "dummy".equals(event.getId())) {
            Toast.makeText(getActivity(), getString(R.string.error_no_event_found), Toast.LENGTH_SHORT).show();
        } else {
            // register to Shinystat
            ShinyStat.getInstance().setSearchMode("EVENTI");
            ShinyStat.getInstance().setAppMode("EVENTI");
            ShinyStat.getInstance().trace(
                    ShinyStat.RequestBuilder.builder().pag("EVENTI").action("LISTING_EXP").user(event.getName())
                            .build());

            Intent intent = new Intent(getActivity(), ListingOnMapActivity.class);
            intent.putExtra("ListingOnMapActivity.result", event);
            getActivity().startActivity(intent);
        }
    }

    void startForecastActivity(Bundle args) {
        // Without a stored forecast response, nothing happens.
        if (forecastResponse != null) {
            // register to Shinystat
            ShinyStat.getInstance().trace(
                    ShinyStat.RequestBuilder.builder().pag("METEO")
                            .build());

            Intent intent = ForecastListActivity.intentForForecast(getContext(), forecastResponse);
            intent.putExtras(args);
            getActivity().startActivity(intent);
        }
    }

    // EVENTS AND WEATHER FORECAST SERVER METHOD
    private void searchMeteo(GeoTarget whereGps) {
        // Does nothing while a forecast request is in flight. The range runs from today to today
        // plus 4, so five days inclusive.
        if (mForecastServer == null) {
            Request request = new Request("forecast");
            request.setParam("from", day(0));
            request.setParam("to", day(4));
            whereGps.fillParams(request.getParams());

            mForecastServer = new BackgroundParseMwrapper(Response.class);
            // A null return from process means the request did not start. It is treated as an
            // immediate failure, which restores the forecast tile.
            if (mForecastServer.process(request) != null) {
                addListener(mForecastServer);
            } else {
                onTaskFailedForecast();
            }
        }
    }

    private void searchEvents(GeoTarget geoTarget) {
        Ln.d(TAG, "searchEvents");
        // Requests only from today to the date horizon, and only when no events request is
        // running. A request that fails to start empties the grid at once.
        if (mEventsServer == null) {
            Request request = new Request("searchevent");
            GeoTargetAddr loc = GeoTargetAddr.from(geoTarget);
            loc.fillParams(request.getParams());
            request.setParam("vetrina", "1");
            request.setParam("from", day(0));
            request.setParam("to", day(getResources().getInteger(R.integer.pg_homepageexp_datehorizon)));
            mEventsServer = new BackgroundParseMwrapper(Response.class);
            if (mEventsServer.process(request) != null) {
                addListener(mEventsServer);
            } else {
                onTaskFailedEvents();
            }
        }
    }

    /**
     * Attaching is skipped when not resumed; onResume attaches later, so results are never
     * delivered to a paused page.
     */
    private void addListener(BackgroundParseMwrapper mServer) {
        if (mServer != null && isResumed()) {
            initExperienceListenerIfNeeded();
            mServer.addListener(mServerListener);
        }
    }

    private void initExperienceListenerIfNeeded() {
        if (mServerListener == null) {
            mServerListener = new ExperienceListener();
        }
    }

    /**
     * Formats today plus d days as yyyyMMdd with zero padding. For month 3, day 5 of year Y it
     * gives Y followed by "0305".
     */
    private String day(int d) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, d);

        // Calendar.MONTH is zero-based, hence the +1.
        String m = "" + (cal.get(Calendar.MONTH) + 1);
        String dd = "" + cal.get(Calendar.DAY_OF_MONTH);
        if (m.length() < 2) {
            m = "0" + m;
        }
        if (dd.length() < 2) {
            dd = "0" + dd;
        }

        return cal.get(Calendar.YEAR) + m + dd;
    }

    private void updateUiForecast(Response response) {
        // Only a non-null response with at least one forecast makes the card clickable. Null
        // input, which comes from the failure paths, removes the click handler.
        if (Utils.isNotEmpty(response) && Utils.isNotEmpty(response.getForecasts())) {
            forecastResponse = response;
            ArrayList<Forecast> forecasts = response.getForecasts();
            // The first entry is taken as today, and ModelUtils picks its current slot. If no slot
            // is found, the old icon and texts stay.
            Forecast today = forecasts.get(0);
            Forecast currentForecast = ModelUtils.getCurrentForecast(today);
            if (currentForecast != null) {
                // set icon
                ImageView iconView = (ImageView) view.findViewById(R.id.forecast_image);
                String imgUri = getString(R.string.pg_forecast_img_uri, currentForecast.getValue());
                Picasso.with(getContext()).load(imgUri).noFade().into(iconView);
                iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.pg_yellow));
                ((TextView) view.findViewById(R.id.temperature)).setText(String.format("%s°C", currentForecast.getTemperature()));
                ((TextView) view.findViewById(R.id.forecast)).setText(today.getForecast());
            }
            forecastCard.setOnClickListener(this);
        } else {
            forecastCard.setOnClickListener(null);
        }
        // Runs on every outcome, undoing the hide and flip that refreshData performed.
        forecastText.setVisibility(View.VISIBLE);
        forecastTile.flip(true, 0);
    }

    private void updateUiEvents(Response response) {
        // Both the cache and the adapter take the events from the same response.
        mEvents = response.getEvents();
        expAdapter.setEventsData(response.getEvents());
    }

    void onTaskFailedForecast() {
        onTaskCompletedForecast(null);
    }

    void onTaskFailedEvents() {
        // Clearing the server lets the next refresh start a new request; the adapter receives null
        // data.
        mEventsServer = null;
        expAdapter.setEventsData(null);
    }

    void onTaskCompletedForecast(Response response) {
        // Nulled before updating the UI so that a later refresh can issue a new forecast request.
        mForecastServer = null;
        updateUiForecast(response);
    }

    void onTaskCompletedEvents(Response response) {
        mEventsServer = null;
        updateUiEvents(response);
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        // A new bundle forces a reload. Deep links are handled now if the view exists; otherwise
        // they are merged into the arguments so onViewCreated handles them.
        checkAndRefreshData(getUserVisibleHint(), true);
        if (view == null) {
            getArguments().putAll(args);
        } else {
            handleDeepLinks(args);
        }
    }

    @Override
    public WhereView getWhereView() {
        return whereView;
    }

    private void resumeLocWaiting() {
        GeoTarget geoTarget = whereView.getGeoTarget(false);
        // Listens for positions only in geo mode 1, and only while the current target is missing
        // or has no payload.
        if (whereView.getGeoMode() == 1 && (geoTarget == null || !geoTarget.hasPayload())) {
            whereView.setPositionListener(this);
        }
    }

    private void pauseLocWaiting() {
        whereView.setPositionListener(null);
    }

    @Override
    public void onPositionUpdate(Position position) {
        // Stops listening after the first position. A forced reload follows only if mode 1 still
        // holds.
        pauseLocWaiting();
        if (whereView.getGeoMode() == 1) {
            checkAndRefreshData(getUserVisibleHint(), true);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden after the medium animation time whether or not loading has
        // finished; the swipe stays disabled until the events arrive.
        int showRefreshTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        swiperefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                swiperefresh.setRefreshing(false);
            }
        }, showRefreshTime);

        // refresh list
        checkAndRefreshData(true, true);
    }

    private void checkAndRefreshData(boolean isVisibleToUser, boolean forceIfUIisOk) {
        // Returns when the page is hidden, before onCreateView has built the adapter, or when no
        // view exists.
        if (!isVisibleToUser || expAdapter == null || getView() == null) {
            return;
        }

        // For example, with a 60000 ms interval, 61000 ms since the last search is stale and 59000
        // ms is not.
        long timeDiff = Calendar.getInstance().getTimeInMillis() - mLastSearchTimestamp;
        int maxTimeDiff = getResources().getInteger(R.integer.pg_homepageexp_refreshinterval);
        boolean isDataStale = timeDiff > maxTimeDiff;

        // A forced refresh cancels any running requests first, because the search methods do
        // nothing while a server is set.
        if (forceIfUIisOk) {
            stopKillDestroyServer();
            refreshData();
        } else if (isDataStale) {
            if (!expAdapter.isLoading()) {
                refreshData();
            }
        }
    }

    private void refreshData() {
        // Swipe is disabled until the listener sees the adapter leave its loading state.
        swiperefresh.setEnabled(false);
        searchEvents(whereView.getGeoTarget(true));
        // The tile is hidden before searchMeteo so that a forecast failing to start, which flips
        // it back at once, ends visible.
        forecastText.setVisibility(View.INVISIBLE);
        forecastTile.flip(false, 0);
        searchMeteo(whereView.getGeoTarget(true));

        // The loading state and timestamp are set only when the events request actually started. A
        // failed start leaves the timestamp alone, so the next visible check retries.
        if (mEventsServer != null) {
            expAdapter.setLoading();
            mLastSearchTimestamp = Calendar.getInstance().getTimeInMillis();
        } else {
            // no events search running
            swiperefresh.setEnabled(true);
        }
    }

    private void stopKillDestroyServer() {
        // Detaches first so that the cancelled tasks cannot call back into the page.
        unregisterServerListener();
        stopKillServer(mEventsServer);
        stopKillServer(mForecastServer);
        mEventsServer = null;
        mForecastServer = null;
    }

    private void stopKillServer(GenericServer server) {
        if (server != null) {
            server.cancel(true);
        }
    }

    private void startLocateAndSearchForecast(Bundle args) {
        LocateAndSearchFragment locateAndSearchFragment =
                LocateAndSearchFragment.newInstance(args, mLocateListener = new LocateAndSearchFragment.ReadyListener() {
                    @Override
                    public void onBundleReady(Bundle processedBundle) {
                        startForecastActivity(processedBundle);
                    }
                });
        PGActivity.get(HomeExperienceFragment.this).showDialogFragment(locateAndSearchFragment, "homeactivity.locateSearchFragment");
    }

    private void startLocateAndSearchEvents(Bundle args, String slug) {
        LocateAndSearchFragment locateAndSearchFragment =
                LocateAndSearchFragment.newInstance(args, mLocateListener = new LocateAndSearchFragment.ReadyListener() {
                    @Override
                    public void onBundleReady(Bundle processedBundle) {
                        // A placeholder event carrying only the slug as macro category, paired
                        // with the geo target from the processed bundle.
                        EventResult event = new EventResult();
                        event.setMacroCategory(slug);
                        startOneTapListing(event, processedBundle.<GeoTarget>getParcelable("WhereSelectionActivity.geo"));
                    }
                });
        PGActivity.get(HomeExperienceFragment.this).showDialogFragment(locateAndSearchFragment, "homeactivity.locateSearchFragment");
    }

    /**
     * Dispatches by request action: "searchevent" goes to the events handlers and "forecast" to
     * the forecast handlers. Other actions only update the swipe state.
     */
    private class ExperienceListener implements GenericTaskListener<Response> {
        @Override
        public void onTaskCompleted(Request request, Response result) {
            // A response that Functions reports as not OK takes the same path as a failed task.
            if (Functions.isResponseNotOk(result)) {
                onTaskFailed(request);
            } else {
                if ("searchevent".equals(request.getAction())) {
                    onTaskCompletedEvents(result);
                } else if ("forecast".equals(request.getAction())) {
                    onTaskCompletedForecast(result);
                }
            }
            // Swipe is re-enabled only once the events grid has stopped loading, so a forecast
            // result arriving first keeps it disabled.
            swiperefresh.setEnabled(!expAdapter.isLoading());
        }

        @Override
        public void onTaskFailed(Request request) {
            // A null request cannot be routed to either handler, so only the swipe state is
            // updated.
            if (request != null) {
                if ("searchevent".equals(request.getAction())) {
                    onTaskFailedEvents();
                } else if ("forecast".equals(request.getAction())) {
                    onTaskFailedForecast();
                }
            }
            swiperefresh.setEnabled(!expAdapter.isLoading());
        }
    }
}
