/*
 * Map screen with a sliding info panel that shows either a result list or a single detail for a
 * search. Setup runs in a fixed order: layout, toolbar, map fragment, and only then the intent,
 * because detail and listing setup both focus or resize mMapFragment. handleIntent routes by
 * extras: an index, result or detail extra opens a detail fragment. Any other intent opens a
 * listing, built either from a Request through onNewSearch or from a service name. Fragments call
 * back into the public onResultClick, onNewSearch, onNewList and onFail methods, which swap the
 * panel's fragment and update the map POIs. On phones the panel can collapse, and
 * mIsBottomPanelVisible tracks that state for back handling and getVisibleRect.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.lorrinor.paginegialle.dream.fragment.EventDetailFragment;
import com.lorrinor.paginegialle.dream.fragment.EventListingFragment;
import com.lorrinor.paginegialle.dream.fragment.ListingFragment;
import com.lorrinor.paginegialle.dream.fragment.MapFragment;
import com.lorrinor.paginegialle.dream.listener.DetailListener;
import com.lorrinor.paginegialle.dream.listener.MapActionListener;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.manager.FilterDataSource;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;

import it.seat.mobile.pg.detail.DetailFragment;
import it.evrelio.core.model.Position;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Result;

public class ListingOnMapActivity extends PGActivity implements View.OnClickListener {

    /**
     * Map fragment.
     */
    MapFragment mMapFragment;
    /**
     * Listing response used for index lookups in createDetailFragmentFromInput. It is set by
     * handleIntent and replaced by onNewList.
     */
    private Response mResponse;
    /**
     * True on phones, where the panel can collapse. False on tablets, where the layout is fixed.
     */
    private boolean mIsMapCollapsible;
    private Toolbar mToolbar;
    /**
     * True while the info panel is expanded. It is read by back handling, the compress button and
     * getVisibleRect.
     */
    private boolean mIsBottomPanelVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        setupTracker();
        setupToolbar();

        setupMapFragment();
        // On recreation the fragment manager restores the panel itself, so the intent is handled
        // only on a fresh start.
        if (null == savedInstanceState) {
            handleIntent(getIntent());

        }
    }

    private void setupViews(){
        setContentView(R.layout.activity_map_listing);
        // The panel starts expanded. setupMapFragment reads this flag for the compress button, so
        // it must be set first.
        mIsBottomPanelVisible = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before handleIntent because getPgListingFromInput and
        // createDetailFragmentFromInput read getIntent() rather than the intent passed in.
        this.setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retval = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up with more than one back stack entry just pops and stops. With one entry or
                // none it falls through to the route cases, collapsing the panel, and then into
                // default, so super also sees the item.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                    break;
                }
            // Route choices collapse the panel and then fall through to default, so super still
            // handles them.
            case R.id.short_route:
            case R.id.ped_route:
            case R.id.quick_route:
            case R.id.no_toll_route:
                toggleListingPanel(false);
            default:
                retval = super.onOptionsItemSelected(menuItem);
                break;
        }
        return retval;
    }

    private PGListingResponse getPgListingFromInput() {
        PGListingResponse pgListing = null;
        // With an index extra the list comes from the listing extra. Without an index or a detail
        // extra it comes from the response extra. A detail-only intent yields null. getExtras() is
        // dereferenced directly, so the intent must carry extras.
        if (getIntent().getExtras().get("ListingOnMapActivity.index") != null) {
            pgListing = (PGListingResponse) getIntent().getExtras().get("ListingOnMapActivity.listing");

        } else if (!getIntent().hasExtra("ListingOnMapActivity.detail")) {
            pgListing = (PGListingResponse) getIntent().getExtras().get("ListingOnMapActivity.response");
        }
        return pgListing;
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The search text extra becomes the title. Without it, the default title stays.
                if (getIntent().hasExtra("ListingOnMapActivity.what") ) {
                    actionBar.setTitle(getIntent().getStringExtra("ListingOnMapActivity.what"));
                }
            }
        }
    }

    private void setupTracker() {

    }

    private void handleIntent(Intent intent) {
        mResponse = getPgListingFromInput();
        // clear is called on the shared FilterDataSource for every handled intent, before any
        // fragment is set up.
        FilterDataSource.getInstance().clear();

        if (intent.hasExtra("ListingOnMapActivity.index") || intent.hasExtra("ListingOnMapActivity.result") ||
                intent.hasExtra("ListingOnMapActivity.detail")) {
            setupDetailFragment(intent);
        } else {
            setupListingFragment(intent);
        }
    }

    /**
     * Setup fragment to display overlay
     */
    private void setupDetailFragment(Intent intent) {
        // The map's visible area is re-applied for the current collapsibility before the panel
        // content changes.
        mMapFragment.setVisibleMapRect(mIsMapCollapsible);
        Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.info_panel);

        Fragment fragment = createDetailFragmentFromInput(intent);

        if (fragment == null) {
            throw new RuntimeException(
                    "cannot instance detail fragment: not enough param");
        }
        // When the panel already holds a fragment, the detail slides in to replace it. The entry
        // is tagged and back-stacked under the old fragment's class name, so back slides the
        // detail out and restores the previous fragment.
        if (prevFragment != null) {
            String backStack = prevFragment.getClass().getCanonicalName();
            fragment.setArguments(intent.getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right
                    )
                    .replace(
                            R.id.info_panel, fragment, backStack).addToBackStack(backStack)
                    .hide(prevFragment).commit();
        } else {
            // With an empty panel, the fragment is added under a fixed tag through the base
            // createFragment helper.
            String tag = "ListingOnMapActivity.TAG_DETAIL_FRAGMENT";
            createFragment(
                    fragment,
                    intent.getExtras(),
                    tag,
                    R.id.info_panel,
                    tag,
                    true);
        }
        supportInvalidateOptionsMenu();
    }

    private Fragment createDetailFragmentFromInput(Intent intent) {
        Fragment result = null;
        if (intent.hasExtra("ListingOnMapActivity.index")) {
            // The index is read from getIntent() and defaults to 0. mResponse must already hold
            // the listing extra from getPgListingFromInput for this lookup to succeed.
            Result r = (Result) mResponse.getResults().get(getIntent().getIntExtra("ListingOnMapActivity.index", 0));
            result = new DetailFragment();
            mMapFragment.focusPoint(r);
        } else if (intent.hasExtra("ListingOnMapActivity.result")) {
            result = new EventDetailFragment();
            Result r = (Result) intent.getSerializableExtra("ListingOnMapActivity.result");
            mMapFragment.focusPoint(r);
        } else if (intent.hasExtra("ListingOnMapActivity.detail")) {
            // A detail intent may carry no Position. In that case the map stays unfocused, but a
            // DetailFragment is still created.
            Position pos = intent.getParcelableExtra("ListingOnMapActivity.detail");
            result = new DetailFragment();
            if (pos != null) {
                mMapFragment.focusPoint(pos);
            }
        }
        return result;
    }

    private void setupListingFragment(Intent intent) {
        if (intent.hasExtra("ListingOnMapActivity.request")) {
            Request r = (Request) intent.getSerializableExtra("ListingOnMapActivity.request");
            String step = intent.getStringExtra("ListingOnMapActivity.action");
            // A Request starts a fresh search without popping the back stack, and the listing is
            // added to the back stack.
            onNewSearch(r, step, false, true);
        } else {

            String tag = "ListingOnMapActivity.TAG_LIST_FRAGMENT";
            Fragment f;
            // Without a request, the service extra must be present. "searchevent" selects the
            // event list, and any other value selects the standard list.
            if (intent.getStringExtra("ListingOnMapActivity.service").equals("searchevent")) {
                f = new EventListingFragment();
            } else {
                f = new ListingFragment();
            }

            createFragment(f,
                    getIntent().getExtras(),
                    tag,
                    R.id.info_panel,
                    tag,
                    true);
        }
    }

    private void setupMapFragment() {
        // Phones get a collapsible map and tablets a fixed one. On tablets, toggleListingPanel
        // does nothing.
        mIsMapCollapsible = !getResources().getBoolean(R.bool.is_tablet);

        mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        mMapFragment.setVisibleMapRect(mIsMapCollapsible);
        mMapFragment.getSeatMap().setFreezeMap(mIsMapCollapsible);
        // Tapping the map collapses the panel to show the full map.
        mMapFragment.getMap().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleListingPanel(false);
            }
        });

        View btn = findViewById(R.id.listing_back_compress_btn);
        if (mIsMapCollapsible) {
            btn.setOnClickListener(this);
            // Inside this branch the map is always collapsible, so visibility depends only on the
            // panel flag, which setupViews set to true.
            btn.setVisibility((mIsMapCollapsible && mIsBottomPanelVisible) ? View.VISIBLE : View.GONE);
        }
    }

    public void toggleListingPanel(boolean viewDimension) {
        View infoPanel = findViewById(R.id.info_panel);
        if (mIsMapCollapsible){
            // True expands the panel and false collapses it. The flag, map freezing and the
            // visible map rect all follow this same value.
            mIsBottomPanelVisible = viewDimension;
            mMapFragment.getSeatMap().setFreezeMap(viewDimension);
            mMapFragment.setVisibleMapRect(viewDimension);
            View btn = findViewById(R.id.listing_back_compress_btn);

            if (Build.VERSION.SDK_INT >= 13){

                // Retrieve the system's default "short" animation time.
                int mShortAnimationDuration = getResources().getInteger(
                        android.R.integer.config_shortAnimTime);

                infoPanel.clearAnimation();
                // Collapsing slides the panel down by its own measured height. For a 900 px panel,
                // translationY goes from 0 to 900, and expanding returns it to 0. The button is
                // offset by the same amount, so it moves with the panel.
                infoPanel.animate().setDuration(mShortAnimationDuration)
                        .translationY(
                                viewDimension ? 0 : infoPanel.getMeasuredHeight());

                btn.clearAnimation();
                btn.animate().setDuration(mShortAnimationDuration)
                        .translationY(
                                !viewDimension ? infoPanel.getMeasuredHeight() : 0);

            } else {
                // Below the level checked here, the panel is shown or hidden without animation.
                infoPanel.setVisibility(viewDimension ? View.VISIBLE : View.GONE);
            }

            btn.setVisibility(viewDimension ? View.VISIBLE : View.GONE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.info_panel);
            // The fragment in the panel is told the new state when it implements
            // MapActionListener.
            if (fragment instanceof MapActionListener) {
                ((MapActionListener)fragment).onMapToggle(mIsBottomPanelVisible);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first exits routing, then re-expands a collapsed panel, and only after that
        // performs the normal back action.
        if (mMapFragment.isRouting()) {
            mMapFragment.removeRoute(true);
            toggleListingPanel(true);
        } else if (!mIsBottomPanelVisible) {
            toggleListingPanel(true);
        } else {
            super.onBackPressed();
        }
    }

    public void onResultClick(Result result, Request request) {
        toggleListingPanel(true);
        // A null result only expands the panel. Non-event results must be FullResult instances for
        // this cast to succeed.
        if (result != null) {
            if (result instanceof EventResult) {
                onResultClick((EventResult) result, request);
            } else {
                onResultClick((FullResult)result, request);
            }
        }
    }

    public void onResultClick(FullResult result, Request request) {
        toggleListingPanel(true);
        // Without a request, only the panel is expanded. No detail is shown and the map is not
        // focused.
        if (request != null) {
            Bundle bundle = DetailListener.getSearchBundle(request, "SCHEDA_LISTATO");
            bundle.putSerializable("ListingOnMapActivity.result", result);

            Fragment f = new DetailFragment();
            createFragment(
                    f,
                    bundle,
                    "ListingOnMapActivity.TAG_DETAIL_FRAGMENT",
                    R.id.info_panel,
                    "ListingOnMapActivity.TAG_DETAIL_FRAGMENT",
                    true);
            mMapFragment.focusPoint(result);
        }
    }

    public void onSingleResult(FullResult result) {
        // This only focuses the map and leaves the panel as it is.
        mMapFragment.focusPoint(result);
    }

    public void onResultClick(EventResult result, Request request) {
        toggleListingPanel(true);
        // The event detail view is traced with ShinyStat before the fragment is added.
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                .pag("EVENTI")
                .action("SCHEDA_LISTATO")
                .build());

        Bundle bundle = new Bundle();
        bundle.putSerializable("ListingOnMapActivity.result", result);

        Fragment f = new EventDetailFragment();
        createFragment(
                f,
                bundle,
                "ListingOnMapActivity.TAG_DETAIL_FRAGMENT",
                R.id.info_panel,
                "ListingOnMapActivity.TAG_DETAIL_FRAGMENT",
                true);
        mMapFragment.focusPoint(result);
    }

    public void onNewSearch(Request request, String action, boolean pop) {
        // When pop is true, the whole back stack is cleared and no entry is added, so the new list
        // becomes the root. When pop is false, the stack is kept and an entry is added that back
        // can undo.
        onNewSearch(request, action, pop, !pop);
    }

    private void onNewSearch(Request request, String action, boolean pop, boolean addToBackStack) {
        // The arguments combine the request with the title and geo target from the current intent,
        // which onActivityResult may have updated.
        Bundle args = SearchHelper
                .getSearchBundle(
                        request,
                        getIntent().getStringExtra("ListingOnMapActivity.what"),
                        action,
                        (GeoTarget) getIntent().getParcelableExtra("WhereSelectionActivity.geo")
                );
        Fragment listingFragment;
        String tag;
        if (request.getAction().equals("searchevent")) {
            tag = EventListingFragment.class.getCanonicalName();
            listingFragment = new EventListingFragment();

        }else {
            tag = ListingFragment.class.getCanonicalName();
            listingFragment = new ListingFragment();
        }
        listingFragment.setArguments(args);

        if (pop) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued before
            // the replace below is committed, so it runs first.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );
        transaction.replace(R.id.info_panel, listingFragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // The map gets no POIs until onNewList delivers the new response.
        mMapFragment.setPois(null, false);
    }

    public void onNewList(Response response) {
        mResponse = response;
        // mResponse takes the new value even when it is null, but the map is only updated for a
        // non-null response.
        if (mResponse != null) {
            mMapFragment.setPois(mResponse, true);
        }
    }

    public void onFail(Request request, final Runnable retryAction) {
        // The indefinite snackbar stays until it is dismissed or its retry is tapped. Retry reruns
        // the caller's action and expands the panel.
        Snackbar snackbar = Snackbar.make(mMapFragment.getView(), R.string.error, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.search_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryAction.run();
                        toggleListingPanel(true);
                    }
                });
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 66:
                // Request code 66 is forwarded to the map fragment, but only once that fragment
                // exists.
                if (mMapFragment != null) {
                    mMapFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1:
                // A successful result for code 1 merges its extras into the current intent. Later
                // reads, such as the title and geo lookups in onNewSearch, then see the returned
                // values. data must be non-null here.
                if (resultCode == RESULT_OK && getIntent() != null) {
                    getIntent().putExtras(data.getExtras());
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listing_back_compress_btn:
                // The compress button flips the panel between expanded and collapsed.
                toggleListingPanel(!mIsBottomPanelVisible);
            break;
        }
    }

    public void showNavMenu(View ignore){
        mToolbar.showOverflowMenu();
    }

    /**
     * Get visible rect for collapsibility
     * @param rect Map rect
     */
    public void getVisibleRect(Rect rect) {
        // While the panel is expanded, the rect is narrowed to the band between the toolbar and
        // the panel. For example, a rect from 0 to 1920 with the toolbar bottom at 200 and a 600
        // px panel becomes 200 to 1320. A collapsed panel leaves the rect untouched.
        if (mIsBottomPanelVisible) {
            View button = findViewById(R.id.info_panel);
            rect.bottom -= button.getHeight();
            rect.top = mToolbar.getBottom();
        }
    }


}
