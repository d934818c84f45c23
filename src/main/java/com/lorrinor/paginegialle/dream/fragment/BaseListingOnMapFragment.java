package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.service.Config;
import it.evrelio.core.service.Functions;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

/**
 * BaseListingOnMapFragment class
 *
 * Base fragment class contains a list view as the main content view
 * Notifies the owning ListingOnMapActivity of new lists, searches and failures
 */

public abstract class BaseListingOnMapFragment<T extends Response> extends AppCompatListFragment
    implements View.OnClickListener, GenericTaskListener<T>{

    private Response response;
    private GenericServer<T> server;
    private Request currentRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchResponse();
    }

    private void fetchResponse() {
        response = null;
        currentRequest = null;
        // Arguments must be present. The index key selects the "listing" extra rather than the
        // "response" one, and either must hold a non-null Response.
        if (getArguments().containsKey("ListingOnMapActivity.index")) {
            // only a listing data
            response = (Response) getArguments().get("ListingOnMapActivity.listing");
            currentRequest = response.getRequest();
        } else if (getArguments().containsKey("ListingOnMapActivity.response")) {
            // response contains request and listing data
            response = (Response) getArguments().get("ListingOnMapActivity.response");
            currentRequest = response.getRequest();
        } else if (getArguments().containsKey("ListingOnMapActivity.request")) {
            // only a request: expect a server call
            final Request request = (Request)
                    getArguments().getSerializable("ListingOnMapActivity.request");
            // The search starts from onCreate, before the view exists; completion later binds the
            // result through setResponse.
            dispatchSearchServer(request);
            currentRequest = request;
        }
    }

    /**
     * Once the activity has been created, notifies it of an already available response.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (response != null) {
            // notify response listener
            ((ListingOnMapActivity) getActivity()).onNewList(response);
        }
    }

    /**
     * Once the view has been created we can operate on the list view:
     * show the list or bind the response if it is already set
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // An adapter is already present when the view is rebuilt from the back stack, so only a
        // fresh view needs binding.
        if (getListView().getAdapter() != null) {
            setListShown(true);
        } else {
            setListShown(false);
            if (response != null) {
                bindResponseToListView(LayoutInflater.from(getContext()));
            } else if (server == null && currentRequest != null) {
                // a search stopped with a previous view starts again for this one
                dispatchSearchServer(currentRequest);
            }
        }
    }

    /**
     * On resume re-attach the listener on the server
     */
    @Override
    public void onResume() {
        super.onResume();
        registerServerListener();
    }

    protected void registerServerListener() {
        if (server != null) {
            server.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is detached while paused, so callbacks need an attached activity. A task
        // that finishes during the pause is not delivered until a new listener is registered.
        unregisterServerListener();
    }

    private void unregisterServerListener() {
        if (server != null) {
            server.removeListener(this);
        }
    }

    /**
     * If fragment view is destroyed we have to stop the tasks
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the view cancels any running search, because the results would have no list
        // to bind to.
        stopServer();
    }

    private void stopServer() {
        if (server != null) {
            server.cancel(true);
            server = null;
        }
    }


    // Async tasks' listeners

    @Override
    public void onTaskCompleted(final Request request, final T response) {
        if (Functions.isResponseNotOk(response)) {
            onTaskFailed(request);
        }
        else {
            Config.getInstance().set("it.evrelio.mobile.searchcount",
                    Config.getInstance().get("it.evrelio.mobile.searchcount", 0) + 1);
            // notify response listener
            ((ListingOnMapActivity) getActivity()).onNewList(response);
            // calls bindResponseToListView
            setResponse(response);
            // The finished server is dropped, so later pauses and resumes do not attach to it
            // again.
            unregisterServerListener();
            server = null;
        }
    }

    @Override
    public void onTaskFailed(final Request request) {
        // A failure resets both stored counters to zero.
        Config.getInstance().set("it.evrelio.mobile.opencount", 0);
        Config.getInstance().set("it.evrelio.mobile.searchcount", 0);
        setResponse(null);
        unregisterServerListener();
        server = null;
        // Notify the listing activity owner that a search error is detected,
        // passing a callback that retries the search
        ((ListingOnMapActivity) getActivity()).onFail(request, new Runnable() {
            @Override
            public void run() {
                // The retry runs only while the view still exists, since it drives the list's
                // progress state.
                if (getView() != null) {
                    // try again: notify user that is loading list data
                    setEmptyText(""); // start waiting
                    // Shows the progress indicator again even though no adapter is set yet.
                    setListShown(false); // hack for List view which hasn't an adapter
                    dispatchSearchServer(request);
                    registerServerListener();
                }
            }
        });
    }

    // Bind functions

    protected void dispatchSearchServer(final Request request) {
        server = getSearchServer(request);
        server.process(request);
    }

    private void setResponse(final Response response) {
        this.response = response;

        if (getListView() != null) {
            if (response == null) {
                onError();
            } else {
                // attach the response to this fragment
                if (getListView().getAdapter() != null) {
                    // An adapter already present means a result was bound once; each fragment
                    // holds a single result.
                    throw new RuntimeException("this fragment can load a list only once!!!");
                }
                bindResponseToListView(LayoutInflater.from(getContext()));

                setListShown(true);
                // The menu is rebuilt once the response is available to it.
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    public void onError() {
        setEmptyText(getString(R.string.search_error));
        setListShown(true);
    }

    public Response getResponse() {
        return response;
    }

    public Request getCurrentRequest() {
        return currentRequest;
    }

    protected abstract void bindResponseToListView(LayoutInflater layoutInflater);

    protected abstract GenericServer<T> getSearchServer(final Request request);

    // Pagination and Enlargment components

    protected void addPaginationFooter(LayoutInflater inflater,
                                       ListView resultListView, int totalResult,
                                       boolean isFirstPage, boolean isLastPage, int startResult, int endResult) {
        View paginationFooter = inflater.inflate(R.layout.component_result_list_paging, resultListView, false);
        {
            View view = paginationFooter.findViewById(R.id.result_listing_paging_first);
            view.setOnClickListener(this);
            view.setEnabled(!isFirstPage);
            view.setVisibility(isFirstPage ? View.INVISIBLE : View.VISIBLE);
        }
        {
            View view = paginationFooter.findViewById(R.id.result_listing_paging_prev);
            view.setOnClickListener(this);
            view.setEnabled(!isFirstPage);
            view.setVisibility(isFirstPage ? View.INVISIBLE : View.VISIBLE);
        }
        {
            View view = paginationFooter.findViewById(R.id.result_listing_paging_next);
            view.setOnClickListener(this);
            view.setEnabled(!isLastPage);
            view.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
        }
        {
            TextView view = (TextView) paginationFooter.findViewById(R.id.result_listing_paging_content);
            view.setText(getResources().
                    getString(R.string.list_footer_search_info, startResult, endResult, totalResult));
        }

        // Footers are not selectable, so only their buttons react to clicks.
        resultListView.addFooterView(paginationFooter, null, false);
    }

    protected void addEnlargmentFooter(LayoutInflater inflater, ListView resultListView) {
        View enlargeView = inflater.inflate(R.layout.component_result_list_enlargment, resultListView, false);
        View action = enlargeView.findViewById(R.id.result_listing_enlarge);
        action.setOnClickListener(this);

        resultListView.addFooterView(enlargeView, null, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_listing_enlarge: {
                // This changes the shared current request in place before the new search starts.
                currentRequest.setParam("enlarge", "1");
                notifyNewListingSearch(currentRequest, null, false);
                break;
            }
            case R.id.result_listing_paging_first: {
                // back to the first page: pop the stack down to the first entry
                FragmentManager fragmentManager = getFragmentManager();
                // popBackStack with flags 0 keeps the first entry and removes everything above it;
                // this needs at least one back stack entry.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
                break;
            }
            case R.id.result_listing_paging_prev: {
                // back to the previous page: pop stack
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.result_listing_paging_next: {
                // show next page
                gotoNextPage();
                break;
            }
        }
    }

    /**
     * Starts a new listing search through the owning activity
     *
     * @param request
     * @param menuItem
     * @param replaceList
     */
    protected void notifyNewListingSearch(final Request request,
                                          final MenuItem menuItem, final boolean replaceList) {
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
        if (replaceList) {
            // if replaceList then cancel page param
            request.removeParam("page");
        }
        ((ListingOnMapActivity) getActivity()).onNewSearch(request,
                "NAVIGA_LS", replaceList);
    }

    protected abstract void gotoNextPage();

}
