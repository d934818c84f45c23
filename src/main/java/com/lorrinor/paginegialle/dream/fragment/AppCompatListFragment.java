package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListFragment that lets subclasses inflate their own layout while keeping the standard list,
 * progress and empty-text behaviour.
 */
public abstract class AppCompatListFragment extends ListFragment {

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        final View view = onCreateCustomView(inflater, container, savedInstanceState);
        if (view != null) {
            // The custom layout is adapted in place; a layout without android.R.id.progress or
            // android.R.id.list fails here with a NullPointerException.
            hackListView(view);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    // give the custom layout the internal ids ListFragment looks up for its containers
    private void hackListView(View view) {
        final ProgressBar pBar = (ProgressBar) view.findViewById(android.R.id.progress);
        final ViewGroup progressContainer = (ViewGroup) pBar.getParent();
        // The progress bar's parent becomes the progress container, so it must be a direct parent
        // ViewGroup that holds nothing else meant to stay visible.
        progressContainer.setId(0x00ff0002);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Without this, focusable children in rows would take focus and ordinary row clicks would
        // stop reaching the list.
        listView.setItemsCanFocus(false);

        // The cast requires the list's direct parent to be a FrameLayout.
        final FrameLayout listContainer = (FrameLayout) listView.getParent();
        listContainer.setId(0x00ff0003);

        final TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        // The empty view is optional; without one, setEmptyText has no view of the layout to write
        // into.
        if (emptyView != null) {
            emptyView.setId(0x00ff0001);
        }
    }

    /**
     * Provide {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} like method for inflating
     * this fragment desired view.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container The parent view that the fragment's UI should be attached to. The fragment
     *                  should not add the view itself, but this can be used to generate the
     *                  LayoutParams of the view
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here
     *
     * @return the custom view, or null to use the default ListFragment view
     */
    protected abstract View onCreateCustomView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    );

    @Override
    public ListAdapter getListAdapter() {
        // Reads the adapter from the ListView rather than from ListFragment's own field, so an
        // adapter set through setListAdapter below is also returned.
        return getListView() != null ? getListView().getAdapter() : null;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Unlike ListFragment, this does not toggle the progress and list shown state, and it
        // needs the view to exist already.
        getListView().setAdapter(adapter);
    }
}
