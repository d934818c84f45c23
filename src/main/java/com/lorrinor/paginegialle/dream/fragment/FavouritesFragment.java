/*
 * Lists the user's saved favourites loaded through MYPGManager, lets one be selected for removal
 * and opens the detail of a tapped one. onCreateView starts the load and shows a spinner, and the
 * outcome arrives through onMYPGSuccess or onMYPGError. Those callbacks only reach this fragment
 * while it is resumed, because the listener is added in onResume and removed in onPause. Selecting
 * a row starts a contextual action mode. Its remove action, like the remove-all menu item, opens a
 * yes/no dialog whose answer comes back to onClick. The instance is retained, so the loaded list
 * and selector outlive a configuration change while the view references are dropped.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.selectable.ResultsViewBinder;
import com.lorrinor.paginegialle.dream.adapter.selectable.SelectableAdapter;
import com.lorrinor.paginegialle.dream.adapter.selectable.Selector;
import com.lorrinor.paginegialle.dream.adapter.selectable.SingleSelector;
import com.lorrinor.paginegialle.dream.listener.DetailListener;

import it.evrelio.core.model.Position;
import it.evrelio.core.mypg.MYPGManager;
import it.evrelio.core.service.AlertDialogBuilder;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.List;

/**
 * Serves as its own dialog, selector and MYPG listener, so all three callback streams change the
 * same favourites, selector and actionMode fields.
 */
