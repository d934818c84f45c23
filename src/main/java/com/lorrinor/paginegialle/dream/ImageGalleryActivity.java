/*
 * Pages through the photos passed in the launching intent, one ImageView per page, and shows the
 * current photo's title as the action bar subtitle. onCreate reads the list once into mImages,
 * which the pager adapter and showTitle both read afterwards. A missing extra becomes an empty
 * list, so the pager has no pages and no subtitle is set.
 */
package com.lorrinor.paginegialle.dream;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import it.evrelio.mobile.core.model.RichCard;

/**
 * The photos of a listing (extra "images", a list of RichCard), one a page, with its title in the
 * toolbar.
 */
public class ImageGalleryActivity extends PGActivity {

    private ArrayList<RichCard> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mImages = (ArrayList<RichCard>) getIntent().getSerializableExtra("images");
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        // The pager is built in code and placed in the R.id.fragment container of the shared
        // layout. It gets an id because Android views save their state, here the current page,
        // only when they have one.
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.pager);
        ((ViewGroup) findViewById(R.id.fragment)).addView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh ImageView. Picasso loads the card's URL into it in the
                // background, so the view is added and returned before the picture arrives.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image);
                Picasso.with(container.getContext()).load(mImages.get(position).getUrl()).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView that instantiateItem returned, which
                // isViewFromObject matches by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the first title is
        // set here by hand.
        showTitle(0);
    }

    private void showTitle(int position) {
        // The size check keeps the first showTitle(0) from reading an empty list.
        if (getSupportActionBar() != null && position < mImages.size()) {
            getSupportActionBar().setSubtitle(mImages.get(position).getTitle());
        }
    }
}
