/*
 * Inherits every review action from ReviewActionPresenter but overrides the all-reviews navigation
 * with an empty body, making it a no-op.
 */
package it.seat.mobile.pg.review.presenter;

import android.content.Context;

import it.evrelio.mobile.core.model.FullResult;

public class AllReviewActionPresenter extends ReviewActionPresenter {


    public AllReviewActionPresenter(Context uiContext, FullResult detail) {
        super(uiContext, detail);
    }

    @Override
    public void onGotoAllReview() {

    }
}
