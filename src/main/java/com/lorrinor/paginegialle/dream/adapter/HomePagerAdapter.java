/*
 * Supplies the home screen's two pages, a search page and an experience page, each built as a
 * BaseChildFragment that carries the arguments bundle. The delegate is attached whenever a page is
 * instantiated and cleared when it is destroyed, so only live pages hold it.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.fragment.BaseChildFragment;
import com.lorrinor.paginegialle.dream.fragment.HomeExperienceFragment;
import com.lorrinor.paginegialle.dream.fragment.HomeSearchFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private Bundle bundle;
    private BaseChildFragment.ChildFragmentDelegate delegate;

    public HomePagerAdapter(FragmentManager fm, Bundle bundle, BaseChildFragment.ChildFragmentDelegate delegate) {
        super(fm);
        this.bundle = bundle;
        this.delegate = delegate;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may hand back a fragment it already has instead of calling getItem,
        // so the delegate is set on every instantiation.
        BaseChildFragment fragment = (BaseChildFragment)super.instantiateItem(container, position);
        fragment.setDelegate(delegate);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((BaseChildFragment)object).setDelegate(null);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        // Even positions give the search page and odd ones the experience page; with getCount at
        // 2, these are positions 0 and 1.
        switch (position % 2) {
            case 0:
                fragment = new HomeSearchFragment();
                break;
            case 1:
                fragment = new HomeExperienceFragment();
                break;
            default:
                return null;
        }

        // Every page created here gets the bundle reference held at that moment.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Only fragments that FragmentPagerAdapter creates later through getItem receive the new
     * bundle.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

}
