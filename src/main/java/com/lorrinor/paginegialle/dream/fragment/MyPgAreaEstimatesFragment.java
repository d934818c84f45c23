/*
 * Lists the signed-in user's estimates in two tabs, active and expired, with sort and filter popup
 * menus, and reloads from the server whenever the tab, a menu choice or a swipe-to-refresh
 * changes. selectedFilter and selectedSort are indexes shared by parallel string arrays: the label
 * arrays fill the menus, and the same index picks the value from the matching query-parameter
 * array. Each load builds an estimate/list Request and runs it through a GenericServer, whose
 * listener is detached in onPause and reattached in onResume. A result replaces the adapter; a
 * failure empties and hides the list. Switching tabs resets both indexes to 0, because each tab
 * has its own arrays.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.EstimatesAdapter;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.mobile.core.model.Estimate;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

import java.util.ArrayList;

public class MyPgAreaEstimatesFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, GenericTaskListener<Response> {

    /**
     * Replaced on every successful load; onTaskFailed clears it only if an earlier load created
     * one.
     */
    private EstimatesAdapter adapter = null;
    private View view;
    private TextView active, expired;
    private ListView estimatesList;
    private Drawable pin;
    private View activityIndicator;
    private SwipeRefreshLayout swipeContainer;
    private ImageView btnSort, btnFilter;
    /**
     * The most recent server; onPause and onResume detach and reattach the listener only on this
     * one.
     */
    private GenericServer<Response> server;

    /**
     * Index into the current tab's filter arrays; 0 is the default and leaves the button gray.
     */
    private int selectedFilter = 0;
    private int selectedSort = 0;
    /**
     * Picks which arrays are used, the expired parameter and whether the filter goes under replied
     * or status.
     */
    private boolean isActive = true;

    private MyPgEstimatesPopupMenu popupMenu;
    private PopupMenu.OnMenuItemClickListener popupMenuClickListener;

    public static Fragment newInstance() {
        return new MyPgAreaEstimatesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mypgarea_estimates, container, false);

        active = ((TextView)view.findViewById(R.id.estimate_active));
        active.setCompoundDrawablesWithIntrinsicBounds(isActive?pin:null,null,null,null);
        expired = ((TextView)view.findViewById(R.id.estimate_expired));
        expired.setCompoundDrawablesWithIntrinsicBounds(isActive?null:pin,null,null,null);
        pin = getActivity().getResources().getDrawable(R.drawable.estimates_active_tab);
        estimatesList = ((ListView)view.findViewById(R.id.estimate_list));

        // Sets isActive to true and marks the active tab before the first load.
        switcherBtnAndSpinner(true);

        btnSort = (ImageView) view.findViewById(R.id.mypg_estimates_sort_btn);
        btnFilter = (ImageView) view.findViewById(R.id.mypg_estimates_viewfilter_btn);

        btnSort.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        active.setOnClickListener(this);
        expired.setOnClickListener(this);

        activityIndicator = view.findViewById(R.id.activity_indicator);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // A swipe reloads the current tab with the current indexes.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEstimates(isActive);
            }
        });

        setupPopupMenuClickListener();

        getEstimates(isActive);

        return view;
    }

    /**
     * Bold text and the pin marker go to the chosen tab, and normal text and no marker to the
     * other.
     */
    public void switcherBtnAndSpinner(boolean isActive) {
        this.isActive = isActive;
        active.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);
        active.setCompoundDrawablesWithIntrinsicBounds(isActive?pin:null,null,null,null);
        expired.setTypeface(null, isActive ? Typeface.NORMAL : Typeface.BOLD);
        expired.setCompoundDrawablesWithIntrinsicBounds(isActive?null:pin,null,null,null);
    }

    private void getEstimates(boolean isActive) {
        String accessToken = UserManager.getInstance().getAccessToken();
        // Without an access token nothing is requested and the indicator stays hidden.
        if (accessToken != null) {
            setLoading(true);

            String[] filterQPArray = getFilterQPArray(isActive);
            String[] sortQPArray = getSortByQPArray(isActive);
            // The index comes from the menu item order, so the query arrays must be at least as
            // long as the label arrays; picking the third sort label gives order 2, and
            // sortQPArray[2] is sent as orderby.
            String filterQueryVal = filterQPArray[selectedFilter];
            String sortQueryVal = sortQPArray[selectedSort];

            Request request = new Request("estimate/list");
            request.setParam("accesstoken", accessToken);
            // The expired tab sends true and puts the filter under status; the active tab sends
            // false and uses replied.
            request.setParam("expired", isActive ? "false" : "true");
            if (isActive) {
                request.setParam("replied", filterQueryVal);
            } else {
                request.setParam("status", filterQueryVal);
            }
            request.setParam("orderby", sortQueryVal);
            server = new GenericServer<>(getActivity(), Mwrapper.getService(), Response.class, false);
            // A null from process is handled at once as a failure, without registering a listener.
            if (server.process(request) != null) {
                server.addListener(this);
            } else {
                onTaskFailed(request);
            }
        }
    }

    private String[] getSortByQPArray(boolean isActive) {
        int arrayRes = isActive ? R.array.mypg_est_active_sort_qp_vals : R.array.mypg_est_archive_sort_qp_vals;
        return getResources().getStringArray(arrayRes);
    }

    private String[] getFilterQPArray(boolean isActive) {
        int arrayRes = isActive? R.array.mypg_est_active_filter_qp_vals : R.array.mypg_est_archive_filter_qp_vals;
        return getResources().getStringArray(arrayRes);
    }

    private String[] getSortStringArray(boolean isActive) {
        int arrayRes = isActive ? R.array.mypg_est_active_sort : R.array.mypg_est_archive_sort;
        return getResources().getStringArray(arrayRes);
    }

    private String[] getFilterStringArray(boolean isActive) {
        int arrayRes = isActive ? R.array.mypg_est_active_filter : R.array.mypg_est_archive_filter;
        return getResources().getStringArray(arrayRes);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, server callbacks are not delivered to this fragment.
        if(server!=null) server.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(server!=null) server.addListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mypg_estimates_sort_btn :
                // The menu shows the current tab's labels with the item at the current index
                // checked.
                showPopupMenu(v, R.id.mypg_estimate_popupmenu_sort, getSortStringArray(isActive), selectedSort);
                break;
            case R.id.mypg_estimates_viewfilter_btn :
                showPopupMenu(v, R.id.mypg_estimate_popupmenu_filter, getFilterStringArray(isActive), selectedFilter);
                break;
            case R.id.estimate_active :
                isActive = true;
                resetPopupMenus();
                switcherBtnAndSpinner(isActive);
                getEstimates(isActive);
                break;
            case R.id.estimate_expired :
                isActive = false;
                resetPopupMenus();
                switcherBtnAndSpinner(isActive);
                getEstimates(isActive);
                break;
            default : break;

        }

    }

    @Override
    public void onTaskCompleted(Request request, Response response) {
        setLoading(false);
        // Each result builds a new adapter with the current user instead of updating the old one.
        ArrayList<Estimate> estimates = response.getEstimates();
        adapter = new EstimatesAdapter((PGActivity)getActivity(), R.layout.mypg_component_estimate, estimates , UserManager.getInstance().getUser());
        estimatesList.setAdapter(adapter);
        isDataReceived(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskFailed(Request request) {
        setLoading(false);
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // After a failure the list is hidden; onTaskCompleted makes it visible again.
        isDataReceived(false);
    }

    private void isDataReceived (boolean isData) {
        if (isData) {
            estimatesList.setVisibility(View.VISIBLE);
        } else {
            estimatesList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String itemAtPosition = (String) parent.getItemAtPosition(position);
        // Reloads the current tab using the stored indexes.
        getEstimates(isActive);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void setLoading(boolean loading) {
        // Only stopping also ends the swipe spinner, so each load result clears both indicators.
        activityIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (!loading) {
            swipeContainer.setRefreshing(false);
        }
    }

    private void resetPopupMenus(){
        if (popupMenu!=null){
            // Dropping the cached menu makes the next open rebuild it from the other tab's labels.
            popupMenu.dismiss();
        }
        popupMenu = null;
        selectedFilter=0;
        selectedSort=0;
        // With both indexes at 0, both buttons return to gray.
        updatePopupMenuBtn(selectedFilter, btnFilter);
        updatePopupMenuBtn(selectedSort, btnSort);
    }

    private void showPopupMenu(View btn, int groupId, String[] arrayString, int selected) {
        // One cached menu is shared by both buttons; its id records which button built it, so
        // opening the other button's menu discards it.
        if(popupMenu!=null && popupMenu.id!=btn.getId()){
            popupMenu.dismiss();
            popupMenu=null;
        }

        // A reused menu keeps the check state from the last click, because its items are not
        // rebuilt.
        if(popupMenu==null){
            // attach a popup menu to the view
            popupMenu = new MyPgEstimatesPopupMenu(getContext(), btn);
            Menu menu = popupMenu.getMenu();
            // add choice items to the menu
            int index=0;
            for(String itemTitle: arrayString){
                // The item order equals its array index, and setSelectedSort and setSelectedFilter
                // read it back as the index.
                MenuItem menuItem = menu.add(groupId, Menu.NONE, index, itemTitle);

                menuItem.setChecked(selected==index);
                index++;
            }
            // An exclusive checkable group makes the items single-choice, like radio buttons.
            menu.setGroupCheckable(groupId, true, true);
            popupMenu.setOnMenuItemClickListener(popupMenuClickListener);


        }
        popupMenu.show();
    }

    private void setupPopupMenuClickListener(){
        /**
         * Adds a listener that will be called when a menu item is clicked.
         */
        popupMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The group id tells which menu the item came from, so one listener serves both.
                item.setChecked(true);
                switch(item.getGroupId()){
                    case R.id.mypg_estimate_popupmenu_filter:
                        setSelectedFilter(item);
                        break;
                    case R.id.mypg_estimate_popupmenu_sort:
                        setSelectedSort(item);
                        break;

                }
                return true;
            }
        };
    }

    private void setSelectedSort(MenuItem item){
        // The order is the array index, e.g. the third item gives 2; the list then reloads and the
        // button color updates.
        selectedSort=item.getOrder();
        getEstimates(isActive);
        updatePopupMenuBtn(selectedSort, btnSort);
    }

    private void setSelectedFilter(MenuItem item){
        selectedFilter=item.getOrder();
        getEstimates(isActive);
        updatePopupMenuBtn(selectedFilter, btnFilter);
    }


    private void updatePopupMenuBtn(int selected, ImageView btn){
        int color;
        // Any choice other than the first entry highlights the button in yellow.
        if(selected>0) {
            color = ContextCompat.getColor(getContext(), R.color.pg_yellow);

        }else{
            color = ContextCompat.getColor(getContext(), R.color.pg_dark_gray);

        }
        btn.setColorFilter(color);

    }

    private class MyPgEstimatesPopupMenu extends PopupMenu {

        public MyPgEstimatesPopupMenu(Context context, View btn) {
            super(context, btn);
            // Stores the anchor button's id so showPopupMenu can tell which button built this
            // menu.
            this.id = btn.getId();
        }

        private final int id;

    }



}
