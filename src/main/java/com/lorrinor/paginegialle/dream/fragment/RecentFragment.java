/*
 * Recents section of the home screen: a ViewPager with five tabs, in RecentType order: results,
 * searches, locations, incoming calls and outgoing calls. A tab's position is its enum ordinal.
 * The adapter uses it to create each page fragment and its title, and onPageSelected uses it to
 * send a ShinyStat trace with page "RECENTI" and a per-tab action. Each nested RecentListFragment
 * subclass sets its loader, view binder creator and click listener in onCreate, and the base class
 * uses them from onCreateView on. Clicking an item opens a listing on the map, repeats a search,
 * sets a home location, or starts a phone call.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrinor.paginegialle.dream.HomeActivity;
import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.selectable.PhoneViewBinder;
import com.lorrinor.paginegialle.dream.adapter.selectable.PositionViewBinder;
import com.lorrinor.paginegialle.dream.adapter.selectable.RequestViewBinder;
import com.lorrinor.paginegialle.dream.adapter.selectable.ResultsViewBinder;
import com.lorrinor.paginegialle.dream.listener.DetailListener;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetAddr;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentFullResult;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentLocations;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentRequest;
import com.lorrinor.paginegialle.dream.utils.IntentUtils;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;

import java.util.List;

/**
 * Registers itself as the pager's page listener so that each tab switch is traced.
 */
