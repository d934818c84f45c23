/*
 * Square tile that flips between two stacked children: child 0 is the content face that setColor
 * paints, and child 1 is the face shown while content is hidden. flip compares each request with
 * isContentVisible. From API 11 on it plays a pair of inflated animators after a delay, one on the
 * leaving face and one on the arriving face, and keeps at most one request waiting while
 * mIsFlippingIn is set. Below API 11 it just swaps visibility. setContent fills the image,
 * optionally through a Picasso Target whose completion notifies OnChangeFlipListener.
 */
package it.seat.flippingtile;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FlippingTile extends FrameLayout {

	private OnChangeFlipListener mOnChangeFlipListener;
	private AnimatorSet animatorOut;
	AnimatorSet animatorIn;
	Animator.AnimatorListener mAnimatorListener;


	ImageView mImageView;
	/**
	 * 0 selects the up-flip animators and 1 the left-flip pair; see getAnimatorRes.
	 */
	private int mLastRtl;
	/**
	 * True when child 0 is the face in front; flip acts only on requests that differ from it.
	 */
	boolean isContentVisible = false;
	private Target mTarget;
	boolean mIsFlippingIn; //Used to identify whether the last flip began and has not finished yet.
	FlipParams mIsFlipAwaiting; //Used to mark a new command of flipping arrived while still flipping.
	private boolean mIsCustomLayout;

	public FlippingTile(Context context) {
		super(context);
		init(context);
	}

	public FlippingTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlippingTile(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FlippingTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		randomizeRtl();
		setupAnimatorListener();
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Exactly two XML children are taken as a custom layout whose first child is a container
		// holding the ImageView as its own first child; any other count gets the library layout
		// inflated and attached here.
		if (getChildCount()==2) {
			mIsCustomLayout = true;
			mImageView = (ImageView) ((ViewGroup)getChildAt(0)).getChildAt(0);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.ft_rootview, this, true);
			mImageView = (ImageView) findViewById(R.id.ft_tile_button);
			mIsCustomLayout = false;
		}
	}

	/**
	 * Passing the width spec as the height spec makes height follow width, e.g. a 200px-wide slot
	 * measures a 200px-tall tile.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//squares..
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	private void setupAnimatorListener() {
		// Below API 11 mAnimatorListener stays null, which is fine because flip only animates on
		// API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAnimatorListener = new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					//Nothing.
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only the arriving face's set ends a flip; animatorOut's end is ignored. The
					// waiting request is replayed through flip, which starts it only if it still
					// differs from isContentVisible.
					if (animation.equals(animatorIn)) {
						mIsFlippingIn = false;
						// recognize if a command of flip arrived while animating
						if (mIsFlipAwaiting != null) {
							flip(mIsFlipAwaiting.showContent, mIsFlipAwaiting.delay);
						}
					}
				}

				private void resetAnimation() {
					// Puts both faces in their resting pose for the current state: the front face
					// at alpha 1 and rotation 0, the hidden one at alpha 0 turned 180 or -180 on
					// X, with any Y rotation cleared.
					ViewCompat.setAlpha(getChildAt(1), isContentVisible? 0 : 1);
					ViewCompat.setRotationX(getChildAt(1), isContentVisible? 180 : 0);
					ViewCompat.setRotationY(getChildAt(1), 0);
					ViewCompat.setAlpha(getChildAt(0), !isContentVisible? 0 : 1);
					ViewCompat.setRotationX(getChildAt(0), isContentVisible ? 0 : -180);
					ViewCompat.setRotationY(getChildAt(0), 0);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// The framework also calls onAnimationEnd after a cancel, so a waiting request
					// is still handled there.
					resetAnimation();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					//Nothing.
				}
			};
		}
	}

	private void randomizeRtl() {
		// Math.random() stays below 1, so the cast yields 0 or 1, e.g. 0.73 * 2 = 1.46 gives 1.
		mLastRtl = (int) (Math.random()*2);
	}

	@TargetApi(11)
	private void instanceNewAnimators() {
		// Fresh sets are inflated for every flip, so the listener added in flipAnimated lands on a
		// new instance each time; the resources must inflate to AnimatorSet for these casts.
		animatorOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), getAnimatorRes(mLastRtl, true));
		animatorIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), getAnimatorRes(mLastRtl, false));
	}

	public void setOnUriLoadListener(@Nullable OnChangeFlipListener onFlipChangeListener) {
		mOnChangeFlipListener = onFlipChangeListener;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mImageView.setScaleType(scaleType);
	}

	public void flip(boolean showContent) {
		// The delay is a random fraction of the platform's medium animation time, e.g. 0.5 gives
		// half of it, so tiles flipped together start at staggered moments.
		long randDelay = (long) (Math.random() * getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
		flip(showContent, randDelay);
	}

	public void flip(boolean showContent, long randDelay) {
		if (isContentVisible != showContent) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (mIsFlippingIn) {
					// Only the latest request is kept; any request already waiting is overwritten.
					mIsFlipAwaiting = new FlipParams(showContent, randDelay);
				} else {
					isContentVisible = showContent;
					flipAnimated(randDelay);
					mIsFlipAwaiting = null;
				}
			} else {
				isContentVisible = showContent;
				flipNoAnimation();
			}
		}
	}

	public void setIsFlippingIn(boolean b) {
		mIsFlippingIn = b;
	}

	private static class FlipParams {
		final boolean showContent;
		final long delay;

		FlipParams(boolean showContent, long delay){
			this.showContent = showContent;
			this.delay = delay;
		}
	}
	private void flipNoAnimation() {
		if (!isContentVisible) {
			hideContentNoAnimation();
		} else {
			showContentNoAnimation();
		}
	}

	private void showContentNoAnimation() {
		getChildAt(1).setVisibility(GONE);
		getChildAt(0).setVisibility(VISIBLE);
	}

	private void hideContentNoAnimation() {
		getChildAt(1).setVisibility(VISIBLE);
		getChildAt(0).setVisibility(GONE);
	}

	@TargetApi(11)
	private void flipAnimated(long randDelay) {
		mIsFlippingIn = true;
		// The direction is re-drawn only when hiding content, so the show that follows reuses the
		// same direction.
		if (!isContentVisible) randomizeRtl();
		instanceNewAnimators();

		// When hiding, child 0 leaves and child 1 arrives; when showing, the roles are swapped.
		if (!isContentVisible) {
			animatorOut.setTarget(getChildAt(0));
			animatorIn.setTarget(getChildAt(1));
		} else {
			animatorOut.setTarget(getChildAt(1));
			animatorIn.setTarget(getChildAt(0));
		}
		// Both sets share the delay so the two faces turn together.
		animatorOut.setStartDelay(randDelay);
		animatorIn.setStartDelay(randDelay);
		animatorIn.addListener(mAnimatorListener);
		animatorOut.start();
		animatorIn.start();
	}

	private int getAnimatorRes (int rtl, boolean backFace) {
		int animatorRes;
		switch (rtl) {
			case 0:
				// backFace picks the animator for the leaving face, otherwise the one for the
				// arriving face.
				animatorRes = backFace ? R.animator.card_flip_up_out : R.animator.card_flip_up_in;
				break;
			case 1:
			default:
				animatorRes = backFace ? R.animator.card_flip_left_out : R.animator.card_flip_left_in;
				break;

		}
		return animatorRes;
	}

	@TargetApi(21)
	private void setColor (final int color) {
		// Child 0 must be a FrameLayout for this cast and for the foreground call.
		final FrameLayout f = (FrameLayout) getChildAt(0);
		f.setBackgroundColor(color);
		Drawable foregroundDrawable;
		// From API 21 a ripple in a colour from ColorUtils.darken(color, 0.2f) is used; older
		// devices get a ColorUtils state list built from a hover colour.
		if (Build.VERSION.SDK_INT >= 21) {
			final int darkenColor = ColorUtils.darken(color, 0.2f);
			foregroundDrawable = new RippleDrawable(ColorStateList.valueOf(darkenColor), null, null);
		} else {
			final int hoverColor = ColorUtils.darken(color, 0.2f, -50);
			foregroundDrawable = ColorUtils.getStateListDrawable(hoverColor);
		}
		f.setForeground(foregroundDrawable);
	}

	public void setContent(int color, Drawable drawable) {
		setColor(color);
		mImageView.setImageDrawable(drawable);
	}

	public void setContent(int color, String uri, boolean imageExists) {
		setColor(color);
		// While a Target load is pending, new URIs are ignored, because mTarget is cleared only in
		// picassoHasFinished or on detach. Only loads with imageExists go through the Target and notify the
		// listener. Other loads go straight into the view without a fade.
		if (mTarget==null) {
			 if (imageExists) {
				 Picasso.with(getContext()).load(Uri.parse(uri)).into(getNewTarget());
			 } else {
				Picasso.with(getContext()).load(Uri.parse(uri)).noFade().into(mImageView);
			}
		}
	}

	/**
	 * The Target is stored in mTarget, which keeps it referenced while Picasso loads and marks a
	 * load as pending for setContent.
	 */
	private Target getNewTarget() {
		mTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				picassoHasFinished(new BitmapDrawable(bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				picassoHasFinished(errorDrawable);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				mImageView.setImageDrawable(placeHolderDrawable);
			}
		};
		return mTarget;
	}

	/**
	 * Runs for both success and failure; clearing mTarget first lets the next setContent start a
	 * load, and on failure the drawable Picasso passes is shown as it is.
	 */
	void picassoHasFinished(Drawable errorDrawable) {
		mTarget = null;
		mImageView.setImageDrawable(errorDrawable);
		if (mOnChangeFlipListener != null) mOnChangeFlipListener.onImageLoaded();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling and clearing the pending Target stops its callbacks for this view and lets
		// setContent load again after reattach.
		if (mTarget != null) {
			Picasso.with(getContext()).cancelRequest(mTarget);
			mTarget = null;
		}
	}

	/**
	 * Notified only when a load made through the Target finishes, whether it succeeds or fails.
	 */
	public interface OnChangeFlipListener {
		void onImageLoaded();
	}

}
