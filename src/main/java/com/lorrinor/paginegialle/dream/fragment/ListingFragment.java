/*
 * Shows the results of a listing search in a list, with a summary header, optional enlargement, ad
 * and pagination footers, and an empty-state panel. The base class calls bindResponseToListView
 * with each result, and that method caches the response that the header, menu, paging and click
 * handling read afterwards. Filters come from the shared FilterDataSource, keyed by a
 * "featuredfilters" request built from the current search. When the filter screen returns OK, the
 * fragment reloads filters, and the loaded callback turns the selected filters into a filterby
 * parameter and starts a new search. Sort items and the next-page action also change the
 * response's request and search again, and usage stats are traced after each result or error and
 * when the map is hidden.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorrinor.paginegialle.dream.FilterActivity;
import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ListingResultAdapter;
import com.lorrinor.paginegialle.dream.adapter.binder.CardViewBinderFactory;
import com.lorrinor.paginegialle.dream.adapter.binder.FullResultViewBinder;
import com.lorrinor.paginegialle.dream.listener.MapActionListener;
import com.lorrinor.paginegialle.dream.listener.PpgActionClickListener;
import com.lorrinor.paginegialle.dream.manager.FilterDataSource;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetAddr;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetPosition;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;
import com.lorrinor.paginegialle.dream.widget.WhereView;

import it.seat.mobile.pg.ads.AdBubblePresenter;
import it.seat.mobile.pg.ads.AdContract;
import it.evrelio.core.login.UserManager;
import it.evrelio.core.model.Position;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Filter;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Sort;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own row-click, map, filter data source and ad bubble callback, so it registers
 * itself with each source rather than using separate listener objects.
 */
