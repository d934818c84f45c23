/*
 * Generic list of recent items of type T, with multi-select removal. Subclasses set
 * loadRecentContent, viewBinderCreator and optionally clickListener before onCreateView, which
 * creates a MultiSelector and starts loading. Loader callbacks run in order: onLoadingStart shows
 * the progress view, onContentLoaded stores the list and builds a SelectableAdapter, and
 * onLoadingStop switches between the list and the empty view and hides the progress view. Starting
 * a selection opens a contextual action mode whose remove item asks for confirmation. Confirming
 * drops the selected items and stores the reduced list, and either button ends the action mode,
 * which clears the selection.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.selectable.BaseViewBinder;
import com.lorrinor.paginegialle.dream.adapter.selectable.MultiSelector;
import com.lorrinor.paginegialle.dream.adapter.selectable.SelectableAdapter;
import com.lorrinor.paginegialle.dream.adapter.selectable.Selector;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentContent;

import it.evrelio.core.service.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * TC is only passed through as the second type argument of LoadRecentContent.
 */
public class RecentListFragment<T, TC> extends Fragment implements DialogInterface

        .OnClickListener, Selector.SelectorListener, LoadRecentContent.LoadRecentContentListener<List<T>> {

    protected BaseViewBinder.ViewBinderCreator<T, BaseViewBinder<T>> viewBinderCreator;

    protected LoadRecentContent<List<T>, TC> loadRecentContent;

    protected SelectableAdapter<T> adapter;

    protected RecentClickListener<T> clickListener;

    /**
     * Holds null until the first onContentLoaded call, and layoutAll treats null the same as an
     * empty list.
     */
    private List<T> model;



    private View noResultView;

    private View progressView;

    private RecyclerView recentsList;

    private Selector selector;

    private ActionMode actionMode;



    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }



    @Nullable

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recents_list, container, false);

        noResultView = view.findViewById(R.id.no_elements);

        recentsList = (RecyclerView) view.findViewById(R.id.list);

        recentsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        progressView = view.findViewById(R.id.activity_indicator);

        // A new selector is created with each view and is passed into the adapter by
        // updateContent.
        selector = new MultiSelector();

        selector.setListener(this);

        // The listener is set before load, so every loading callback reaches this fragment.
        // loadRecentContent must already be set by the subclass.
        loadRecentContent.setListener(this);

        loadRecentContent.load();

        return view;

    }



    /**
     * A null or empty model shows the no_elements placeholder in place of the list.
     */
    private void layoutAll() {

        if(model == null || model.isEmpty()) {

            noResultView.setVisibility(View.VISIBLE);

            recentsList.setVisibility(View.GONE);

        } else {

            noResultView.setVisibility(View.GONE);

            recentsList.setVisibility(View.VISIBLE);

        }

    }



    private void layoutLoading(boolean b) {

        if(b) {

            progressView.setVisibility(View.VISIBLE);

        } else {

            progressView.setVisibility(View.GONE);

        }

    }



    private void updateContent() {

        // A new adapter is built for each loaded content, sharing the fragment's selector so that
        // selection events come back here.
        adapter = new SelectableAdapter<>(model, getContext(),

                viewBinderCreator, selector);

        recentsList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }



    @Override

    public void onStartSelection() {

        // The cast requires the host activity to be an AppCompatActivity.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {

            @Override

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                mode.getMenuInflater().inflate(R.menu.recent_context_menu, menu);

                return true;

            }



            @Override

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Returning false tells the framework that the menu was not changed after it was
                // created.
                return false;

            }



            @Override

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_remove:

                        new AlertDialogBuilder(getActivity(), getString(R.string.remove_all))

                                .setPositiveButton(getString(android.R.string.yes), RecentListFragment.this)

                                .setNegativeButton(getString(android.R.string.no), RecentListFragment.this)

                                .show();

                        return true;

                }

                return false;

            }



            @Override

            public void onDestroyActionMode(ActionMode mode) {

                // Closing the action mode in any way clears the selection and resets actionMode.
                if (selector != null) {

                    selector.clear();

                }

                actionMode = null;

            }

        });

    }



    @Override

    public void onClearSelection() {

        // Finishing the mode triggers onDestroyActionMode, which sets actionMode back to null.
        actionMode.finish();

    }



    @Override

    public void onSelectItemAtPosition(int position) {

    }



    @Override

    public void onDeselectItemAtPosition(int position) {

    }



    @Override

    public void onClickItem(int position) {

        if(clickListener != null) {

            // The position indexes model directly, so the adapter must show items in model order.
            clickListener.onClickItem(model.get(position));

        }

    }



    @Override

    public void onClick(DialogInterface dialog, int which) {

        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:

                if(selector != null) {

                    // Items are gathered first and removed afterwards, so removing one does not
                    // shift the indices still to be read. For example, selecting 1 and 3 in
                    // [a,b,c,d] leaves [a,c]. removeAll also drops any other element equal to a
                    // selected one.
                    List<T> toRemove = new ArrayList<>();

                    for(int idx : selector.getSelected()) {

                        toRemove.add(model.get(idx));

                    }

                    model.removeAll(toRemove);

                    adapter.notifyDataSetChanged();

                    layoutAll();

                    // The reduced model is persisted; the list on screen is refreshed above.
                    loadRecentContent.store(model);

                }

            // The positive case has no break, so it falls through here. Both buttons end the
            // action mode, and a "yes" removes the items first.
            case DialogInterface.BUTTON_NEGATIVE:

            default:

                actionMode.finish();

        }

    }



    @Override

    public void onLoadingStart() {

        layoutLoading(true);

    }



    @Override

    public void onContentLoaded(List<T> content) {

        // The loaded list becomes the model that clicks and removals index into.
        model = content;

        updateContent();

    }



    @Override

    public void onLoadingStop() {

        // The empty-or-list choice is made only once loading has stopped, after the content has
        // been set.
        layoutAll();

        layoutLoading(false);

    }



    /**
     * Receives the model item behind a tapped row. Subclasses supply it, and with none set, taps
     * do nothing.
     */
    public interface RecentClickListener<T> {

        void onClickItem(T item);

    }

}
