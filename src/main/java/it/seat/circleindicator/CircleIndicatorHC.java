/*
 * Drives the indicator dots' selection animations with property animators inflated from resources.
 * handleTypedArray reads a forward animator id and an optional reverse one from the view's
 * attributes. checkIndicatorConfig must then run before onPageSelected or addIndicator, because it
 * is the only place the four animators are created. Each selection change plays one animator on
 * intOut and, unless lastPos is negative, another on intIn. addIndicator snaps a new dot into one
 * of the two end states with a zero-duration copy.
 */
package it.seat.circleindicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import me.relex.circleindicator.R;

@TargetApi(11)
class CircleIndicatorHC implements CircleIndicator.CircleIndicatorImpl {
	/**
	 * Default forward animator, used until handleTypedArray reads the attribute.
	 */
	private int mAnimatorResId = R.animator.ci_scale_with_alpha;
	/**
	 * 0 means no reverse animator was given, so createAnimatorIn plays the forward one backwards
	 * instead.
	 */
	private int mAnimatorReverseResId = 0;
	private Animator mAnimatorOut;//when a new indicator becomes selected, this animation occurs on the new indicator
	private Animator mAnimatorIn;//when a new indicator becomes selected, this animation occurs on the old indicator

	private Animator mImmediateAnimatorOut;//this is an immediate animation used when a new indicator is created not as a result of scrolling
	private Animator mImmediateAnimatorIn;//this is an immediate animation used when a new indicator is created not as a result of scrolling

	private final CircleIndicator mCircleIndicator;

	public CircleIndicatorHC(CircleIndicator mCircleIndicator) {
		this.mCircleIndicator = mCircleIndicator;
	}

	@Override
	public void handleTypedArray(Context context, AttributeSet attrs, TypedArray typedArray) {
		// getResourceId returns the given default when the attribute is absent, so a missing
		// ci_animator keeps the bundled animator.
		mAnimatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.ci_scale_with_alpha);
		mAnimatorReverseResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
	}

	@Override
	public void checkIndicatorConfig(Context context) {
		// An id of 0 cannot be loaded, so it falls back to the bundled animator before any
		// inflation happens.
		mAnimatorResId = (mAnimatorResId == 0) ? R.animator.ci_scale_with_alpha : mAnimatorResId;

		// Each animator is a separate inflated instance, so setting duration 0 on the immediate
		// copies leaves the scrolling ones at their resource duration.
		mAnimatorOut = createAnimatorOut(context);
		mImmediateAnimatorOut = createAnimatorOut(context);
		mImmediateAnimatorOut.setDuration(0);

		mAnimatorIn = createAnimatorIn(context);
		mImmediateAnimatorIn = createAnimatorIn(context);
		mImmediateAnimatorIn.setDuration(0);

	}


	@Override
	public void onPageSelected(int lastPos, int selectedPos, @Nullable View intIn, View intOut) {
		// Finishing a running animator first jumps its current target to the final values, so a
		// fast page change never leaves a dot stuck half-way before the animator is given a new
		// target.
		if (mAnimatorIn.isRunning()) {
			mAnimatorIn.end();
			mAnimatorIn.cancel();
		}
		if (mAnimatorOut.isRunning()) {
			mAnimatorOut.end();
			mAnimatorOut.cancel();
		}

		// A negative lastPos means there was no previous selection, so only intOut animates and
		// intIn may be null.
		if (lastPos >= 0) {
			mAnimatorIn.setTarget(intIn);
			mAnimatorIn.start();
		}
		mAnimatorOut.setTarget(intOut);
		mAnimatorOut.start();
	}

	@Override
	public void addIndicator(@DrawableRes int mIndicatorBackgroundResId, boolean doScrollAnimation, View indicator) {
		Animator immediateAnimator;
		// A true flag applies the reversed (In) end state and a false flag the forward (Out) end
		// state, each instantly because both copies have duration 0.
		if (doScrollAnimation) {
			immediateAnimator = mImmediateAnimatorIn;
		} else {
			immediateAnimator = mImmediateAnimatorOut;
		}
		if (immediateAnimator.isRunning()) {
			immediateAnimator.end();
			immediateAnimator.cancel();
		}
		immediateAnimator.setTarget(indicator);
		immediateAnimator.start();
	}

	@Override
	public int getFallbackUnselectedRes(@DrawableRes int mIndicatorBackgroundResId) {
		// Animated devices use the caller's background unchanged for unselected dots.
		return mIndicatorBackgroundResId;
	}

	private Animator createAnimatorOut(Context context) {
		return AnimatorInflater.loadAnimator(context, mAnimatorResId);
	}

	/**
	 * Without a reverse resource the forward animator is reused with ReverseInterpolator, which
	 * replaces the interpolator from the resource.
	 */
	private Animator createAnimatorIn(Context context) {
		Animator animatorIn;
		if (mAnimatorReverseResId == 0) {
			animatorIn = AnimatorInflater.loadAnimator(context, mAnimatorResId);
			animatorIn.setInterpolator(new ReverseInterpolator());
		} else {
			animatorIn = AnimatorInflater.loadAnimator(context, mAnimatorReverseResId);
		}
		return animatorIn;
	}

	private class ReverseInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float value) {
			// Maps elapsed fraction to its mirror: 0 gives 1, 0.25 gives 0.75, 1 gives 0, so the
			// animator runs linearly from its end values back to its start values.
			return Math.abs(1.0f - value);
		}
	}
}