public class ListingFragment extends BaseListingOnMapFragment<PGListingResponse>
        implements View.OnClickListener, AdapterView.OnItemClickListener, MapActionListener,
        FilterDataSource.FilterDataSourceListener, AdContract.AdBubbleView {
    /**
     * Created only when a response with results is bound; onItemClick checks it for null before
     * reading items.
     */
    private ListingResultAdapter adapter;
    /**
     * Captured in onPrepareOptionsMenu so the filter-loaded callback can show it; while it is
     * null, loaded filters are ignored entirely.
     */
    private MenuItem filterMenuItem;
    /**
     * Holds the last loaded model whose filter list was non-null, and is reset to null when a load
     * returns no filter list.
     */
    private FilterDataSource.FilterModel filterModel;
    /**
     * Set true only when the filter screen returns OK, so that only the next filter-loaded
     * callback rewrites filterby and searches again; the callback then clears it.
     */
    private boolean applyFiltersToListing = false;
    /**
     * Cached by bindResponseToListView; onOptionsItemSelected, gotoNextPage and getResumeText read
     * it directly, so they assume a response has already been bound.
     */
    private PGListingResponse response;

    /**
     * Panel with the call action buttons; setEmptyText shows it only for the no-results state and
     * hides it for errors.
     */
    private View mPpgSorryWrapper;
    private TextView mEmptyText;
    private View mEmptyContainer;
    /**
     * AD
     */
    private PublisherAdView mAdView;
    /**
     * Given the response in setupAdView, attached on resume and detached on pause, and calls back
     * into loadAd while attached.
     */
    private AdBubblePresenter mAdPresennter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAdPresennter = new AdBubblePresenter();
        /* Fast Load Filter */
        if (getCurrentRequest() != null) {
            FilterDataSource.getInstance().loadFiltersForRequest(requestFeatureFilter(getCurrentRequest()));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAdView();
        // Matches the addListener in onResume, so filter callbacks only reach this fragment
        // between resume and pause.
        FilterDataSource.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        FilterDataSource.getInstance().addListener(this);
        reseumeAdView();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the banner before the base tears down the view hierarchy that holds it.
        destroyAdView();
        super.onDestroyView();
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ppg_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPpgSorryWrapper = view.findViewById(R.id.ppg_sorry_wrapper);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mEmptyContainer = view.findViewById(R.id.empty_container);
    }

    @Override
    protected GenericServer<PGListingResponse> getSearchServer(Request request) {
        // The request argument is not used: every search goes to the same service and is parsed as
        // a listing response.
        return new GenericServer<PGListingResponse>(Mwrapper.getService(), PGListingResponse.class);
    }

    @Override
    protected void bindResponseToListView(LayoutInflater inflater) {
        response = (PGListingResponse) getResponse();
        ListView resultListView = getListView();
        String tag = null;
        if (response.getWhat() != null) {
            tag = response.getWhat();
        } else if (response.getCategories() != null && !response.getCategories().isEmpty()) {
            tag = response.getRequest().getParam("categories");
        }

        // Header and footers are added before setAdapter (inside setupPaginationListView), because
        // on older Android versions ListView accepts them only before an adapter is set.
        setupResumeHeaderView(inflater, resultListView);
        setupPaginationListView(inflater, resultListView);
        setListShown(true);
        // Passes isError false, so an empty result shows the apology panel with its call actions.
        setupEmptyText(response);

        // Searches with action "searchgc" send no stats; every other action goes through
        // sendStats.
        boolean isGcSearch = getCurrentRequest().getAction().equals("searchgc");
        sendStats(isGcSearch);
    }


    private void setupEmptyText( PGListingResponse response) {

        // The name carries its own leading space so the string reads correctly with or without a
        // logged-in user, for whom it stays empty.
        String username = "";
        if (UserManager.getInstance().getUser() != null) {
            username = " " + ModelUtils.toProperCasePhrase(UserManager.getInstance().getUser().getFirstname());
        }
        // getResumeText(null) returns the bare summary without wrapping it in another format.
        setEmptyText(Html.fromHtml(getString(R.string.result_pg_none_found, username, getResumeText(null))), false);

        // The text and image call actions share one listener built from the current results.
        PpgActionClickListener ppgActionClickListener = new PpgActionClickListener(response.getResults());
        mPpgSorryWrapper.findViewById(R.id.ppg_call_action).setOnClickListener(ppgActionClickListener);
        mPpgSorryWrapper.findViewById(R.id.ppg_call_action_img).setOnClickListener(ppgActionClickListener);
    }


    @Override
    public void onError() {
        super.onError();
        // Same stats step as the success path, run after the base has handled the error.
        boolean isGcSearch = getCurrentRequest().getAction().equals("searchgc");
        sendStats(isGcSearch);
    }


    @Override
    public void setEmptyText(CharSequence text) {
        // The one-argument form always treats the text as an error, which hides the apology panel.
        setEmptyText(text, true);
    }


    private void setEmptyText(CharSequence text, boolean isError) {

        // The empty view is set on every call so the container appears whenever the adapter has no
        // rows.
        getListView().setEmptyView(mEmptyContainer);

        mPpgSorryWrapper.setVisibility(PgViewUtils.toVisibility(!isError));
        mEmptyText.setText(text);

    }

    /**
     * Traces only for non-"searchgc" searches whose arguments hold a non-null geo target; in any
     * other case nothing is sent.
     */
    private void sendStats(boolean isGcSearch) {
        if (!isGcSearch) {
            String flt = getShinyFilter(getCurrentRequest());
            if (getArguments() != null && getArguments().containsKey("WhereSelectionActivity.geo")) {
                GeoTarget geoTarget = getArguments().getParcelable("WhereSelectionActivity.geo");
                if (geoTarget != null) {
                    ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().listing(getCurrentRequest(), getResponse(), flt).dove(geoTarget.geoMode, geoTarget.getPayload()).build());
                }
            }

        }
    }

    /**
     * Joins the names of the selected filters with commas, e.g. filters named A and B give "A,B";
     * with no model or no selection it returns "NO". The model is looked up under the same
     * featuredfilters key used for loading.
     */
    private String getShinyFilter(Request request) {
        StringBuilder builder = new StringBuilder();
        FilterDataSource.FilterModel f = FilterDataSource.getInstance().getFiltersForRequest(requestFeatureFilter(request));
        if (f != null && f.getSelectedFilters() != null && !f.getSelectedFilters().isEmpty()) {
            for (Iterator<Filter> it = f.getSelectedFilters().iterator(); it.hasNext(); ) {
                Filter filter = it.next();
                builder.append(filter.getName());
                if (it.hasNext()) {
                    builder.append(",");
                }
            }
        } else {
            builder.append("NO");
        }
        return builder.toString();
    }


    private void setupPaginationListViewPagination(LayoutInflater inflater, ListView resultListView) {

        // Adds the pagination footer only when there is more than one page. Example: page 3, page
        // size 20, 95 results gives start 2*20+1 = 41 and end min(60, 95) = 60; on page 5 the end
        // is min(100, 95) = 95.
        if (response.getLastPage() > 1) {
            boolean isFirstPage = response.getCurrentPage() == 1;
            boolean isLastPage = response.getCurrentPage().intValue() == response.getLastPage();

            int startResult = (response.getCurrentPage() - 1) * response.getPagesize() + 1;
            int endResult = Math.min(startResult + response.getPagesize() - 1, response.getResultsNumber());
            super.addPaginationFooter(inflater, resultListView, response.getResultsNumber(), isFirstPage, isLastPage, startResult, endResult);
        }

    }

    private void setupEnlargmentListViewFooter(LayoutInflater inflater, ListView resultListView) {

        if (showEnlargment()) {
            addEnlargmentFooter(inflater, resultListView);
        }
    }

    private boolean showEnlargment() {
        // The enlargement footer appears only when the server says the search is not enlarged and
        // this is the last page; a null flag means no footer.
        return (response.getIsEnlarged() != null && !response.getIsEnlarged() && response.getIsLastPage() != null && response.getIsLastPage());
    }

    private void setupPaginationListView(LayoutInflater inflater, ListView resultListView) {
        // The binder's showDistance setting is passed on to the adapter, so distance display
        // follows the binder chosen for this response.
        FullResultViewBinder viewBinder = (FullResultViewBinder) CardViewBinderFactory.from(getContext(), response);
        boolean showDistance = viewBinder.isShowDistance();
        if (response != null && response.getResults() != null) {

            // Footers stack in call order under the results: enlargement, then ad banner, then
            // pagination.
            setupEnlargmentListViewFooter(inflater, resultListView);

            setupAdView(response);

            setupPaginationListViewPagination(inflater, resultListView);

            adapter = new ListingResultAdapter(getActivity(), R.layout.component_listing_item, response.getResults(), showDistance, true, viewBinder);

            resultListView.setAdapter(adapter);
            resultListView.setOnItemClickListener(this);
        } else if (response.hasResults() && getCurrentRequest() != null){
            Crashlytics.log(getCurrentRequest().toString());
            Crashlytics.logException(new Exception("PGMOBDROID-864"));
        }
    }


    private void setupResumeHeaderView(LayoutInflater inflater, ListView listView) {
        // The header is added as not selectable, and its text wraps the summary in the
        // resume_your_search format.
        View listHeaderView = inflater.inflate(R.layout.fragment_listing_header, listView, false);
        String resumeText = getResumeText(getString(R.string.resume_your_search));
        TextView resume = (TextView) listHeaderView.findViewById(R.id.resume);
        resume.setText(Html.fromHtml(resumeText));
        listView.addHeaderView(listHeaderView, "resume", false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.listing, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Skips all menu work while the fragment has no activity or is detached.
        if (getActivity() == null || isDetached()) {
            return;
        }

        filterMenuItem = menu.findItem(R.id.filterby_button);
        // The filter item shows only if filters for this search are already loaded; otherwise it
        // stays hidden until onFilterDataSourceFiltersLoaded makes it visible.
        boolean hasFilters = FilterDataSource.getInstance().hasFiltersForRequest(requestFeatureFilter(getCurrentRequest()));
        filterMenuItem.setVisible(hasFilters);
        menu.findItem(R.id.sortby_button).setVisible(true);

        // Both items stay disabled until a response has been bound.
        menu.findItem(R.id.filterby_button).setEnabled(response != null);
        menu.findItem(R.id.sortby_button).setEnabled(response != null ? true : false);

        if (response != null) {

            // The sort submenu is adjusted only on non-tablet layouts with results; a branches
            // search skips the sort setup but still reaches super.
            if (!getResources().getBoolean(R.bool.is_tablet) && response.hasResults()) {
                if (response.isBranchesSearch()) {
                    super.onPrepareOptionsMenu(menu);
                } else {
                    SubMenu sortbyMenu = menu.findItem(R.id.sortby_button).getSubMenu();

                    // Relevance and popularity items become visible only if the server lists them
                    // among its sorts; the distance item keeps whatever visibility the menu
                    // resource gives it.
                    if (response.getSortby() != null) {
                        ArrayList<Sort> sorts = response.getSorts();
                        for (Sort sort : sorts) {
                            switch (sort.getId()) {
                                case relevance:
                                    sortbyMenu.findItem(R.id.sortby_relevance).setVisible(true);
                                    break;
                                case popularity:
                                    sortbyMenu.findItem(R.id.sortby_popularity).setVisible(true);
                                    break;
                            }
                        }
                    }

                    if (response.getSortby() != null) {
                        Sort.Id sortby = response.getSortby();
                        // Marks the current sort; every location-type sort id maps to the distance
                        // item, e.g. sortby gps checks the distance item.
                        int sortbyId = R.id.sortby_distance;
                        switch (sortby) {
                            case relevance:
                                sortbyId = R.id.sortby_relevance;
                                break;

                            case popularity:
                                sortbyId = R.id.sortby_popularity;
                                break;

                            case distance:
                            case gps:
                            case address:
                            case city:
                            case national:
                                sortbyId = R.id.sortby_distance;
                                break;

                        }
                        sortbyMenu.findItem(sortbyId).setChecked(true);
                    }

                    super.onPrepareOptionsMenu(menu);
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item returns early without reaching super; the sort items fall through, and
        // super's result is what the method returns.
        boolean handled = true;

        // Read before the switch, so every item, even the filter item, needs a bound response.
        final Request request = response.getRequest();

        switch (item.getItemId()) {
            case R.id.filterby_button:
                Intent filterIntent = new Intent(getContext(), FilterActivity.class);
                filterIntent.putExtra("ListingOnMapActivity.request", requestFeatureFilter(getCurrentRequest()));
                // Request code 99 is the one onActivityResult matches to reload filters.
                startActivityForResult(filterIntent, 99);
                return handled;
            case R.id.sortby_relevance:
                request.setParam("sortby", "relevance");
                // Sort changes edit the response's request in place and start a new search from
                // it.
                notifyNewListingSearch(request, item, true);
                break;
            case R.id.sortby_distance:
                request.setParam("sortby", "distance");
                notifyNewListingSearch(request, item, true);
                break;
            case R.id.sortby_popularity:
                request.setParam("sortby", "popularity");
                notifyNewListingSearch(request, item, true);
                break;
            default:
                break;
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void gotoNextPage() {
        Request request = response.getRequest();
        // Sets the page on the same request object and searches again, passing false where the
        // sort and filter paths pass true.
        request.setParam("page", "" + response.getNextPage());
        notifyNewListingSearch(request, null, false);
    }


    /**
     * Builds a "featuredfilters" request from the current parameters. filterby is dropped so the
     * available filters do not depend on the current selection; page, and the client, mdr and
     * version that the server's answer adds to the request it echoes, so that the first listing
     * and the filtered one key the same filter model.
     */
    private Request requestFeatureFilter(Request request) {
        Request filterRequest = new Request("featuredfilters", request.getParams());
        // Example: params what, where, filterby and page give a featuredfilters request holding
        // only what and where.
        for (String param : new String[]{"filterby", "page", "client", "mdr", "version"}) {
            filterRequest.removeParam(param);
        }
        return filterRequest;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isResumed()) {
            // Positions include header views, so the header count is subtracted; with the one
            // summary header, position 1 gives index 0. Taps on the header or footers fall outside
            // the range and are ignored.
            int index = position - ((ListView) parent).getHeaderViewsCount();

            if (adapter != null && index >= 0 && index < adapter.getCount()) {
                ShinyStat.getInstance().setDetailAction("SCHEDA_LISTATO");
                FullResult result = adapter.getItem(index);
                // Results for which ModelUtils.isGCM or isGCMBranch is true open nothing here.
                if (!ModelUtils.isGCM(result) && !ModelUtils.isGCMBranch(result)) {
                    // The row's request comes from the view tag; when it is missing, the context
                    // is logged and nothing opens.
                    Request request = (Request) view.getTag(R.id.request);
                    if (request == null) {
                        Crashlytics.log("LISTREQUEST:" + getCurrentRequest().toString());
                        Crashlytics.log("POSITION:" + index);
                        Crashlytics.log("RESULT:" + result.getId());
                        Crashlytics.logException(new Exception("PGMOBDROID-886"));

                    } else if ("searchgc".equalsIgnoreCase(request.getAction())) {
                        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("CUSTOMER_SITE").user("mweb-" + request.getParam("nf")).build());
                        notifyNewListingSearch(request, null, false);
                    } else {
                        ((ListingOnMapActivity) getActivity()).onResultClick(adapter.getItem(index), request);
                    }
                }
            }
        }
    }

    @Override
    public void onFilterDataSourceFiltersLoaded(FilterDataSource.FilterModel model) {
        // Ignored until the menu has been prepared; a model with no filter list clears filterModel
        // but leaves the item's visibility unchanged.
        if (model.getFilters() != null && filterMenuItem != null) {
            filterModel = model;
            filterMenuItem.setVisible(true);

            // Update Listing Filters from within Filter Activity
            if (model.getSelectedFilters() != null && applyFiltersToListing) {
                final Request request = getResponse().getRequest();
                if (!model.getSelectedFilters().isEmpty()) {
                    // Selected filter ids are joined with dots, e.g. ids 12 and 34 give filterby
                    // "12.34".
                    StringBuilder builder = new StringBuilder();
                    for (Iterator<Filter> filtersIte = model.getSelectedFilters().iterator(); filtersIte.hasNext(); ) {
                        Filter f = filtersIte.next();
                        builder.append(f.getId());
                        if (filtersIte.hasNext()) {
                            builder.append(".");
                        }
                    }
                    request.setParam("filterby", builder.toString());
                    notifyNewListingSearch(request, null, true);
                } else {
                    // An empty selection removes filterby and searches again only if the parameter
                    // was set, so clearing with no prior filter does not reload.
                    String filterby = request.getParam("filterby", null);
                    if (filterby != null) {
                        request.removeParam("filterby");
                        notifyNewListingSearch(request, null, true);
                    }
                }
                // Cleared whether or not a search started, so later filter loads leave the listing
                // alone.
                applyFiltersToListing = false;
            }

        } else {
            filterModel = null;
        }
    }


    /**
     * Load errors are ignored; the filter item keeps its current visibility.
     */
    @Override
    public void onFilterDataSourceError() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            applyFiltersToListing = true;

            // Registers before reloading because Android delivers activity results before
            // onResume, where the listener is normally added.
            FilterDataSource.getInstance().addListener(this);
            FilterDataSource.getInstance().loadFiltersForRequest(requestFeatureFilter(getCurrentRequest()));

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * A national search uses the nation string; a "suggested" filterby returns the suggested_best
     * text straight away, skipping the resumeContext wrap; otherwise the geo argument picks the
     * text, falling back to the what/where string.
     */
    private String getResumeText(String resumeContext) {
        String resume = null;
        String searchLabel = getArguments().getString("ListingOnMapActivity.what");
        Request request = response.getRequest();
        if (response.isNationalSearch()) {
            resume = getString(R.string.resume_your_search_nation, searchLabel);
        } else {

            if (request != null && "suggested".equals(request.getParam("filterby"))) {
                return getString(R.string.suggested_best);
            }


            if (getArguments() != null && getArguments().containsKey("WhereSelectionActivity.geo")) {
                GeoTarget geoTarget = getArguments().getParcelable("WhereSelectionActivity.geo");
                // With no target, or one whose geoMode is 0, and a response carrying latitude,
                // longitude and where, an address target is built from the response's position
                // instead.
                if ((geoTarget == null || geoTarget.geoMode == 0)
                        && response.getLatitude() != null && response.getLongitude() != null && response.getWhere() != null) {
                    Position position = new Position(response.getLatitude().floatValue(), response.getLongitude().floatValue(), response.getWhere(), null, null);
                    geoTarget = new GeoTargetAddr(position);
                }


                // A missing target counts as mode 0.
                int geoMode = geoTarget != null ? geoTarget.geoMode : 0;

                switch (geoMode) {
                    case 0:
                        resume = getString(R.string.resume_your_search_nation, searchLabel);
                        break;
                    case 1:
                        resume = String.format("%s %s", getString(R.string.resume_your_search_nation, searchLabel), getString(R.string.location_near).toLowerCase());
                        break;
                    case 2:
                        // Mode 2 sets a text only when the target has a payload and either the
                        // response is an address search or the label is empty; otherwise the
                        // resume stays null and the fallback applies.
                        if (geoTarget.hasPayload() && ((response.getIsAddressSearch() != null && response.getIsAddressSearch()) || TextUtils.isEmpty(searchLabel))) {
                            resume = getString(R.string.resume_your_search_location, WhereView.getFullAddress(getContext(), ((GeoTargetPosition) geoTarget).getPayload()));
                        }
                        break;
                    case 3:
                        resume = String.format("%s %s", getString(R.string.resume_your_search_nation, searchLabel), getString(R.string.resume_your_search_area).toLowerCase());
                        break;
                }
            }
        }


        if (resume == null) {
            // Fallback used for any mode that left the resume null, including modes outside 0 to
            // 3.
            resume = getString(R.string.resume_your_search_what_location, searchLabel, response.getWhere());
        }

        // resumeContext is a format string with one %s, as the header's resume_your_search string
        // is.
        return resumeContext != null ? String.format(resumeContext, resume) : resume;
    }

    @Override
    public void onMapToggle(boolean mapVisible) {
        // Traces only when the map is hidden, under the same conditions as sendStats plus a bound
        // response, tagged with action "NAVIGA_MP".
        if (!mapVisible && getCurrentRequest() != null){
            boolean isGcSearch = getCurrentRequest().getAction().equals("searchgc");
            if (!isGcSearch) {
                String flt = getShinyFilter(getCurrentRequest());
                if (getArguments() != null && getArguments().containsKey("WhereSelectionActivity.geo")) {
                    GeoTarget geoTarget = getArguments().getParcelable("WhereSelectionActivity.geo");
                    if (geoTarget != null && getResponse() != null) {
                        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().listing(getCurrentRequest(), getResponse(), flt).dove(geoTarget.geoMode, geoTarget.getPayload()).action("NAVIGA_MP").build());
                    }
                }

            }
        }

    }

    /**
     * AD
     */
    private void setupAdView(PGListingResponse response) {
        // When ads are not shown, mAdView stays as it was and the presenter gets no response.
        if (isShowAds(response)) {
            View adsfooter = LayoutInflater.from(getContext()).inflate(R.layout.component_adview, getListView(), false);
            mAdView = (PublisherAdView) adsfooter.findViewById(R.id.google_banner);
            getListView().addFooterView(adsfooter, null, false);

            mAdPresennter.setResponse(response);
        }
    }


    private boolean isShowAds(PGListingResponse response) {
        if (getListView() != null) {
            // Ads need more than 10 results and a last result that is not priority; e.g. 20
            // results ending in a non-priority one show the banner, while 10 results never do.
            int size = response.getResults().size();
            if (size > 10) {
                FullResult lastResult = response.getResults().get(size - 1);
                return !lastResult.isPriority();

            }
        }
        return false;
    }

    @Override
    public void loadAd(PublisherAdRequest adRequest) {
        PgViewUtils.bool2Visibility(mAdView, mAdView != null);
        // Only loads when setupAdView created a banner in this view.
        if (mAdView != null) {
            Ln.d("ListingFragment", "loadAd " + response.getCurrentPage());
            mAdView.loadAd(adRequest);
        }
    }

    private void pauseAdView() {
        Ln.d("ListingFragment", "pauseAdView() called");
        // Pause detaches the presenter before pausing the banner; resume does the reverse,
        // resuming the banner before reattaching.
        mAdPresennter.onViewDetached();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    private void reseumeAdView() {
        Ln.d("ListingFragment", "reseumeAdView() called");
        if (mAdView != null) {
            mAdView.resume();
        }
        mAdPresennter.onViewAttached(this);
    }

    private void destroyAdView() {
        Ln.d("ListingFragment", "destroyAdView() called");
        if (mAdView != null) {
            // Called from onDestroyView, so the banner is destroyed with the view that holds it.
            mAdView.destroy();
        }
    }

}
