/*
 * Declares the callbacks a single review widget fires: view teardown, abuse reporting, sharing and
 * the useful vote, which receives the observable wrapper so the handler can update the review it
 * shows.
 */
package it.seat.mobile.pg.review.presenter;

import com.lorrinor.paginegialle.dream.model.ObservableField;

import it.seat.mobile.pg.review.vm.ReviewVm;
import it.evrelio.mobile.core.model.Review;

/**
 * Review action listeners respect the enclosing {@link it.seat.mobile.pg.review.ui.SingleReviewView}
 */
public interface OnReviewActionListener {

    public void onViewDestroy();

    public void onReportAbuse(Review review);

    public void onShareReview(Review review);

    public void onIsItUseful(ObservableField<ReviewVm> reviewVm);

}
