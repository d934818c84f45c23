/*
 * Cross-fades a stack of background layers, one for each pager page, by setting each layer's alpha
 * from the pager's scroll position. The TransitionDrawable holds the layers, and mPageDrawables
 * mirrors them by index. setUriList starts one DecodeHomeBackground for each page. Each decoded
 * bitmap replaces the placeholder at the same index and keeps its current alpha. onDestroy cancels
 * the tasks and drops the drawable and the view, so late results are ignored.
 */
package com.lorrinor.paginegialle.dream.fragment.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;

import com.flaviofaria.kenburnsview.KenBurnsView;

/**
 * Cross-fades the home background layers as the pager scrolls, one layer a page, and swaps each
 * placeholder layer for the remote image of its page once that is decoded.
 */
public class BackgroundPageChangeListener implements ViewPager.OnPageChangeListener, DecodeHomeBackground.Listener {

    private TransitionDrawable mBackground;
    private final Drawable[] mPageDrawables;
    private final int mWidth;
    private final int mHeight;
    private KenBurnsView mView;
    /**
     * One task for each page that has a URI, indexed by page. It is null when no tasks are
     * running.
     */
    private DecodeHomeBackground[] mTasks;

    public BackgroundPageChangeListener(TransitionDrawable background, Drawable[] pageDrawables,
                                        int width, int height, KenBurnsView view) {
        mBackground = background;
        mPageDrawables = pageDrawables;
        mWidth = width;
        mHeight = height;
        mView = view;
        // Starts with the first page fully shown and every other layer transparent.
        showPage(0, 0f);
    }

    public void setUriList(String[] uris) {
        cancelTasks();
        // URIs beyond the number of pages are ignored. With fewer URIs, the later pages keep their
        // placeholders.
        mTasks = new DecodeHomeBackground[Math.min(uris.length, mPageDrawables.length)];
        for (int i = 0; i < mTasks.length; i++) {
            mTasks[i] = new DecodeHomeBackground(i, mWidth, mHeight, this);
            mTasks[i].execute(uris[i]);
        }
    }

    @Override
    public void onBackgroundDecoded(int page, Bitmap bitmap) {
        // These fields are nulled by onDestroy, so a bitmap arriving after it is discarded.
        if (mBackground == null || mView == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(mView.getResources(), bitmap);
        // The new layer takes the old layer's alpha, so swapping it in during a scroll doesn't
        // change what is shown.
        drawable.setAlpha(mPageDrawables[page].getAlpha());
        mPageDrawables[page] = drawable;
        mBackground.setDrawable(page, drawable);
        mView.invalidate();
    }

    private void showPage(int position, float offset) {
        for (int i = 0; i < mPageDrawables.length; i++) {
            // For example, at position 1 with offset 0.25, layer 1 gets round(255*0.75)=191 and
            // layer 2 gets round(63.75)=64. Every other layer gets 0.
            float visible = i == position ? 1f - offset : i == position + 1 ? offset : 0f;
            mPageDrawables[i].setAlpha(Math.round(255 * visible));
        }
        if (mView != null) {
            mView.invalidate();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        showPage(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void cancelTasks() {
        if (mTasks != null) {
            for (DecodeHomeBackground task : mTasks) {
                // Each task's onCancelled clears its listener, so a cancelled task never delivers
                // a bitmap here.
                task.cancel(true);
            }
            mTasks = null;
        }
    }

    public void onDestroy() {
        cancelTasks();
        mBackground = null;
        mView = null;
    }
}