public class FavouritesFragment extends BaseHomeFragment implements DialogInterface.OnClickListener,
        Selector.SelectorListener, MYPGManager.MYPGListener {
    private RecyclerView favouritesList;
    private TextView noResults;

    /**
     * Null until a load succeeds and again after a load error; refreshListView shows the
     * no-results text only in the null case.
     */
    private List<FullResult> favourites = null;

    private View activityIndicator;
    private View deleteButton;

    /**
     * Replaced by a fresh SingleSelector on each updateList, so a selection never survives a list
     * rebuild.
     */
    private Selector selector;
    /**
     * Non-null only while the contextual bar is shown; reset in onDestroyActionMode and
     * onClearSelection.
     */
    private ActionMode actionMode;
    private LinearLayout view;

    // --- FRAGMENT LIFECYCLE ------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        // Runs once per instance; because the instance is retained, a rotation does not trace the
        // page again.
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("PREFERITI").build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.view = (LinearLayout) inflater.inflate(
                R.layout.fragment_favorites, container, false);
        setupViews(this.view);

        // Hidden again by the next MYPG success or error callback, whatever its mode.
        activityIndicator.setVisibility(View.VISIBLE);

        // Its outcome reaches this fragment only through the listener callbacks registered in
        // onResume.
        MYPGManager.getInstance().loadFavorites(getContext());

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only these view references are released here, so the retained instance does not keep
        // them pointing at the destroyed layout.
        this.favouritesList = null;
        this.view = null;
        this.deleteButton = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks fired while paused are missed; onResume adds the listener again but does not
        // reload.
        MYPGManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MYPGManager.getInstance().addListener(this);
    }

    // --- MENU --------------------------------------------------------------------------------------------------------

    @Override
    protected int getMenuRes() {
        return R.menu.recents_favourites;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean managed = false;

        // With a loaded but empty list, any menu item shows a toast and is reported as handled; a
        // null list falls through to the remove-all check.
        if (this.favourites != null && this.favourites.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.no_saved_elements), Toast.LENGTH_SHORT).show();
            managed = true;
        } else if (item.getItemId() == R.id.action_remove_all) {
            // Both the yes and the no answer go to onClick(DialogInterface, int), which acts only
            // on BUTTON_POSITIVE.
            new AlertDialogBuilder(getActivity(),
                    getString(R.string.remove_favourite)).setPositiveButton(getString(android.R.string.yes), this)
                    .setNegativeButton(getString(android.R.string.no), this).show();
            managed = true;
        }

        return managed;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the first selected position is removed; with no selection the dialog closes
            // with no change.
            if (Utils.isNotEmpty(favourites)) {
                List<Integer> selectedPositions = selector.getSelected();
                if (selectedPositions == null || selectedPositions.isEmpty()) return;

                int selected = selectedPositions.get(0);
                FullResult result = this.favourites.get(selected);
                MYPGManager.getInstance().removeFavourite(getContext(), result);
                refreshListView();
                // The list is rebuilt from the favourites field at once, and a new spinner waits
                // for the manager's next callback.
                updateList();
                activityIndicator.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_saved_elements), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // --- MYPG LISTENER -----------------------------------------------------------------------------------------------
    @Override
    public void onMYPGSuccess(MYPGManager.Mode mode) {
        if (mode == MYPGManager.Mode.GET_FAVORITES) {
            // Only GET_FAVORITES replaces the list; callbacks of any other mode only hide the
            // spinner.
            favourites = MYPGManager.getInstance().getFavourites();

            refreshListView();
            updateList();
        }

        activityIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onMYPGError(MYPGManager.Mode mode) {
        if (mode == MYPGManager.Mode.GET_FAVORITES) {
            // A failed load is shown as no saved elements rather than as an error message.
            favourites = null;
            refreshListView();
        }

        activityIndicator.setVisibility(View.GONE);
    }

    // --- SELECTION ---------------------------------------------------------------------------------------------------

    @Override
    public void onStartSelection() {
        // The callback's menu offers the remove action, which opens the confirmation dialog
        // answered in onClick.
        actionMode = ((AppCompatActivity) getActivity())
                .startSupportActionMode(new ActionMode.Callback() {

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.favorites_context_menu, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returns false because the menu inflated in onCreateActionMode needs no
                        // update.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode,
                                                       MenuItem item) {
                        boolean res = false;
                        switch (item.getItemId()) {

                            case R.id.action_remove:
                                new AlertDialogBuilder(
                                        getActivity(),
                                        getString(R.string.remove_all))
                                        .setPositiveButton(getString(android.R.string.yes), FavouritesFragment.this)
                                        .setNegativeButton(getString(android.R.string.no), FavouritesFragment.this).show();
                                res = true;
                                break;
                            default:
                                break;
                        }

                        return res;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Closing the bar clears the selection, so the rows and the bar stay in
                        // step.
                        if (selector != null)
                            selector.clear();
                        actionMode = null;
                    }
                });

    }

    @Override
    public void onClearSelection() {
        // Finishing the mode here also ends the contextual bar shown by onStartSelection.
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }
    }

    @Override
    public void onSelectItemAtPosition(int position) {
        Ln.d("SELECTOR", String.format("onSelectItemAtPosition: %d", position));
    }

    @Override
    public void onDeselectItemAtPosition(int position) {
        Ln.d("SELECTOR", String.format("onDeselectItemAtPosition: %d", position));
    }

    @Override
    public void onClickItem(int position) {

        // The position indexes favourites directly, matching the adapter built over the same list
        // in updateList.
        FullResult favourite = favourites.get(position);
        Request request = new Request();

        // isGc decides which detail action the request is sent with.
        if (favourite.isGc()) {
            request.setAction("detailgc");
        } else {
            request.setAction("detailpg");
        }

        String idWithLink = favourite.getUrlDetail().toString();
        // The id is the detail URL with a fixed host prefix removed; a URL without that prefix is
        // used unchanged.
        String id = idWithLink.replace("www.paginegialle.it/", "");

        request.setParam("id", id);
        // The detail opens in a new ListingOnMapActivity, with the favourite's position and a stat
        // tag in the bundle.
        Bundle args = DetailListener.getSearchBundle(request, new Position(favourite), "SCHEDA_LISTATO");
        Intent intent = new Intent(getContext(), ListingOnMapActivity.class);
        intent.putExtras(args);

        getActivity().startActivity(intent);
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    private void updateList() {

        // Any selection on the old selector is cleared before a new one replaces it, so no
        // selected position refers to the previous list.
        if (selector != null && selector.hasSelection()) selector.clear();

        selector = new SingleSelector();
        selector.setListener(this);

        SelectableAdapter<FullResult> adapter = new SelectableAdapter<>(
                favourites,
                getContext(),
                ResultsViewBinder.CREATOR(),
                selector
        );

        favouritesList.setAdapter(adapter);
    }

    private void refreshListView() {
        // Only null counts as no results; an empty list keeps the list visible with no rows.
        if (favourites == null) {
            favouritesList.setVisibility(View.GONE);
            noResults.setText(getString(R.string.no_saved_elements));
            noResults.setVisibility(View.VISIBLE);
        } else {
            favouritesList.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        }
    }

    // --- VIEWS SETUP ---------------------------------------------------------------------------------------------------------------------------
    private void setupViews(View view) {
        this.favouritesList = (RecyclerView) view.findViewById(R.id.favs_recent_list);
        this.favouritesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        noResults = (TextView) view.findViewById(R.id.no_elements);
        activityIndicator = view.findViewById(R.id.activity_indicator);

        Toolbar mToolbar = getToolbar(view);
        mToolbar.setTitle(getResources().getString(R.string.drawer_favourites));
    }
}
