/*
 * Shows the list returned by SeatAppsUtils in a RecyclerView and launches the app the user taps.
 * onCreateView traces page SCARICA, inflates the layout and titles the toolbar obtained from
 * BaseHomeFragment. onViewCreated then loads the list and wires up the adapter, layout manager,
 * divider and click listener. onItemClick turns the tapped position back into a SeatApp and hands
 * it, tagged "APP_PG", to startIntentForSeatApp.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.SeatAppAdapter;
import com.lorrinor.paginegialle.dream.widget.decorator.HorizontalDividerItemDecoration;

import it.evrelio.core.model.SeatApp;
import it.evrelio.core.model.utils.SeatAppsUtils;
import it.evrelio.core.shiny.ShinyStat;

import java.util.List;

/**
 * Elenco delle SeatApp
 */
public class SeatAppsFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener {

	/**
	 * Kept as a field so onItemClick can turn positions back into items; it is null until
	 * onViewCreated runs.
	 */
	private SeatAppAdapter mSeatAppAdapter;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The trace runs every time the view is created, not only once per fragment.
		ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("SCARICA").build());
		// The root of fragment_seatapps must be a LinearLayout, or this cast throws.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_seatapps, container, false);
		Toolbar mToolbar = getToolbar(view);
		mToolbar.setTitle(getResources().getString(R.string.our_apps));

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<SeatApp> appList = SeatAppsUtils.getSeatAppList(getContext(), true);
		setupList(appList, (RecyclerView) view.findViewById(R.id.seat_app_recyclerview));
	}

	private void setupList(List<SeatApp> data, RecyclerView list) {
		this.mSeatAppAdapter = new SeatAppAdapter(getContext(), data);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(mSeatAppAdapter);
		// Each call adds one divider decoration to a newly inflated RecyclerView, so every list
		// gets a single divider.
		list.addItemDecoration(new HorizontalDividerItemDecoration(getContext()));
		mSeatAppAdapter.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list that was passed to the adapter in setupList.
		SeatApp seatApp = mSeatAppAdapter.getItem(position);
		SeatAppsUtils.startIntentForSeatApp(getContext(), seatApp, "APP_PG");
	}
}
