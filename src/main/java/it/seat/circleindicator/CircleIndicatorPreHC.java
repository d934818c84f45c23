/*
 * Fills the same indicator contract without any animation. Attribute handling, config check, page
 * selection and indicator adding all do nothing, and the unselected fallback is a fixed library
 * drawable.
 */
package it.seat.circleindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import me.relex.circleindicator.R;

class CircleIndicatorPreHC implements CircleIndicator.CircleIndicatorImpl {

	public CircleIndicatorPreHC(CircleIndicator mCircleIndicator) {
	}

	@Override
	public void handleTypedArray(Context context, AttributeSet attrs, TypedArray typedArray) {

	}

	@Override
	public void checkIndicatorConfig(Context context) {

	}

	@Override
	public void onPageSelected(int lastPos, int selectedPos, @Nullable View intIn, View intOut) {

	}

	@Override
	public void addIndicator(@DrawableRes int mIndicatorBackgroundResId, boolean doScrollAnimation, View indicator) {

	}

	@Override
	public int getFallbackUnselectedRes(@DrawableRes int mIndicatorBackgroundResId) {
		// Ignores the passed background and always returns the library's grey_radius drawable.
		return R.drawable.grey_radius;
	}
}
