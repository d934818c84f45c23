/*
 * Hosts the home ViewPager together with a toolbar, a circle indicator and a KenBurnsView
 * background whose TransitionDrawable layers are tied to the pages through a
 * BackgroundPageChangeListener. After the view is built it selects either the page named in the
 * arguments or the preferred home from SettingsManager, then wires up the background. On
 * ICE_CREAM_SANDWICH and later it also starts a "backgroundimages" request whose result supplies
 * the background image paths. The fragment listens to that request only between onResume and
 * onPause, and onDestroyView cancels it and drops view references because the instance is
 * retained. Other code pushes new bundles into child pages through setNewBundleOnFragment.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.lorrinor.paginegialle.dream.HomeActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.HomePagerAdapter;
import com.lorrinor.paginegialle.dream.fragment.home.BackgroundPageChangeListener;
import com.lorrinor.paginegialle.dream.fragment.home.DecodeHomeBackground;
import com.lorrinor.paginegialle.dream.widget.WhereView;

import it.seat.circleindicator.CircleIndicator;
import it.seat.mobile.pg.settings.SettingsManager;
import it.evrelio.core.activity.CoreActivity;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

public class HomePagerFragment extends BaseHomeFragment implements ViewPager.OnPageChangeListener, BaseChildFragment.ChildFragmentDelegate, GenericTaskListener<Response> {
    private ViewPager viewPager;
    private HomePagerAdapter mAdapter;
    private KenBurnsView backgroundView;
    private CircleIndicator tabs;
    private Toolbar mToolbar;
    private ViewGroup view;
    /**
     * Non-null only when process() returned non-null in onBackgrounReady; cleared in
     * onDestroyView.
     */
    private BackgroundParseMwrapper mImageService;
    private DecodeHomeBackground decodeHomeBackground;
    private BackgroundPageChangeListener backgroundPageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes while its view is rebuilt, which is
        // why onDestroyView drops every view reference.
        setRetainInstance(true);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.home_viewpager, container, false);
        mToolbar = getToolbar(view);
        mToolbar.setTitle(R.string.app_name);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryTextInverse));
        ((CoreActivity) getActivity()).setSupportActionBar(mToolbar);

        // Find the view pager that will allow the user to swipe between fragments
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // Create an adapter that knows which fragment should be shown on each page
        //pass own intent info (arguments) as parameter to the adapter
        mAdapter = new HomePagerAdapter(getChildFragmentManager(), getArguments(), this);

        // Set the adapter onto the view pager
        viewPager.setAdapter(mAdapter);

        viewPager.addOnPageChangeListener(this);

        //keep all the other pages offscreen
        int pageCount = viewPager.getAdapter().getCount();
        // Keeps every page alive, e.g. three pages give a limit of two.
        viewPager.setOffscreenPageLimit(pageCount - 1);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (backgroundView != null) {
            // Redraws the background after rotation, since the retained fragment keeps its
            // KenBurnsView settings.
            backgroundView.invalidate();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before setupBackground, so this initial page choice reaches this fragment's own
        // page listener but not the background listener.
        restoreCurrentPage();
        backgroundView = (KenBurnsView) view.findViewById(R.id.viewPagerBackground);
        tabs = (CircleIndicator) view.findViewById(R.id.tabs);
        setupBackground();
    }

    @Override
    public void onReselected() {
        super.onReselected();
        // Reselecting the home tab jumps back to the preferred page.
        selectPreferredHome();
    }

    /**
     * checks for arguments containing HomePagerFragment.page key.
     * If found selects the page contained in the argument. Selects the preferred one otherwise
     */
    public void restoreCurrentPage() {
        // An out-of-range page in the arguments is ignored by setCurrentItem rather than falling
        // back to the preferred home.
        if (getArguments() != null && getArguments().containsKey("HomePagerFragment.page")) {
            setCurrentItem(getArguments().getInt("HomePagerFragment.page"));
        } else {
            selectPreferredHome();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // mImageService may still be null here; in that case onBackgrounReady registers the
        // listener once the request starts.
        checkAddBackgroundServiceListener(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageService != null) {
            mImageService.removeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.setOnPageChangeListener(null);
        view = null;
        if (mImageService != null) {
            // Dropping the reference as well means a later onResume will not reattach to a
            // cancelled request.
            mImageService.cancel(true);
            mImageService = null;
        }

        backgroundView = null;

        if (decodeHomeBackground != null) {
            decodeHomeBackground.cancel(true);
        }

        decodeHomeBackground = null;

        if (backgroundPageChangeListener != null) {
            backgroundPageChangeListener.onDestroy();
            backgroundPageChangeListener = null;
        }

        mToolbar = null;
        mAdapter = null;
        viewPager = null;
    }

    @Override
    public void startWhereActivity(WhereView where, boolean onlyGPSsection) {
        ((HomeActivity) getActivity()).startWhereActivity(this, where.getGeoTarget(false), onlyGPSsection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful result for request code 1 is forwarded. The adapter receives the
        // extras, then the fragment of the current page receives the same result.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            mAdapter.setBundle(data.getExtras());
            Fragment f = (Fragment) mAdapter.instantiateItem(viewPager,
                    viewPager.getCurrentItem());

            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTaskCompleted(Request request, Response data) {
        // The three image names become paths in the order home, experience, services, one for each
        // layer of the background.
        if (backgroundPageChangeListener != null && request.getAction().equals("backgroundimages")) {
            backgroundPageChangeListener.setUriList(new String[]{
                    getResources().getString(R.string.home_backrounds_path, data.getHome()),
                    getResources().getString(R.string.home_backrounds_path, data.getExperience()),
                    getResources().getString(R.string.home_backrounds_path, data.getServices())});
        }
    }

    @Override
    public void onTaskFailed(Request request) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is not traced here; pages 1 and 2 send their own page names.
        switch (position) {
            case 1:
                ShinyStat.getInstance().
                        trace(ShinyStat.RequestBuilder.builder().pag("RICERCA_E").build());
                break;
            case 2:
                //ricerca P
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("RICERCA_P").build());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void setupBackground() {
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The layout's drawable must be a TransitionDrawable with at least as many layers as there
        // are pages, or the cast or getDrawable(i) fails.
        onBackgrounReady((TransitionDrawable) backgroundView.getDrawable());
    }

    public void onBackgrounReady(TransitionDrawable drawable) {
        //setup background listener
        //drawables list count should be equal to pages
        int pageCount = viewPager.getAdapter().getCount();
        // One layer per page, e.g. three pages take layers 0, 1 and 2; the first layer's intrinsic
        // size is passed as the reference size.
        Drawable[] pagerDrawables = new Drawable[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pagerDrawables[i] = drawable.getDrawable(i);
        }
        //setup page change listener
        backgroundPageChangeListener = new BackgroundPageChangeListener(drawable, pagerDrawables,
                pagerDrawables[0].getIntrinsicWidth(),
                pagerDrawables[0].getIntrinsicHeight(), backgroundView);
        tabs.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(backgroundPageChangeListener);

        //setup background view
        RandomTransitionGenerator generator = new RandomTransitionGenerator(40000,
                new AccelerateDecelerateInterpolator());
        backgroundView.setTransitionGenerator(generator);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Request r = new Request("backgroundimages");
            BackgroundParseMwrapper mService = new BackgroundParseMwrapper(Response.class);
            // The listener is added now only if the fragment is already resumed; otherwise
            // onResume adds it.
            if (mService.process(r) != null) {
                mImageService = mService;
                checkAddBackgroundServiceListener(isResumed());
            }
        }
    }

    /**
     * Adds the listener only when the caller's flag is true and a request exists.
     */
    private void checkAddBackgroundServiceListener(boolean isAdded) {
        if (isAdded && mImageService != null) {
            mImageService.addListener(this);
        }
    }

    /**
     * load new {@link Bundle} into the Fragment at the given pageNum.
     * Fragment page extraction is based on the position returned from the adapter
     */
    public void setNewBundleOnFragment(Bundle bundle, int pageNum) {
        //do nothing when this fragment is being removed
        if (isRemoving()) {
            return;
        }

        if (bundle != null && viewPager != null && mAdapter != null) {
            // An out-of-range page falls back to the first one, e.g. page 5 with three pages
            // becomes 0.
            if (pageNum < 0 || pageNum >= mAdapter.getCount()) {
                pageNum = 0;
            }
            //Force the fragment instance to through instantiateItem, otherwise pagerAdapter.getItem() is called
            //and currentItem is NOT forced
            Fragment f = (Fragment) mAdapter.instantiateItem(viewPager, pageNum);
            // force executing pending operations to ensure item is instantiated and its views are ready
            getFragmentManager().executePendingTransactions();
            ((BaseChildFragment) f).onNewBundle(bundle);
            // The page switch happens after the child fragment has taken the bundle.
            setCurrentItem(pageNum);
        }
    }

    public void setCurrentItem(int pageNum) {
        if (pageNum >= 0 && mAdapter != null && pageNum < mAdapter.getCount()) {
            // Does nothing for an invalid page or the current page, and jumps without a smooth
            // scroll.
            if (viewPager.getCurrentItem() != pageNum) {
                viewPager.setCurrentItem(pageNum, false);
            }
        }
    }

    /**
     * Selects the preferred home page via {@link SettingsManager}
     */
    private SettingsManager.HomeType selectPreferredHome() {
        SettingsManager.HomeType homeType = SettingsManager.settingsManager().getHome();
        // The enum ordinal is used directly as the page index, so the order of HomeType must match
        // the pager's pages; there is no bounds check here.
        viewPager.setCurrentItem(homeType.ordinal());
        return homeType;
    }


}
