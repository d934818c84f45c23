/*
 * Shows a swipeable pager of daily forecasts, one page per day, opening on the day index passed in
 * the arguments. onCreateView reads the "forecasts" list and "position" index from the arguments
 * and hands the list to ForecastViewPagerAdapter. For each page the adapter uses a
 * ForecastDetailViewBinder, which first inflates the page layout and then fills in the weekday,
 * day number, month and a list of the day's nested forecasts. Pages are kept in a map keyed by
 * Forecast, so a page is only built when the map has no entry for its day. Tapping the powered-by
 * view opens an external web page in a browser.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ForecastDetailAdapter;

import it.evrelio.core.model.Position;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Forecast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForecastDetailFragment extends Fragment implements View.OnClickListener {

	private Position getTarget;

	private ViewPager viewPager;

	final private int LEFT = 0;
	final private int RIGHT = 1;
	final private int STILL = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so fields such as viewPager
		// survive a rotation.
		setRetainInstance(true);
		// getArguments() must be non-null here, or this line throws a NullPointerException.
		getTarget = getArguments().getParcelable("WhereSelectionActivity.geo");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment add items to the host's options menu.
		setHasOptionsMenu(true);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forecast_detail, container, false);


		// The cast needs the "forecasts" argument stored as an ArrayList, which openDayDetail in
		// ForecastListingFragment does with putSerializable.
		@SuppressWarnings("unchecked")
		List<Forecast> forecasts = (ArrayList<Forecast>) getArguments().get("forecasts");

		viewPager = (ViewPager) view.findViewById(R.id.recycler_view);
		viewPager.setAdapter(new ForecastViewPagerAdapter(getContext(), forecasts));

		// With no "position" argument the pager opens on the first day; it is set after setAdapter
		// so the pager knows the page count.
		int index = getArguments().getInt("position", 0);
		viewPager.setCurrentItem(index);

		view.findViewById(R.id.powered_by).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.powered_by:
			// startActivity throws ActivityNotFoundException if no installed app handles a VIEW
			// intent for this URI.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.3bmeteo.it/"));
			startActivity(browserIntent);
			break;
		}
	}

	/**
	 * Builds and fills one pager page; onCreateView must run before onBindView because it sets the
	 * view fields that onBindView writes to.
	 */
	private class ForecastDetailViewBinder{
		private View view;
		private Context context;

		private ListView resultsList;

		private TextView city;
		private TextView formattedDay;
		private TextView formattedDayNumeral;
		private TextView formattedMonth;

		public View onCreateView(ViewGroup parent){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_forecast_detail_list, parent, false);

			context = parent.getContext();
			this.view = view;
			this.city = (TextView) this.view.findViewById(R.id.city);
			this.resultsList = (ListView) this.view.findViewById(R.id.list);

			this.formattedDay = (TextView) this.view.findViewById(R.id.day);
			this.formattedDayNumeral = (TextView) this.view.findViewById(R.id.day_numeral);
			this.formattedMonth = (TextView) this.view.findViewById(R.id.month);

			return view;
		}

		public void onBindView(Forecast forecast) {
			// The day's nested forecasts become the rows of this page's list.
			ArrayList<Forecast> forecasts = forecast.getForecasts();

			// forecast.getDate() is parsed as year-month-day text; if parsing fails the exception
			// is only printed and convertedCurrentDate stays null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date convertedCurrentDate = null;
			try {
				convertedCurrentDate = sdf.parse(forecast.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// "EEEE" yields the full weekday name, "dd" a two-digit day and "MMMM" the full month
			// name, all in the default locale.
			String formattedDay = new SimpleDateFormat("EEEE").format(convertedCurrentDate);
			String formattedDayNumeral = new SimpleDateFormat("dd").format(convertedCurrentDate);
			String formattedMonth = new SimpleDateFormat("MMMM").format(convertedCurrentDate);

			Ln.d("CISTI", "day " + formattedDay + " month " + formattedMonth + " numeral " + formattedDayNumeral);

			this.formattedDay.setText(formattedDay);
			this.formattedDayNumeral.setText(formattedDayNumeral);
			this.formattedMonth.setText(formattedMonth);

			resultsList.setAdapter(new ForecastDetailAdapter(context, R.layout.forecast_phase_result, forecasts));
		}
	}

	class ForecastViewPagerAdapter extends PagerAdapter{
		/**
		 * Lookups use Forecast's equals and hashCode, so two equal forecasts would share one page
		 * view.
		 */
		private Map<Forecast, View> views = new HashMap<>();
		private Context context;

		private List<Forecast> forecasts;

		public ForecastViewPagerAdapter(Context context, List<Forecast> forecasts) {
			this.forecasts = forecasts;
			this.context = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page is only inflated and bound when the map has no view for this day yet.
			View view = views.get(forecasts.get(position));
			if(view == null){
				final ForecastDetailViewBinder binder = new ForecastDetailViewBinder();
				view = binder.onCreateView(container);
				binder.onBindView(forecasts.get(position));

				views.put(forecasts.get(position), view);
			}

			// The view is added to the container each time, whether it was just built or taken
			// from the map.
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			final View view = views.get(forecasts.get(position));
			if(view != null) {
				container.removeView(view);
				views.remove(view);
			}

		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == o;
		}

		@Override
		public int getCount() {
			return forecasts.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles; every title is an empty string.
			return "";
		}
	}

}
