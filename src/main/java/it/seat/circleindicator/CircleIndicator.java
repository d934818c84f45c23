/*
 * Builds one small View per adapter page when a ViewPager is attached, and moves the selected
 * background between dots as pages are selected. Two fields carry state between calls: the
 * attached pager and the index of the dot shown as selected. Background choices and transitions
 * are handed to a CircleIndicatorImpl picked by platform version. It reads its attributes in the
 * constructor, and setViewPager must be called again to rebuild the dots when the page count
 * changes.
 */
package it.seat.circleindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import me.relex.circleindicator.R;

/**
 * A row of dots, one per page of a ViewPager, that marks the page shown.
 */
public class CircleIndicator extends LinearLayout {

	/**
	 * Everything that differs by platform version goes through this interface. The constructor
	 * calls handleTypedArray and then checkIndicatorConfig, and the other methods are called while
	 * the dots are built and selected.
	 */
	interface CircleIndicatorImpl {
		void handleTypedArray(Context context, AttributeSet attrs, TypedArray typedArray);

		void checkIndicatorConfig(Context context);

		void onPageSelected(int lastPos, int selectedPos, @Nullable View intIn, View intOut);

		void addIndicator(@DrawableRes int indicatorBackgroundResId, boolean doScrollAnimation, View indicator);

		int getFallbackUnselectedRes(@DrawableRes int indicatorBackgroundResId);
	}

	/**
	 * Density-independent size; at xhdpi, density 2, it becomes 10 px, used for the width, the
	 * height and each side margin of a dot.
	 */
	private static final int DOT_SIZE_DP = 5;

	private final CircleIndicatorImpl mImpl;
	private final int mDotSize;
	private ViewPager mViewPager;
	/**
	 * -1 means no dot is selected, so the first selectIndicator call has no previous dot to reset.
	 */
	private int mLastPosition = -1;

	/**
	 * Kept in a field so the same listener instance can be removed from a previous pager in
	 * setViewPager.
	 */
	private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectIndicator(position);
		}
	};

	public CircleIndicator(Context context) {
		this(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// HONEYCOMB and later get CircleIndicatorHC, earlier versions CircleIndicatorPreHC; both
		// are built with this view.
		mImpl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new CircleIndicatorHC(this) : new CircleIndicatorPreHC(this);
		mDotSize = Math.round(DOT_SIZE_DP * context.getResources().getDisplayMetrics().density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
			// The implementation reads the styled attributes before the TypedArray is recycled; it
			// must not keep the array afterwards.
			mImpl.handleTypedArray(context, attrs, typedArray);
			typedArray.recycle();
		}
		// Called whether or not attributes were given, so the implementation always gets a chance
		// to settle its configuration.
		mImpl.checkIndicatorConfig(context);
	}

	/**
	 * A null viewPager throws NullPointerException when the listener is added, after the old pager
	 * has already been detached.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		createIndicators();
	}

	private void createIndicators() {
		removeAllViews();
		// Reset together with removeAllViews so the next selection does not skip a position that
		// matches a dot that no longer exists.
		mLastPosition = -1;
		PagerAdapter adapter = mViewPager.getAdapter();
		// A pager with no adapter gives zero dots, and nothing is then selected.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View indicator = new View(getContext());
			LayoutParams params = new LayoutParams(mDotSize, mDotSize);
			// Left and right margins equal to the dot size put two dot widths between neighbouring
			// dots.
			params.leftMargin = params.rightMargin = mDotSize;
			addView(indicator, params);
			// Every dot starts unselected; the current page's dot is then selected.
			indicator.setBackgroundResource(mImpl.getFallbackUnselectedRes(R.drawable.white_radius));
			mImpl.addIndicator(R.drawable.white_radius, true, indicator);
		}
		if (count > 0) {
			selectIndicator(mViewPager.getCurrentItem());
		}
	}

	private void selectIndicator(int position) {
		// A repeated position is ignored, and so is a position beyond the dots built, for example
		// when the adapter grew after setViewPager.
		if (position == mLastPosition || position >= getChildCount()) {
			return;
		}
		View last = mLastPosition >= 0 ? getChildAt(mLastPosition) : null;
		if (last != null) {
			last.setBackgroundResource(mImpl.getFallbackUnselectedRes(R.drawable.white_radius));
		}
		View selected = getChildAt(position);
		selected.setBackgroundResource(R.drawable.white_radius);
		// last is null on the first selection after the dots are built, which is why the interface
		// marks that view @Nullable.
		mImpl.onPageSelected(mLastPosition, position, last, selected);
		mLastPosition = position;
	}
}
