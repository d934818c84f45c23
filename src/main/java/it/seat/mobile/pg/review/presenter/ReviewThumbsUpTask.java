/*
 * Tracks one thumbs-up request for a review view model: construction marks it loading and notifies
 * observers, and each completion clears the flag and notifies with an outcome. A failed task
 * yields NET_ERROR, a response that is not ok yields ALREADY_DONE, and an ok response increments
 * the local thumbs-up count before notifying SUCCESS.
 */
package it.seat.mobile.pg.review.presenter;

import com.lorrinor.paginegialle.dream.model.ObservableField;

import it.seat.mobile.pg.review.vm.ReviewVm;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Review;

class ReviewThumbsUpTask implements GenericTaskListener<Response> {

    private final ObservableField<ReviewVm> mReview;


    public ReviewThumbsUpTask(ObservableField<ReviewVm> review) {
        mReview = review;
        mReview.getData().setIsLoadingThumbsUp(true);
        // A null payload means a plain refresh, so the observing view just redraws and shows the
        // progress bar.
        mReview.notifyDataChanged(null);
    }

    @Override
    public void onTaskFailed(Request request) {
        mReview.getData().setIsLoadingThumbsUp(false);
        mReview.notifyDataChanged(ReviewVm.ThumbsUpOutcome.NET_ERROR);
    }

    @Override
    public void onTaskCompleted(Request request, Response data) {
        mReview.getData().setIsLoadingThumbsUp(false);
        if (!data.isOk()) {
            mReview.notifyDataChanged(ReviewVm.ThumbsUpOutcome.ALREADY_DONE);
        } else {
            Review reviewData = mReview.getData().getReview();
            reviewData.setThumbsup(reviewData.getThumbsup() + 1);
            mReview.notifyDataChanged(ReviewVm.ThumbsUpOutcome.SUCCESS);
        }
    }

}
