/*
 * Binds single-review rows. It inflates widget_review as a SingleReviewView with the review-action
 * listener attached, and its holder hands each ReviewVm to the view.
 */
package it.seat.mobile.pg.review.adapter.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.multitypeadapter.RvVmAdapter;
import it.seat.mobile.multitypeadapter.RvVmViewBinder;
import it.seat.mobile.pg.review.presenter.OnReviewActionListener;
import it.seat.mobile.pg.review.ui.SingleReviewView;
import it.seat.mobile.pg.review.vm.ReviewVm;

public class ReviewBinder extends RvVmViewBinder {

    private OnReviewActionListener onReviewActionListener;

    public ReviewBinder(OnReviewActionListener onReviewActionListener) {
        this.onReviewActionListener = onReviewActionListener;
    }

    /**
     * The layout id serves both as this row's type and as the layout inflated in createViewHolder.
     */
    @Override
    public int getType() {
        return R.layout.widget_review;
    }

    @Override
    public RvVmAdapter.VmViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The layout's root must be a SingleReviewView, or this cast fails. The listener is set
        // once for each created view, so recycled holders keep it.
        SingleReviewView singleReviewView = (SingleReviewView) inflater.inflate(getType(), parent, false);
        singleReviewView.setOnReviewActionListener(onReviewActionListener);
        return new ReviewViewHolder(singleReviewView);
    }

    private static class ReviewViewHolder extends RvVmAdapter.VmViewHolder<SingleReviewView, ReviewVm> {

        public ReviewViewHolder(SingleReviewView reviewView) {
            super(reviewView);
        }

        @Override
        public void bind(ReviewVm item) {
            // Binding only swaps the vm. The listener attached at creation stays in place.
            getView().setVm(item);
        }
    }
}
