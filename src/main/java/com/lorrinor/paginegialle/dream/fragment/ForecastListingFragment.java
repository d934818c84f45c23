/*
 * Shows the multi-day forecast for one location: a header for today above a list with one row per
 * day. onCreate requires the "WhereSelectionActivity.geo" argument to be a GeoTargetPosition and
 * keeps its Position payload. onCreateView takes the forecasts from the "response" argument, fills
 * the header from the first day, and loads the weather icon with Picasso. Tapping the header or a
 * list row calls openDayDetail. That method bundles the whole list, the day index to show first
 * and the position, then asks the hosting CoreActivity to create ForecastDetailFragment, unless
 * one is already registered under that tag.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ForecastListingAdapter;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetPosition;
import com.squareup.picasso.Picasso;

import it.evrelio.core.activity.CoreActivity;
import it.evrelio.core.model.Position;
import it.evrelio.mobile.core.model.Forecast;
import it.evrelio.mobile.core.model.Response;

import java.util.ArrayList;

public class ForecastListingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Position position;

	private ArrayList<Forecast> forecastsList;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final GeoTarget geoTarget =  getArguments().getParcelable("WhereSelectionActivity.geo");
		// A missing argument or any other GeoTarget type throws a RuntimeException, so the
		// fragment cannot be created.
		if(geoTarget!=null && geoTarget instanceof GeoTargetPosition){
			position = (Position) geoTarget.getPayload();
		}else {
			throw new RuntimeException("Only GeoTargetPosition are allowed in ForecastListingFragment");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forecast_list, container, false);

		Response response = (Response) getArguments().get("response");
		// Kept in a field so openDayDetail can pass the full list on to the detail screen.
		forecastsList = response.getForecasts();

		final ListView resultsList = (ListView) view.findViewById(R.id.list);

		ImageView forecastHeadBackground = (ImageView) view.findViewById(R.id.forecast_bg);
		forecastHeadBackground.setImageResource(R.drawable.home_toolbar_defaultbg_experience);

		// Data for forecast header of today
		final Forecast dayForecast = forecastsList.get(0);
		// An empty list throws IndexOutOfBoundsException here. The header's temperature and icon
		// come from ModelUtils.getCurrentForecast, while the description text comes from the day
		// itself.
		final Forecast forecast = ModelUtils.getCurrentForecast(dayForecast);

		ImageView forecastImage = (ImageView) view.findViewById(R.id.forecast_image);
		((TextView) view.findViewById(R.id.city)).setText(String.format("%s (%s)", position.getCity(), position.getProv()));
		((TextView) view.findViewById(R.id.temperature)).setText(String.format("%s °", forecast.getTemperature()));
		((TextView) view.findViewById(R.id.forecast)).setText(dayForecast.getForecast());

		// The string resource is a format template filled with the forecast's value; Picasso loads
		// the result into the ImageView asynchronously.
		String imageUri = getString(R.string.pg_forecast_img_uri, forecast.getValue());
		Picasso.with(getContext()).load(imageUri).noFade().into(forecastImage);
		// Tints the loaded icon with the primary text color.
		forecastImage.setColorFilter(getResources().getColor(R.color.colorPrimaryText));


		view.findViewById(R.id.forecast_layout).setOnClickListener(this);
		// The tag lets onClick's default branch read the forecast back from the header view.
		view.findViewById(R.id.forecast_layout).setTag(R.id.result, forecast);

		// onItemClick reads the Forecast from each row's R.id.result tag, so the rows must carry
		// it.
		resultsList.setAdapter(new ForecastListingAdapter(getActivity(), R.layout.forecast_day_result, forecastsList));
		resultsList.setOnItemClickListener(this);

		view.findViewById(R.id.powered_by).setOnClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's index becomes the detail pager's starting page.
		openDayDetail((Forecast) view.getTag(R.id.result), position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.powered_by:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.3bmeteo.it/"));
				startActivity(browserIntent);
				break;

			default:
				// Any other clicked view, such as the header, opens the detail on index 0, today.
				openDayDetail((Forecast)view.getTag(R.id.result), 0);
				break;
		}
	}

	/**
	 * open the day detail fragment
	 * @param forecast
	 * @param position index of the day to show first
	 */
	private void openDayDetail(Forecast forecast, int position){
		// The canonical class name is used both as the fragment to create and as the tag checked
		// below.
		final String fragmentName = ForecastDetailFragment.class.getCanonicalName();

		Bundle bundle = new Bundle();
		bundle.putSerializable("forecasts", forecastsList);
		bundle.putInt("position", position);
		// Passed under the same key that ForecastDetailFragment reads in onCreate.
		bundle.putParcelable("WhereSelectionActivity.geo", this.position);

		// Skips creation when a fragment tagged with the class name already exists, so repeated
		// taps don't add a second detail screen.
		if(getActivity().getSupportFragmentManager().findFragmentByTag(fragmentName)==null){
			((CoreActivity) getActivity()).createFragment(fragmentName, bundle, R.id.fragment);
		}
	}

}
