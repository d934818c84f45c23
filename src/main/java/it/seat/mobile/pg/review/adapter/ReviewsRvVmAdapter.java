/*
 * Builds the adapter for the review list. It wraps the rows as view models in a fixed order and
 * registers three binders, one for each kind of row. The two listeners go to the binders that
 * create the summary-actions row and the single-review rows.
 */
package it.seat.mobile.pg.review.adapter;

import android.content.Context;

import it.seat.mobile.multitypeadapter.RvBindableVm;
import it.seat.mobile.multitypeadapter.RvVmAdapter;
import it.seat.mobile.pg.detail.adapter.binder.SynthOpecViewBinder;
import it.seat.mobile.pg.detail.vm.SynthOpecVm;
import it.seat.mobile.pg.review.adapter.binder.ReviewBinder;
import it.seat.mobile.pg.review.adapter.binder.SynthReviewActionBinder;
import it.seat.mobile.pg.review.presenter.OnReviewActionListener;
import it.seat.mobile.pg.review.presenter.OnSyntheticReviewActionsListener;
import it.seat.mobile.pg.review.vm.ReviewVm;
import it.seat.mobile.pg.review.vm.SynthReviewsVm;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Review;

import java.util.ArrayList;
import java.util.List;

public class ReviewsRvVmAdapter extends RvVmAdapter {

    public ReviewsRvVmAdapter(Context context,
                              FullResult detail,
                              List<Review> comments,
                              OnSyntheticReviewActionsListener onSyntheticReviewActionsListener,
                              OnReviewActionListener onReviewActionListener) {
        super(context);
        setVms(wrapInVm(detail, comments));
        addItemType(new SynthOpecViewBinder());
        addItemType(new SynthReviewActionBinder(onSyntheticReviewActionsListener));
        addItemType(new ReviewBinder(onReviewActionListener));
    }

    /**
     * Rows come in this order: the SynthOpecVm for the listing, then SynthReviewsVm, then one
     * ReviewVm per comment in list order. So three comments give five rows. comments must not be
     * null, or the loop throws.
     */
    private List<RvBindableVm> wrapInVm(FullResult detail, List<Review> comments){
        List<RvBindableVm> res = new ArrayList<>();
        res.add(new SynthOpecVm(detail));
        res.add(new SynthReviewsVm(detail));
        for (Review comment : comments) {
            res.add(new ReviewVm(comment));
        }
        return res;
    }
}