public class RecentFragment extends BaseHomeFragment

        implements ViewPager.OnPageChangeListener {



    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Because the instance is retained, a configuration change does not run onCreate again, so
        // traceRecents fires once per instance and not on every rotation.
        setRetainInstance(true);

        traceRecents();

    }



    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Toolbar mToolbar = getToolbar(view);

        // Toolbar menu item clicks are routed to this fragment.
        mToolbar.setOnMenuItemClickListener(this);

    }



    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recents, container, false);



        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // restored along with it.
        viewPager.setAdapter(new RecentViewPagerAdapert(getChildFragmentManager()));



        PagerSlidingTabStrip tabLayout = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // The tab strip takes its labels from the adapter's getPageTitle.
        tabLayout.setViewPager(viewPager);



        viewPager.addOnPageChangeListener(this);



        Toolbar mToolbar = getToolbar(view);

        mToolbar.setTitle(getResources().getString(R.string.drawer_recents));

        return view;

    }



    @Override

    protected int getMenuRes() {

        // Menu resource shown in this section's toolbar.
        return R.menu.recents_favourites;

    }







    /**
     * Records a view of the "RECENTI" page with no action, once from onCreate.
     */
    private void traceRecents() {

        ShinyStat.getInstance().trace(

                ShinyStat.RequestBuilder.builder()

                        .pag("RECENTI")

                        .build()

        );

    }



    @Override

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {



    }



    @Override

    public void onPageSelected(int position) {

        // Position maps straight to the enum ordinal. For example, position 2 gives
        // LOCATIONS_INDEX and is traced with action "LOCALITA".
        RecentType type = RecentType.values()[position];



        switch (type) {

            case RESULTS_INDEX:

                ShinyStat.getInstance().trace(

                        ShinyStat.RequestBuilder.builder()

                                .pag("RECENTI")

                                .action("RISULTATI")

                                .build()

                );

                break;

            case SEARCHES_INDEX:

                ShinyStat.getInstance().trace(

                        ShinyStat.RequestBuilder.builder()

                                .pag("RECENTI")

                                .action("RICERCA")

                                .build()

                );

                break;

            case LOCATIONS_INDEX:

                ShinyStat.getInstance().trace(

                        ShinyStat.RequestBuilder.builder()

                                .pag("RECENTI")

                                .action("LOCALITA")

                                .build()

                );

                break;

            case RECENT_DETECTED_CALLS_INDEX:

                ShinyStat.getInstance().trace(

                        ShinyStat.RequestBuilder.builder()

                                .pag("RECENTI")

                                .action("ARRIVO")

                                .build()

                );

                break;

            case RECENT_CALLED_INDEX:

                ShinyStat.getInstance().trace(

                        ShinyStat.RequestBuilder.builder()

                                .pag("RECENTI")

                                .action("USCITA")

                                .build()

                );

                break;

        }

    }



    @Override

    public void onPageScrollStateChanged(int state) {



    }



    /**
     * The constant order is the tab order. getItem, getPageTitle, getCount and onPageSelected all
     * index values() by position, so reordering the constants moves pages, titles and traces
     * together.
     */
    enum RecentType {

        RESULTS_INDEX,

        SEARCHES_INDEX,

        LOCATIONS_INDEX,

        RECENT_DETECTED_CALLS_INDEX,

        RECENT_CALLED_INDEX

    }



    /**
     * FragmentPagerAdapter calls getItem only when the child manager holds no fragment for a
     * position yet. Existing pages are reused.
     */
    private class RecentViewPagerAdapert extends FragmentPagerAdapter {



        public RecentViewPagerAdapert(FragmentManager fm) {

            super(fm);

        }



        @Override

        public Fragment getItem(int position) {

            // For example, position 3 gives RECENT_DETECTED_CALLS_INDEX, which creates a
            // CallDetectedRecentListFragment titled with recent_array_incoming.
            RecentType type = RecentType.values()[position];

            RecentListFragment fragment = null;

            switch (type) {

                case RESULTS_INDEX:

                    fragment = new ResultListFragment();

                    break;

                case SEARCHES_INDEX:

                    fragment = new RequestListFragment();

                    break;

                case LOCATIONS_INDEX:

                    fragment = new PositionListFragment();

                    break;

                case RECENT_DETECTED_CALLS_INDEX:

                    fragment = new CallDetectedRecentListFragment();

                    break;

                case RECENT_CALLED_INDEX:

                    fragment = new CallRecentListFragment();

                    break;

            }

            return fragment;

        }



        @Override

        public CharSequence getPageTitle(int position) {

            // The switch lists the cases in a different order than getItem, but it matches by
            // constant, so each tab still gets its own title.
            RecentType type = RecentType.values()[position];

            String title = "";

            switch (type) {

                case RESULTS_INDEX:

                    title = getContext().getResources().getString(R.string.recent_array_results);

                    break;

                case RECENT_CALLED_INDEX:

                    title = getContext().getResources().getString(R.string.recent_array_outgoing);

                    break;

                case RECENT_DETECTED_CALLS_INDEX:

                    title = getContext().getResources().getString(R.string.recent_array_incoming);

                    break;

                case LOCATIONS_INDEX:

                    title = getContext().getResources().getString(R.string.recent_array_locality);

                    break;

                case SEARCHES_INDEX:

                    title = getContext().getResources().getString(R.string.recent_array_research);

                    break;

            }

            return title;

        }



        @Override

        public int getCount() {

            // Five pages, one for each RecentType constant.
            return RecentType.values().length;

        }

    }



    /**
     * Recently viewed listings, stored under the "it.evrelio.mobile.recents.results" key. A click
     * opens the listing's detail on the map.
     */
    public static class ResultListFragment extends RecentListFragment<FullResult, String> {

        @Override

        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // These fields must be set after super.onCreate and before onCreateView. The base
            // onCreateView calls setListener and load on loadRecentContent, and the adapter later
            // needs viewBinderCreator.
            this.loadRecentContent = new LoadRecentFullResult("it.evrelio.mobile.recents.results");

            this.viewBinderCreator = ResultsViewBinder.CREATOR();

            this.clickListener = new RecentClickListener<FullResult>() {

                @Override

                public void onClickItem(FullResult res) {

                    Request request = new Request();

                    MyLocation gps = MyLocation.getInstance();

                    // The result's isGc flag chooses the "detailgc" action over "detailpg".
                    if (res.isGc()) {

                        request.setAction("detailgc");

                    } else {

                        request.setAction("detailpg");

                    }

                    request.setParam("id", res.getId());

                    // The current device coordinates from MyLocation are sent as strings by
                    // concatenating them with an empty literal.
                    request.setParam("lon", "" +

                            gps.getLongitude());

                    request.setParam("lat", "" +

                            gps.getLatitude());

                    // The request is wrapped in a search bundle tagged "SCHEDA_LISTATO", and the
                    // result is added as a Position so the map activity can place it.
                    Bundle bundle = DetailListener.getSearchBundle(request, "SCHEDA_LISTATO");

                    bundle.putParcelable("ListingOnMapActivity.detail", new Position(res));



                    Intent intent = new Intent(getContext(), ListingOnMapActivity.class);

                    intent.putExtras(bundle);

                    startActivity(intent);

                    // The host activity is closed once the map screen has been started.
                    getActivity().finish();

                }

            };

        }

    }



    /**
     * Past searches, stored under "it.evrelio.mobile.recents.searches". A click runs the stored
     * request again on the map, using its "descVcc" parameter and a GeoTargetAddr built from null.
     */
    public static class RequestListFragment extends RecentListFragment<Request, String> {

        @Override

        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            this.loadRecentContent = new LoadRecentRequest("it.evrelio.mobile.recents.searches");

            this.viewBinderCreator = RequestViewBinder.CREATOR();

            this.viewBinderCreator = RequestViewBinder.CREATOR();

            this.clickListener = new RecentClickListener<Request>() {

                @Override

                public void onClickItem(Request element) {

                    SearchHelper.startMapIntent(getActivity(), element, element.getParam("descVcc"), null, new

                            GeoTargetAddr(null));

                    getActivity().finish();

                }

            };

        }

    }



    /**
     * Recent locations. Unlike the other tabs, the loader takes no key and the second type
     * argument is a list of strings.
     */
    public static class PositionListFragment extends RecentListFragment<Position, List<String>> {



        @Override

        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            this.loadRecentContent = new LoadRecentLocations();

            this.viewBinderCreator = PositionViewBinder.CREATOR();

            this.clickListener = new RecentClickListener<Position>() {

                @Override

                public void onClickItem(final Position p) {

                    Intent intent = new Intent(getContext(), HomeActivity.class);

                    intent.putExtra("WhereSelectionActivity.geo", new GeoTargetAddr(p));

                    // CLEAR_TOP with SINGLE_TOP returns to the open HomeActivity, which takes the
                    // place in onNewIntent, instead of making a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Unlike the other tabs, this one does not finish the current activity.
                    startActivity(intent);

                }

            };

        }

    }



    /**
     * Outgoing calls, loaded with the ".called" key. A click dials the first stored phone number.
     */
    public static class CallRecentListFragment extends RecentListFragment<FullResult,String> {



        @Override

        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            this.loadRecentContent = new LoadRecentFullResult(".called");

            this.viewBinderCreator = PhoneViewBinder.CREATOR();

            this.clickListener = new RecentClickListener<FullResult>() {

                @Override

                public void onClickItem(FullResult element) {

                    // Only the first phone of the stored result is dialled, so the result must
                    // carry at least one phone.
                    IntentUtils.startCallIntent(getContext(), element.getPhones().get(0).getNumber());

                    getActivity().finish();

                }

            };

        }

    }



    /**
     * Incoming calls, loaded with the ".detected.calls" key. A click dials the first phone number,
     * the same as the outgoing tab.
     */
    public static class CallDetectedRecentListFragment extends RecentListFragment<FullResult,String> {



        @Override

        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            this.loadRecentContent = new LoadRecentFullResult(".detected.calls");

            this.viewBinderCreator = PhoneViewBinder.CREATOR();

            this.clickListener = new RecentClickListener<FullResult>() {

                @Override

                public void onClickItem(FullResult element) {

                    IntentUtils.startCallIntent(getContext(), element.getPhones().get(0).getNumber());

                    getActivity().finish();

                }

            };

        }

    }



}
