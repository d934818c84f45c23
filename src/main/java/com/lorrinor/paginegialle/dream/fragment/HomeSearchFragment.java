/*
 * Drives the home search screen, which has three tabs in a ViewFlipper (free-text search, phone
 * number search, address search), a grid of the user's selected categories and a timed suggestion
 * card. Each user action builds a fresh Request into the shared request field through one of the
 * buildRequest variants, then hands it to SearchHelper.startMapIntent along with a GeoTarget,
 * usually taken from the WhereView. The starting tab comes from a deeplink stored in the
 * arguments. onResume schedules a refresh of the suggestion card and, only while the address tab
 * is shown, subscribes to MyLocation updates; onPause undoes both.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.HomeCategoryAdapter;
import com.lorrinor.paginegialle.dream.fragment.categories.SortCategoriesHomeDialog;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.model.TimedSuggestionManager;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetAddr;
import com.lorrinor.paginegialle.dream.widget.WhereView;
import com.lorrinor.paginegialle.dream.widget.decorator.HorizontalDividerItemDecoration;
import com.lorrinor.paginegialle.dream.widget.decorator.VarticalDividerItemDecoration;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;
import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.ServerUtils;
import it.evrelio.core.utils.Ln;
import it.evrelio.core.view.ACPositionTextView;
import it.evrelio.core.view.ACWhatTextView;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class HomeSearchFragment extends BaseChildFragment implements
		View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
		HomeCategoryAdapter.OnCategoryAdapterActionListener, ACPositionTextView.OnPositionListener, Observer,
		DialogInterface.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Ordinals double as indexes into the ViewFlipper children and the tab views (SEARCH_WHAT 0,
	 * SEARCH_NUMBER 1, SEARCH_LOCATION 2), so the enum order must match the layout order.
	 */
	private enum SearchTabItem {
		SEARCH_WHAT, SEARCH_NUMBER, SEARCH_LOCATION
	}

	private WhereView whereView;
	private HomeCategoryAdapter homeCategoryAdapter;
	private RecyclerView categoryRecyclerView;
	/**
	 * Read in onCreate, which runs before onCreateView, where initCategories needs the value for
	 * the grid span count.
	 */
	private int categoryColums;
	/**
	 * A new Timer is created in every onResume and cancelled in onPause, so at most one suggestion
	 * refresh is pending while the fragment is resumed.
	 */
	private Timer timedCategoryTimer;

	private ViewGroup searchTabs;
	private ViewFlipper viewFlipper;
	private View pg_search;
	private View phone_search;
	private View address_search;

	private View searchBtnWhat;
	private View searchBtnPhone;
	private View searchBtnLoc;

	private ACWhatTextView editWhat;
	private ACWhatTextView editWhatPhone;

	private ACPositionTextView editLoc;
	private ImageButton editLocGpsBtn;

	/**
	 * Root of the inflated layout; initTimeBtn and startTimedSuggestionListingActivity look up
	 * children through it, so they only work after onCreateView.
	 */
	private FrameLayout view = null;
	/** contains the request instance */
	Request request;

	/**
	 * Maps URIs with authority "deeplink" to tab ordinals; anything else yields
	 * UriMatcher.NO_MATCH (-1), which restoreArgs treats as the default tab.
	 */
	static final UriMatcher sDlMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sDlMatcher.addURI("deeplink", "home/classic/phone",
				SearchTabItem.SEARCH_NUMBER.ordinal());
		sDlMatcher.addURI("deeplink", "home/classic/address",
				SearchTabItem.SEARCH_LOCATION.ordinal());
	}

	/**
	 * Setting an empty Bundle means getArguments is never null, which both onCreateView and
	 * onNewBundle rely on when merging into it.
	 */
	public HomeSearchFragment() {
		// Required empty public constructor
		setArguments(new Bundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		setRetainInstance(false);
		categoryColums = getResources().getInteger(
				R.integer.home_category_columns);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = (FrameLayout) inflater.inflate(
				R.layout.fragment_home, container, false);
		// Registered under this tag here and released under the same tag in onDestroyView, so the
		// two calls must stay paired.
		GeoAmbiguityFragment
				.connectAmbiguityDialog(this, "HomeSearchFragment");

		whereView = (WhereView) view.findViewById(R.id.select_where_btn);
		whereView.setOnClickListener(this);

		// init tabs
		viewFlipper = (ViewFlipper) view
				.findViewById(R.id.home_search_views);
		searchTabs = (ViewGroup) view.findViewById(R.id.home_search_tabs);

		pg_search = view.findViewById(R.id.home_tab_pg_search);
		phone_search = view.findViewById(R.id.home_tab_phone_search);
		address_search = view.findViewById(R.id.home_tab_address_search);

		pg_search.setOnClickListener(this);
		phone_search.setOnClickListener(this);
		address_search.setOnClickListener(this);

		// search buttons
		searchBtnWhat = view.findViewById(R.id.search_button);
		searchBtnWhat.setOnClickListener(this);

		searchBtnPhone = view
				.findViewById(R.id.search_number_button);
		searchBtnPhone.setOnClickListener(this);

		searchBtnLoc = view
				.findViewById(R.id.search_address_button);
		searchBtnLoc.setOnClickListener(this);

		// edittexts
		editWhat = (ACWhatTextView) view.findViewById(R.id.what);
		editWhat.setOnEditorActionListener(this);
		editWhat.setOnFocusChangeListener(this);

		editWhatPhone = (ACWhatTextView) view
				.findViewById(R.id.what_phone);
		editWhatPhone.setOnEditorActionListener(this);
		editWhatPhone.setOnFocusChangeListener(this);

		editLoc = (ACPositionTextView) view
				.findViewById(R.id.where_gps_address);
		editLoc.setOnEditorActionListener(this);
		editLoc.setOnFocusChangeListener(this);
		editLoc.setOnPositionListener(this);

		editLocGpsBtn = (ImageButton) view
				.findViewById(R.id.home_search_tabaddr_gps);
		editLocGpsBtn.setOnClickListener(this);
		// Sets the GPS button image from the current position before any location update has
		// arrived.
		updateEditLocGpsBtnImageLevel();

		// Looks up the same R.id.what view as editWhat, so this only sets the same listener again.
		AutoCompleteTextView whatView = (AutoCompleteTextView) view
				.findViewById(R.id.what);
		whatView.setOnEditorActionListener(this);

		// Fills the suggestion card right away; the timer scheduled in onResume refreshes it
		// later.
		initTimeBtn();

		// init category picker
		initCategories();

		// Saved state is merged on top of the arguments, so a saved value replaces an argument
		// with the same key, and a deeplink from either source reaches restoreArgs.
		Bundle mergeBundle = getArguments();
		if (savedInstanceState != null) {
			mergeBundle.putAll(savedInstanceState);
		}
		restoreArgs(mergeBundle);
		
		return view;
	}

	/**
	 * Falls back to the free-text tab unless the deeplink matches a positive ordinal; for example,
	 * the path home/classic/address matches 2 and opens SEARCH_LOCATION, while -1 keeps
	 * SEARCH_WHAT. The switch is not animated.
	 */
	private void restoreArgs(Bundle args) {
		SearchTabItem selectedTab = SearchTabItem.SEARCH_WHAT;
		if (args != null && args.containsKey("HomePagerFragment.deeplink")) {
			Uri deeplink = args.getParcelable("HomePagerFragment.deeplink");
			int tabIdx = sDlMatcher.match(deeplink);
			if (tabIdx > 0 && viewFlipper != null) {
				selectedTab = SearchTabItem.values()[tabIdx];
			}
		}

		Ln.d("HomeSearchFragment", "restoreArgs" + selectedTab);
		selectTabAtIndex(selectedTab, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Timer.schedule(task, Date) runs once at that time, or at once if it has already passed;
		// the task runs on the timer thread, so the UI update is posted with runOnUiThread and
		// skipped once the fragment has no activity.
		Date nextRefreshTime = TimedSuggestionManager.getInstance(getContext()).nextUpdateTime();
		timedCategoryTimer = new Timer();
		timedCategoryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initTimeBtn();
						}
					});
				}
			}
		}, nextRefreshTime);
		// Resubscribes to location updates only if the address tab is the one showing.
		editLocGpsBtnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel drops the pending refresh and purge removes cancelled tasks from the timer queue.
		timedCategoryTimer.cancel();
		timedCategoryTimer.purge();
		editLocGpsBtnPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		GeoAmbiguityFragment.disconnectAmbiguityDialog(this,
				"HomeSearchFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered for the whole attached lifetime, so category changes made in the sort dialog
		// reach the grid while the fragment is attached.
		PreferenceManager.getDefaultSharedPreferences(getContext())
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		PreferenceManager.getDefaultSharedPreferences(getContext())
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Picks a random index in the range zero up to, but not including, the image count and uses it
	 * for both lists, so the texts list must be at least as long as the images list. For example,
	 * 3 images and Math.random() 0.7 give 2.1, truncated to idx 2. Names are resolved to resource
	 * ids at runtime with getIdentifier, which returns 0 for a name that does not exist.
	 */
	void initTimeBtn() {
		final TimedSuggestionManager.TimedSuggestion timedSuggestion = TimedSuggestionManager.getInstance(getContext()).generateCurrentSuggestion();
		int idx = (int) (Math.random() * timedSuggestion.getImages().size());
		String textStringName = timedSuggestion.getTexts().get(idx);
		String logoDrawableName = timedSuggestion.getImages().get(idx);
		int textRes = getResources().getIdentifier(textStringName, "string", getContext().getPackageName());
		int logoRes = getResources().getIdentifier(logoDrawableName, "drawable", getContext().getPackageName());

		// The listener captures this particular suggestion, so every refresh replaces it with one
		// bound to the new suggestion.
		view.findViewById(R.id.suggested_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				startTimedSuggestionListingActivity(timedSuggestion);
			}
		});
		((ImageView) view.findViewById(R.id.suggested_logo)).setImageResource(logoRes);
		((TextView) view.findViewById(R.id.time_btn)).setText(textRes);
	}

	private void initCategories() {
		homeCategoryAdapter = new HomeCategoryAdapter(
				SettingsManager.settingsManager().getSelectedCategories(), getContext());
		homeCategoryAdapter.setListener(this);

		GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
				categoryColums);
		layoutManager.setAutoMeasureEnabled(true);

		categoryRecyclerView = (RecyclerView) view.findViewById(R.id.categories);
		categoryRecyclerView.setLayoutManager(layoutManager);
		categoryRecyclerView.setAdapter(homeCategoryAdapter);
		// Both divider decorations receive the span count so they know where rows and columns end.
		categoryRecyclerView.addItemDecoration(
				new HorizontalDividerItemDecoration(getContext(), layoutManager.getSpanCount()));
		categoryRecyclerView.addItemDecoration(
				new VarticalDividerItemDecoration(getContext(), layoutManager.getSpanCount()));
		// Stops the grid from taking part in nested scrolling with its parent.
		categoryRecyclerView.setNestedScrollingEnabled(false);
	}

	private void alertSelectLocation() {
		Toast.makeText(getActivity(),
				getString(R.string.missing_where), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Marks the tab whose index equals the ordinal as selected, looping over the flipper's child
	 * count, so searchTabs needs at least as many children. Moving to a lower index slides in from
	 * the left: going from address (2) to free text (0) gives idx < cidx. Without animation, the
	 * animations are cleared so the flip is instant, including after an earlier animated switch.
	 * If the tab is already shown, only the selection state changes.
	 */
	private void selectTabAtIndex(SearchTabItem tabItem, boolean animated) {
		int idx = tabItem.ordinal();
		int cidx = viewFlipper.getDisplayedChild();
		int tabCount = viewFlipper.getChildCount();
		for (int i = 0; i < tabCount; ++i) {
			searchTabs.getChildAt(i).setSelected(idx == i);
		}

		if (idx != cidx) {
			if (animated) {
				if (idx < cidx) {
					viewFlipper.setInAnimation(getContext(),
							R.anim.slide_in_from_left);
					viewFlipper.setOutAnimation(getContext(),
							R.anim.slide_out_to_right);
				} else {
					viewFlipper.setInAnimation(getContext(),
							R.anim.slide_in_from_right);
					viewFlipper.setOutAnimation(getContext(),
							R.anim.slide_out_to_left);
				}
			} else {
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
			}
			viewFlipper.setDisplayedChild(idx);
		}
	}

	@Override
	public void onClick(View v) {
		String what = null;
		switch (v.getId()) {
		case R.id.search_button:
			what = editWhat.getText().toString();
			ShinyStat.getInstance().setAppMode("RICERCA_Q");
			ShinyStat.getInstance().setSearchMode("RICERCA_Q");
			ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("RICERCA_Q").build());
			// The typed text is used as both the search name and the screen title; the
			// search_button id makes startCategoryListingActivity send it as the "what" parameter.
			startCategoryListingActivity(what, what, v.getId(), false);
			break;
		case R.id.home_tab_pg_search:
			// Leaving the address tab stops listening for location updates.
			editLocGpsBtnPause();
			selectTabAtIndex(SearchTabItem.SEARCH_WHAT, true);
			break;

		case R.id.home_tab_phone_search:
			editLocGpsBtnPause();
			selectTabAtIndex(SearchTabItem.SEARCH_NUMBER, true);
			break;
		case R.id.home_tab_address_search:
			// Seeds the address field with the last known location before showing the tab and
			// subscribing to updates.
			editLoc.setLastLocation(MyLocation.getInstance().getLocation());
			selectTabAtIndex(SearchTabItem.SEARCH_LOCATION, true);
			editLocGpsBtnResume();
			break;
		case R.id.select_where_btn:
			startWhereActivity(false);
			break;
		case R.id.home_search_tabaddr_gps:
			// Fills the address field with the current position and its full address; does nothing
			// when no position is known.
			Position p = MyLocation.getInstance().getPosition();
			if (p != null) {
				editLoc.setPosition(p, WhereView.getFullAddress(getContext(), p));
			}
			break;
		case R.id.search_address_button:
			// With no chosen position yet, the search falls back to resolving the field's
			// suggestion list.
			Position position = editLoc.getPosition();
			if (position == null) {
				searchBtnLocOnClick();
				break;
			}
			ShinyStat.getInstance().setAppMode("RICERCA_Q");
			ShinyStat.getInstance().setSearchMode("RICERCA_I");
			startSearchLoc(position);
			break;
		case R.id.search_number_button:
			what = editWhatPhone.getText().toString();
			ShinyStat.getInstance().setAppMode("RICERCA_Q");
			ShinyStat.getInstance().setSearchMode("RICERCA_N");
			ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("RICERCA_N").build());
			// An empty number shows an inline error instead of searching; a valid one uses an
			// empty GeoTarget, since buildNumberRequest supplies its own coordinates.
			if (Utils.isNotEmpty(what)) {
				buildNumberRequest("searchpg", what);
				SearchHelper.startMapIntent(getActivity(),
						request, what, "searchpg", new GeoTarget<>());
			} else {
				editWhatPhone
						.setError(getString(R.string.missing_what_phone));
			}
			break;
		default:
			break;
		}

	}

	private void startSearchLoc(Position pos) {
		// Rejects positions that have no toponym and are coarser than street level; for example, a
		// city-level position shows the full-address error and builds no request.
		if (pos.getToponym() == null && pos.getLevelCoord() < Position.LEV_COORD_STREET) {
			editLoc.setError(getString(R.string.missing_what_fulladdress));
			return;
		}
		buildAddressRequest("searchpg", pos);
		SearchHelper.startMapIntent(getActivity(),
				request, WhereView.getFullAddress(getContext(), pos), "searchpg",
				new GeoTargetAddr(pos));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		boolean handled = false;
		// Handles only the search IME action and consumes it; the address field goes straight to
		// suggestion resolution rather than through onClick's position check.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			switch (v.getId()) {
			case R.id.what:
				onClick(searchBtnWhat);
				handled = true;
				break;
			case R.id.what_phone:
				onClick(searchBtnPhone);
				handled = true;
				break;
			case R.id.where_gps_address:
				searchBtnLocOnClick();
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Clears any validation error when a field loses focus, so errors set by the search
		// buttons do not linger.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.what:
			case R.id.what_phone:
			case R.id.where_gps_address:
				((EditText) v).setError(null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Resolves the typed address from the adapter's suggestions: none shows an error, exactly one
	 * searches at once, and more than one opens the ambiguity dialog. The dropdown is dismissed in
	 * all three cases, but not when there is no adapter, because that returns early.
	 */
	private void searchBtnLocOnClick() {
		if (editLoc.getAdapter() == null) {
			return;
		}

		ArrayList<Position> data = ((ACPositionTextView.PositionAdapter) editLoc
				.getAdapter()).getData();
		if (data == null || data.size() == 0) {
			editLoc.setError(getString(R.string.missing_what_address));
		} else if (data.size() == 1) {

			startSearchLoc(data.get(0));
		} else {
			GeoAmbiguityFragment.showAmbiguityDialog(this, data);
		}
		editLoc.dismissDropDown();
	}

	/** listener for the dialog */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			request.setParam("where", getString(R.string.italy));
			SearchHelper.startMapIntent(getActivity(), request,
					request.getParam("what"), null,
					whereView.getGeoTarget(false));
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.cancel();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the home categories key reloads the grid; all other preference changes are ignored.
		if ("pref_home_categories".equals(key)) {
			homeCategoryAdapter.setCategories(SettingsManager.settingsManager()
					.getSelectedCategories());
			homeCategoryAdapter.notifyDataSetChanged();
		}
	}

	private void startTimedSuggestionListingActivity(TimedSuggestionManager.TimedSuggestion ts) {
		// Needs a WhereView target with a payload; otherwise it only shows the missing-location
		// toast. The label comes from the text currently on the card.
		GeoTarget target = whereView.getGeoTarget(false);
		if (target != null && target.hasPayload()) {
			String label = ((TextView) view.findViewById(R.id.time_btn)).getText().toString();
			buildSuggestedRequest(ts, "searchpg", target);
			ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("BROWSE_S").cosa(ts.getCategories()).build());
			ShinyStat.getInstance().setAppMode("RICERCA_Q");
			ShinyStat.getInstance().setSearchMode("BROWSE_S");
			SearchHelper.startMapIntent(getActivity(), request, label, "BROWSE_S", target);
		} else {
			alertSelectLocation();
		}
	}

	/**
	 * The type id picks the parameters and tracking mode. search_button sends "what" with
	 * RICERCA_Q; suggested_card sends "categories" plus nopage "1" with BROWSE_S; any other id,
	 * such as R.id.categories from the grid, sends "categories" with BROWSE_0. The request is
	 * rebuilt before the name is checked, so an empty name still replaces the field.
	 */
	private void startCategoryListingActivity(String name, String title, int type,
			boolean setOpenings) {
		GeoTarget target = whereView.getGeoTarget(false);
		boolean validRequest = false;
		if (target != null && target.hasPayload()) {
			buildRequest("searchpg", target, setOpenings);
			validRequest = Utils.isNotEmpty(name);
			if (validRequest) {
				String s = null;
				if (type == R.id.search_button) {
					request.setParam("what", name);
					s = "RICERCA_Q";
				} else if (type == R.id.suggested_card) {
					request.setParam("categories", name);
					request.setParam("nopage", "1");
					s = "BROWSE_S";
				} else {
					request.setParam("categories", name);
					s = "BROWSE_0";
				}

				SearchHelper.startMapIntent(getActivity(), request,
						title, s, whereView.getGeoTarget(false));
			} else {
				editWhat.setError(getString(R.string.missing_what));
			}
		} else {
			alertSelectLocation();
		}
	}

	// HANDLING CATEGORY SELECTION

	@Override
	public void onCategorySelected(Categories.Category category) {
		ShinyStat.getInstance().setAppMode("RICERCA_Q");
		ShinyStat.getInstance().setSearchMode("BROWSE_S");
		ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("BROWSE_0").cosa(category.getSearch()).build());
		// Opening-hours filtering is applied only to categories that the settings mark as having
		// openings.
		boolean setOpenings = SettingsManager.settingsManager().hasOpenings(category.getSearch());
		startCategoryListingActivity(category.getSearch(), category.getName(), R.id.categories, setOpenings);
	}

	@Override
	public void onAddCategorySelected() {
		ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("BROWSE_0").action("AGGIUNGI").build());
		SortCategoriesHomeDialog dialog = SortCategoriesHomeDialog.newInstance(
				R.style.Theme_Pg_Dialog);
		dialog.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
	}

	// GENERATE REQUEST

	/**
	 * build the base search request
	 *
	 * @param action
	 * @param target
	 */
	private void buildRequest(String action, GeoTarget target) {
		buildRequest(action, target, false);
	}

	/**
	 * Always creates a new Request with relevance sorting and the page size from settings as a
	 * string. The target fills in its own geo parameters when it is not null. With setOpenings,
	 * fromwhen and towhen are both set to the same current instant in the server's date format.
	 */
	private void buildRequest(String action, GeoTarget target, boolean setOpenings) {
		request = new Request(action);
		request.setParam("sortby", "relevance");
		request.setParam("pagesize", SettingsManager
				.settingsManager().getResultNumber() + "");
		if (target != null) {
			target.fillParams(request.getParams());
		}
		if (setOpenings) {
			DateFormat df = ServerUtils.getRequestDateFormat();
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			String now = df.format(c.getTime());

			request.setParam("fromwhen", now);
			request.setParam("towhen", now);
		}
	}

	/**
	 * build a request based on an address position
	 *
	 * @param action
	 * @param pos
	 */
	private void buildAddressRequest(String action, Position pos) {
		if (pos != null) {
			// Passing a null target leaves out the WhereView's geo parameters; the address and
			// coordinates come only from the position.
			buildRequest(action, null);
			String fulladd = WhereView.getFullAddress(getContext(), pos);

			request.setParam("address", fulladd);
			Float lon = pos.getLongitude();
			Float lat = pos.getLatitude();

			request.setParam("lon", "" + lon);
			request.setParam("lat", "" + lat);

		}
	}

	private void buildNumberRequest(String aciton, String number) {
		if (number != null) {
			// The number request uses no WhereView target; coordinates are added only when the
			// device location is known.
			buildRequest(aciton, null);

			request.setParam("tel", number);

			// riempio la richiesta
			Location loc = MyLocation.getInstance().getLocation();
			if (loc != null) {
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				request.setParam("lon", "" + lon);
				request.setParam("lat", "" + lat);
			}
		}
	}

	private void buildSuggestedRequest(TimedSuggestionManager.TimedSuggestion suggestion, String action, GeoTarget target) {
		// Starts from the base request, then drops sortby and adds the suggestion filter;
		// categories and keywords are left out when they are null.
		buildRequest(action, target);

		request.removeParam("sortby");
		if (suggestion.getCategories() != null) {
			request.setParam("categories", suggestion.getCategories());
		}
		if (suggestion.getKeywords() != null) {
			request.setParam("keywords", suggestion.getKeywords());
		}
		request.setParam("filterby", "suggested");
		request.setParam("nopage", "true");
	}

	@Override
	public void onPositionSelected(final Position selectedPos) {
		if (selectedPos != null) {
			String fullAddress = WhereView.getFullAddress(getContext(), selectedPos);
			// Fills the field with the chosen dropdown entry so a later search uses this position
			// directly.
			editLoc.setPosition(selectedPos, fullAddress);
			onClick(editLoc);
		}
	}

	@Override
	public void onPositionLoading(boolean isLoading) {
	}

	/**
	 * Subscribes only while the address tab is displayed, which is the only tab that shows the GPS
	 * button.
	 */
	private void editLocGpsBtnResume() {
		if (viewFlipper.getDisplayedChild() == SearchTabItem.SEARCH_LOCATION
				.ordinal()) {
			MyLocation.getInstance().addObserver(this);
		}
	}

	private void editLocGpsBtnPause() {
		MyLocation.getInstance().deleteObserver(this);
	}

	private void updateEditLocGpsBtnImageLevel() {
		boolean ok = MyLocation.getInstance().getPosition() != null;
		// Level 1 when a position is known and 0 otherwise, letting the button's drawable choose
		// its image by level.
		editLocGpsBtn.setImageLevel(ok ? 1 : 0);
	}

	/** Observer of MyLocation singleton */
	@Override
	public void update(Observable observable, Object data) {
		// Ignores notifications that carry no Position or arrive while another tab is shown.
		if (viewFlipper.getDisplayedChild() == SearchTabItem.SEARCH_LOCATION
				.ordinal() && data instanceof Position) {
			updateEditLocGpsBtnImageLevel();
		}
	}

	@Override
	public void onNewBundle(Bundle args) {
		super.onNewBundle(args);
		// Before the view exists, the bundle is merged into the arguments so that onCreateView's
		// restoreArgs applies it; afterwards it is applied at once.
		if (viewFlipper == null) {
			// ensure restore in onCreateView
			getArguments().putAll(args);
		} else {
			restoreArgs(args);
		}
	}

	@Override
	public WhereView getWhereView() {
		return whereView;
	}

}
