/*
 * Shows a paged list of event results under a header that sums up the date interval and the place,
 * and lets the user change either one. Tapping the date or place action opens a picker for a
 * result. The returned dates or geo target are written into a clone of the current request, which
 * goes to the hosting ListingOnMapActivity as a new search. The interval of the last bound
 * response is kept in two fields and carried across recreation through the saved-state bundle, so
 * the date picker reopens on it. Paging reads the page and pagesize params from the request and
 * asks for the next page through notifyNewListingSearch.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.DateIntervalActivity;
import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.WhereSelectionActivity;
import com.lorrinor.paginegialle.dream.adapter.EventListingResultAdapter;
import com.lorrinor.paginegialle.dream.listener.MapActionListener;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetPosition;
import com.lorrinor.paginegialle.dream.widget.WhereView;

import it.seat.mobile.pg.settings.SettingsManager;
import it.evrelio.core.model.Position;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bound to a Response: getSearchServer supplies the parser, bindResponseToListView renders it, and
 * the three listener interfaces route header, row and map callbacks here.
 */
public class EventListingFragment extends BaseListingOnMapFragment<Response>
        implements View.OnClickListener, AdapterView.OnItemClickListener, MapActionListener {
    /**
     * The current geo target chosen by user: near position, fixed address or area.
     */
    private GeoTarget mGeoTarget;

    /**
     * Start and end of the interval parsed from the bound request's from and to params; they
     * preselect the date picker and are saved in the instance state.
     */
    private Date currentFromDate;
    private Date currentToDate;

    public EventListingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not retained, so a configuration change recreates the fragment and the two date fields
        // come back only through saveState and restoreState.
        setRetainInstance(false);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listing, container, false);
    }

    /**
     * Map visibility changes need no action in this listing.
     */
    @Override
    public void onMapToggle(boolean mapVisible) {

    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {

        // These codes match the ones onClick passes to startActivityForResult: 1 for the place
        // picker and 223 for the date picker; cancelled results fall through to the superclass.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            onActivityResultWhereSelection(requestCode, resultCode, data);
        } else if (requestCode == 223
                && resultCode == Activity.RESULT_OK) {
            onActivityResultDateInterval(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onActivityResultDateInterval(Intent data) {
        Date dateFrom = (Date) data.getSerializableExtra("KEY_FROM_DATE");
        Date dateTo = (Date) data.getSerializableExtra("KEY_TO_DATE");

        // Same yyyyMMdd pattern that bindResponseToListView parses back, so a picked interval
        // round-trips into the header.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMdd");
        // Cloning leaves the current request unchanged while the new one carries the updated from
        // and to params.
        final Request request = getCurrentRequest().clone();

        request.setParam("from", serverFormat.format(dateFrom));
        request.setParam("to", serverFormat.format(dateTo));

        ((ListingOnMapActivity) getActivity()).onNewSearch(request, "", true);
    }

    /**
     * Applies the place picker's result: mGeoTarget is replaced from the extras, the activity
     * receives the same result, and a cloned request gets the target's params before searching
     * again.
     */
    private void onActivityResultWhereSelection(int requestCode, int resultCode, Intent data) {
        GeoTarget previousGeoTarget = mGeoTarget;
        fetchPosition(data.getExtras()); // update mGeoTarget from extras
        if (mGeoTarget == null) { // fallback to previous geotarget
            mGeoTarget = previousGeoTarget;
            return;
        }
        ((ListingOnMapActivity) getActivity()).onActivityResult(requestCode, resultCode, data);

        // and search again
        final Request request = getCurrentRequest().clone();
        // Adds the geo target's own params to the clone's param map before the new search.
        mGeoTarget.fillParams(request.getParams());
        ((ListingOnMapActivity) getActivity()).onNewSearch(request, "", true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState in onViewStateRestored, which reads the same two keys back.
        saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        restoreState(savedInstanceState);
    }

    @Override
    protected GenericServer<Response> getSearchServer(Request request) {
        // Every request uses the same parser producing a Response, whatever its params.
        return new BackgroundParseMwrapper<Response>(Response.class);
    }

    @Override
    protected void bindResponseToListView(LayoutInflater layoutInflater) {
        Response response = getResponse();
        Request request = response.getRequest();

        ListView listView = getListView();

        // setup list header
        View header =
                layoutInflater.inflate(
                        R.layout.component_listing_event_header, getListView(), false);
        String fromDate = "";
        String toDate = "";


        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");
        DateFormat targetFormat = ModelUtils.getShortDateFormat();
        // If parsing fails the header keeps empty strings; if only the to param fails,
        // currentFromDate is already updated while currentToDate keeps its earlier value.
        try {
            currentFromDate = originalFormat.parse(request.getParam("from"));
            currentToDate = originalFormat.parse(request.getParam("to"));
            fromDate = targetFormat.format(currentFromDate);
            toDate = targetFormat.format(currentToDate);

        } catch (ParseException e) {
            Ln.d(getClass().getSimpleName(), "Error parsing date from server");
        }
        // Computed before the header text is set; it may also replace mGeoTarget from the fragment
        // arguments.
        String where = getWhereString(response);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The header repeats the action bar title; without an action bar that field keeps its
        // layout text.
        if (actionBar != null) {
            CharSequence title = actionBar.getTitle();

            TextView description = (TextView) header.findViewById(R.id.events_id);
            description.setText(title);
        }

        ((TextView) header.findViewById(R.id.events_city)).setText(where);
        ((TextView) header.findViewById(R.id.from)).setText(fromDate);
        ((TextView) header.findViewById(R.id.to)).setText(toDate);
        // Both actions are handled in onClick, which opens the matching picker.
        header.findViewById(R.id.date_select_action).setOnClickListener(this);
        header.findViewById(R.id.location_select_action).setOnClickListener(this);

        // Added as non-selectable, with the string "header" as its data object.
        listView.addHeaderView(header, "header", false);

        listView.setOnItemClickListener(this);

        // The footer is only added when the results span more than one page.
        setupPaginationListViewPagination(layoutInflater, getListView());

        EventListingResultAdapter listingAdapter =
                new EventListingResultAdapter(
                        getActivity(), R.layout.component_event_result, response.getEvents());
        setListAdapter(listingAdapter);
        setListShown(true);
    }

    private void setupPaginationListViewPagination(
            LayoutInflater layoutInflater, ListView listHeader) {

        Response response = getResponse();
        if (response == null
                || response.getRequest() == null
                || response.getResultsNumber() == null) {
            return;
        }
        int pageSize = getPageSize();
        if (pageSize == 0) { // should never happen
            return;
        }
        int pageCount = 1;
        if (response.getResultsNumber() > pageSize)
        {
            // Integer ceiling division: 45 results with pageSize 20 give (45 + 20 - 1) / 20 = 3
            // pages.
            pageCount = (response.getResultsNumber() + pageSize - 1) / pageSize;
        }

        int currentPage = getCurrentPage();
        if (pageCount <= 1) {
            return; // less than a page
        }
        boolean isFirstPage = (currentPage == 1);
        boolean isLastPage = (currentPage == pageCount);
        // 1-based range of this page: on page 3 with pageSize 20 and 45 results, iFrom = 2 * 20 +
        // 1 = 41 and iTo = min(60, 45) = 45.
        int iFrom = (currentPage - 1) * pageSize + 1;
        int iTo = Math.min((iFrom + pageSize - 1), response.getResultsNumber());
        addPaginationFooter(
                layoutInflater,
                listHeader,
                response.getResultsNumber(),
                isFirstPage,
                isLastPage,
                iFrom,
                iTo);
    }

    /**
     * return current page from response or old request. if neither response nor request have the page, return 1.
     */
    private int getCurrentPage() {
        int currentPage = 1;
        Request request = getResponse().getRequest();
        // The page is resolved once and cached on the response, so later calls and gotoNextPage
        // read the cached value; a missing or unparsable page param leaves 1.
        if (getResponse().getCurrentPage() == null) {
            if (request != null && request.hasParam("page")) {
                try {
                    currentPage = Integer.parseInt(request.getParam("page"));
                } catch (Exception ex) {
                }
            }
            getResponse().setCurrentPage(currentPage);
        }

        return getResponse().getCurrentPage();
    }

    /**
     * get current page size. Return request.getParam("pagesize") or default page size.
     */
    private int getPageSize() {
        int pageSize;
        Request request = getResponse().getRequest();
        if (request.hasParam("pagesize")) {
            try {
                // A non-numeric pagesize also falls back to the settings value.
                pageSize = Integer.parseInt(request.getParam("pagesize"));
            } catch (Exception ex) {
                pageSize = SettingsManager.settingsManager().getResultNumber();
            }
        } else {
            pageSize = SettingsManager.settingsManager().getResultNumber();
        }
        return pageSize;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is fetched through the list adapter and handed to the activity as an
        // EventResult, with null as the second argument.
        EventResult currentResult = (EventResult) getListAdapter().getItem(position);

        ((ListingOnMapActivity) getActivity()).onResultClick(currentResult, null);
    }

    @Override
    public void onClick(View v) {
        // Each action logs a stat event before starting its picker; the request codes must match
        // the ones checked in onActivityResult.
        switch (v.getId()) {

            case R.id.location_select_action: {
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("EVENTI").action("LOCALITA").build());
                Intent intent = WhereSelectionActivity.newIntent(getActivity(), mGeoTarget, true);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.date_select_action: {
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("EVENTI").action("CALENDARIO").build());
                // Either date may be null if no interval has been parsed yet.
                Intent dateIntent = DateIntervalActivity.newIntent(getContext(), currentFromDate, currentToDate);

                startActivityForResult(dateIntent, 223);
                break;
            }
            default: {
                // Any other view id is left to the superclass handler.
                super.onClick(v);
                break;
            }
        }
    }

    @Override
    protected void gotoNextPage() {

        // Unlike the picker paths, this changes the page param on the bound response's own request
        // rather than on a clone; for example, a cached page 2 sets page=3.
        Request request = getResponse().getRequest();
        request.setParam("page", "" + (getResponse().getCurrentPage() + 1));

        notifyNewListingSearch(request, null, false);
    }

    @SuppressLint("DefaultLocale")
    private String getWhereString(Response response) {
        String whereString;
        // Without a geo target in the arguments, the where text from the server is shown as is.
        if (getArguments() == null || !getArguments().containsKey("WhereSelectionActivity.geo")) {
            whereString = response.getWhere();
        } else {
            fetchPosition(getArguments()); // update mGeoTarget
            if (mGeoTarget != null) {
                switch (mGeoTarget.geoMode) {
                    case 3: // area
                        whereString = getString(R.string.location_area);
                        break;
                    case 1: // near
                        whereString = getString(R.string.location_near_short).toUpperCase();
                        break;
                    case 2: // address
                        ((GeoTargetPosition) mGeoTarget).position.setToponym(null);
                        whereString = WhereView.getFullAddress(getContext(), (Position) mGeoTarget.getPayload());
                        break;
                    default:
                        // Any other geoMode value stops with a RuntimeException.
                        throw new RuntimeException(String.format("geoMode %d not accepted here", mGeoTarget.geoMode));
                }
            } else {
                whereString = response.getWhere();
            }
        }
        return whereString;
    }

    /**
     * Try retrieving the position from bundle, and set mGeoTarget fields.
     */
    private void fetchPosition(Bundle extras) {
        // Overwrites mGeoTarget even when the key is absent, which leaves it null; both callers
        // check for that.
        mGeoTarget = extras.getParcelable("WhereSelectionActivity.geo");
    }

    private void saveState(Bundle outState) {
        outState.putSerializable("KEY_FROM_DATE", currentFromDate);
        outState.putSerializable("KEY_TO_DATE", currentToDate);

    }

    private void restoreState(Bundle savedInstanceState) {
        // Null on first creation, when the fields keep their current values.
        if (savedInstanceState != null) {

            currentToDate = (Date) savedInstanceState.getSerializable("KEY_TO_DATE");
            currentFromDate = (Date) savedInstanceState.getSerializable("KEY_FROM_DATE");
        }
    }

}
