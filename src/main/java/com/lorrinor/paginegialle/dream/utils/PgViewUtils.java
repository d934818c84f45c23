/*
 * Holds view helpers that convert dp to pixels, apply a theme's displayOptions attribute to a
 * support action bar, and switch between a progress indicator and a content view. Both switch
 * paths give the two views opposite states. animate uses the platform fade animations and lets the
 * caller choose the hidden state. The four-argument toggleVisibility cross-fades alpha through the
 * three-argument overload, which hides a view that has faded to zero once its animation ends.
 */
package com.lorrinor.paginegialle.dream.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.lorrinor.paginegialle.dream.R;

public class PgViewUtils {

    /**
     * Converts a dp value into pixels depending on the display properties like density.
     *
     * @param inDP
     *            The dp value.
     * @param context
     *            The context.
     * @return The pixels value.
     */
    public static float convertDpToPixels(float inDP, final Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so 16dp on a 480 dpi screen gives 16 * 3 = 48 px.
        return inDP * (metrics.densityDpi / 160f);
    }

    public static void setSupportDisplayOptions(final Toolbar toolbar, final ActionBar supportActionBar) {
        final TypedValue typedValue = new TypedValue();
        final Context toolbarContext = toolbar.getContext();
        final Resources.Theme theme = toolbarContext.getTheme();
        // Resolves the displayOptions attribute from the toolbar's own theme, following references
        // because the third argument is true, and applies its raw integer as the action bar's
        // option flags.
        theme.resolveAttribute(R.attr.displayOptions, typedValue, true);
        final int displayOptions = typedValue.data;
        supportActionBar.setDisplayOptions(displayOptions);
    }


    /** Transform a boolean in a [0, 8] value.
     *
     * @param b boolean to transform
     * @return one between View.GONE (8) or View.VISIBLE (0)
     */
    public static int toVisibility( boolean b) {
        return (b? View.VISIBLE : View.GONE);
    }

    /**
     * A null view is ignored.
     */
    public static void bool2Visibility( View v, boolean b) {
        if(v != null)
            v.setVisibility(toVisibility(b));
    }

    /**
     * hiddenViewState is the state given to whichever view ends up hidden, such as View.GONE or
     * View.INVISIBLE. With shown true the content becomes VISIBLE (0) and the progress gets
     * hiddenViewState; with shown false the two are swapped.
     */
    public static void animate(
            Activity activity,
            View progressContainer,
            View contentContainer,
            boolean shown,
            boolean animate, int hiddenViewState) {
        int shownViewState;
        if(shown) {
            shownViewState = 0;
        } else {
            shownViewState = hiddenViewState;
            hiddenViewState = 0;
        }

        // If the |animate| param is true then animate the appearance/disappearance of the
        // progress spinner and list using a fade-out/fade-in animation. Otherwise,
        // force the immediate appearance/disappearance of the progress spinner and
        // list.
        if (animate) {
            if(progressContainer != null) {
                // The progress view fades out when the content is shown and fades in otherwise,
                // and the content does the reverse; each view gets its new visibility right after
                // its animation starts.
                progressContainer.startAnimation(AnimationUtils.loadAnimation(activity,
                        shown ? android.R.anim.fade_out : android.R.anim.fade_in));
                progressContainer.setVisibility(hiddenViewState);
            }
            if(contentContainer != null) {
                contentContainer.startAnimation(AnimationUtils.loadAnimation(activity,
                        !shown ? android.R.anim.fade_out : android.R.anim.fade_in));
                contentContainer.setVisibility(shownViewState);
            }
        } else {
            if(progressContainer != null) {
                // clearAnimation stops any fade left from an earlier animated call, so the new
                // state appears at once.
                progressContainer.clearAnimation();
                progressContainer.setVisibility(hiddenViewState);
            }
            if(contentContainer != null) {
                contentContainer.clearAnimation();
                contentContainer.setVisibility(shownViewState);
            }
        }
    }

    /**
     * Makes the view visible at the starting alpha and animates it to the final alpha. When the
     * final alpha is exactly 0 the view turns INVISIBLE at the end, so it stops taking touches but
     * keeps its layout space.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void toggleVisibility(final View view, final float initContentAlpha, final float finalContentAlpha) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(initContentAlpha);
        view.animate()
                .alpha(finalContentAlpha)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(finalContentAlpha == 0)
                            view.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * With animate false the views simply switch: visible true shows the content and sets the
     * progress GONE, and false does the reverse.
     */
    public static void toggleVisibility(boolean animate, boolean visible,
                                 View progressIndicator, View contentView) {
        final int contentViewVisibility = PgViewUtils.toVisibility(visible);
        final int progressViewVisibility = PgViewUtils.toVisibility(!visible);

        if (animate) {
            final float initContentAlpha, finalContentAlpha;
            final float initProgressAlphe, finalProgressAlpha;
            // Content fades 0 to 1 and progress 1 to 0 when visible is true, and the opposite way
            // when it is false.
            if(visible) {
                initContentAlpha = 0;
                finalContentAlpha = 1;
                finalProgressAlpha = 0f;
                initProgressAlphe = 1;
            } else {
                finalContentAlpha = 0f;
                initContentAlpha = 1;
                finalProgressAlpha = 1;
                initProgressAlphe = 0;
            }
            // On API levels below HONEYCOMB_MR2 an animated request leaves both views as they
            // were.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                if (progressIndicator != null) {
                    toggleVisibility(progressIndicator, initProgressAlphe, finalProgressAlpha);
                }
                if (contentView != null)
                    toggleVisibility(contentView, initContentAlpha, finalContentAlpha);
            }
        } else {
            if (progressIndicator != null)
                progressIndicator.setVisibility(progressViewVisibility);
            if (contentView != null)
                contentView.setVisibility(contentViewVisibility);
        }
    }
}
