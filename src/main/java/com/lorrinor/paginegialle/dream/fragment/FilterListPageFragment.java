package com.lorrinor.paginegialle.dream.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.manager.FilterDataSource;

import it.evrelio.mobile.core.model.Filter;
import it.evrelio.mobile.core.model.FullResult;

/**
 * A fragment representing a list of filters.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FilterListPageFragment extends Fragment {

    /**
     * Starts as the listener given to newInstance, but onAttach replaces it with the host context
     * and onDetach clears it.
     */
    private OnListFragmentInteractionListener mListener;
    private FilterDataSource.FilterModel filters;
    /**
     * Index of the group in the model's filter list that this page shows.
     */
    private int postition;

    /**
     * Fields are set directly rather than through arguments: the fragment is retained so that they
     * outlive a configuration change, and one recreated after the process died has no model and
     * shows an empty page.
     */
    public static FilterListPageFragment newInstance(FilterDataSource.FilterModel filters, int postition, OnListFragmentInteractionListener listner) {
        FilterListPageFragment fragment = new FilterListPageFragment();
        fragment.filters =  filters;
        fragment.mListener = listner;
        fragment.postition= postition;
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FilterListPageFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filterlistpage, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.filter_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Shows only the filters of the group at postition, while selection state is checked
            // against the whole model.
            if (filters != null)
                recyclerView.setAdapter(new FilterListPageRecyclerViewAdapter(filters.getFilters().get(postition), filters,  mListener));

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, otherwise attach fails with an exception.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentSelectedFilter(Filter filter);
        void onListFragmentDeselectFilter(Filter filter);
    }

    /**
     * {@link RecyclerView.Adapter} that displays the filters of a {@link FullResult} as checkboxes and makes a call
     * to the specified {@link OnListFragmentInteractionListener}.
     */
    public class FilterListPageRecyclerViewAdapter extends RecyclerView.Adapter<FilterListPageRecyclerViewAdapter.ViewHolder> {

        /**
         * The group whose filters are listed; its list is read on every bind and count, so it must
         * not change without notifying the adapter.
         */
        private final FullResult filters;
        private final FilterDataSource.FilterModel model;
        private final OnListFragmentInteractionListener mListener;

        public FilterListPageRecyclerViewAdapter(FullResult items, FilterDataSource.FilterModel model , OnListFragmentInteractionListener listener) {
            filters = items;
            this.model = model;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_filterlistpage_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Filter filter = filters.getFilters().get(position);
            boolean selected = model.isFilterSelected(filter);
            holder.mCheck.setText(filter.getName());
            // The filter is stored as a tag so the listener reports the filter currently bound to
            // a recycled holder.
            holder.mCheck.setTag(filter);
            // The checked state is set before the new listener is attached, so a recycled holder's
            // old listener can still fire for the new filter here.
            holder.mCheck.setChecked(selected);

            holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                   // Both calls go to the listener captured at construction, not to the fragment's
                   // current one.
                   mListener.onListFragmentSelectedFilter((Filter) buttonView.getTag());}
                    else
                    {
                        mListener.onListFragmentDeselectFilter((Filter) buttonView.getTag());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.getFilters().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final CheckBox mCheck;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mCheck = (CheckBox) view.findViewById(R.id.filter_item_checkbox);

            }

            @Override
            public String toString() {
                return super.toString() + " '" + mCheck.getText() + "'";
            }
        }
    }
}
