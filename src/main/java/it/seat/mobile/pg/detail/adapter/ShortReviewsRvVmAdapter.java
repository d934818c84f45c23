/*
 * RecyclerView adapter that wraps each review in a ReviewVm and draws every row with one
 * ReviewBinder. The review action listener is passed to that binder.
 */
package it.seat.mobile.pg.detail.adapter;

import android.content.Context;

import it.seat.mobile.multitypeadapter.RvBindableVm;
import it.seat.mobile.multitypeadapter.RvVmAdapter;
import it.seat.mobile.pg.review.adapter.binder.ReviewBinder;
import it.seat.mobile.pg.review.presenter.OnReviewActionListener;
import it.seat.mobile.pg.review.presenter.OnSyntheticReviewActionsListener;
import it.seat.mobile.pg.review.vm.ReviewVm;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Review;

import java.util.ArrayList;
import java.util.List;

public class ShortReviewsRvVmAdapter extends RvVmAdapter {
    public ShortReviewsRvVmAdapter(Context context, FullResult detail, List<Review> comments, OnSyntheticReviewActionsListener onSyntheticReviewActionsListener, OnReviewActionListener onReviewActionListener) {
        super(context);

        setVms(wrapInVm(detail, comments));
        addItemType(new ReviewBinder(onReviewActionListener));

    }

    /**
     * One view model per review, in the order of comments. An empty list gives an adapter with no
     * rows.
     */
    private List<RvBindableVm> wrapInVm(FullResult detail, List<Review> comments) {
        List<RvBindableVm> res = new ArrayList<>();
        for (Review comment : comments) {
            res.add(new ReviewVm(comment));
        }
        return res;
    }

}
