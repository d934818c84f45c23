/*
 * Declares the two navigation callbacks fired by the review summary widget: write a review, or
 * open all reviews.
 */
package it.seat.mobile.pg.review.presenter;

/**
 * Listener for {@link it.seat.mobile.pg.review.ui.SynthReviewActionView}
 */
public interface OnSyntheticReviewActionsListener {

    public void onGotoWriteReview();

    public void onGotoAllReview();


}
