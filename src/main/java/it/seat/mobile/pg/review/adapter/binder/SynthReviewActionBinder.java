/*
 * Binds the summary review-actions row. It inflates widget_synthetic_review_actions as a
 * SynthReviewActionView, gives it the listener for summary actions, and on bind passes the view
 * the FullResult held by the SynthReviewsVm.
 */
package it.seat.mobile.pg.review.adapter.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.multitypeadapter.RvVmAdapter;
import it.seat.mobile.multitypeadapter.RvVmViewBinder;
import it.seat.mobile.pg.review.presenter.OnSyntheticReviewActionsListener;
import it.seat.mobile.pg.review.ui.SynthReviewActionView;
import it.seat.mobile.pg.review.vm.SynthReviewsVm;

public class SynthReviewActionBinder extends RvVmViewBinder {

    private final OnSyntheticReviewActionsListener onReviewActionListener;

    public SynthReviewActionBinder(OnSyntheticReviewActionsListener onReviewActionListener) {
        this.onReviewActionListener = onReviewActionListener;
    }

    @Override
    public int getType() {
        // The layout id is used both as this row's type and as the layout inflated below.
        return R.layout.widget_synthetic_review_actions;
    }

    @Override
    public RvVmAdapter.VmViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The layout's root must be a SynthReviewActionView, or the cast throws. The listener is
        // attached once for each created view, not on every bind.
        SynthReviewActionView singleReviewView = (SynthReviewActionView) inflater.inflate(getType(), parent, false);
        singleReviewView.setOnReviewActionListener(onReviewActionListener);
        return new SynthViewHolder(singleReviewView);
    }

    private static class SynthViewHolder extends RvVmAdapter.VmViewHolder<SynthReviewActionView, SynthReviewsVm> {

        public SynthViewHolder(SynthReviewActionView view) {
            super(view);
        }

        @Override
        public void bind(SynthReviewsVm item) {
            // Only the vm's detail field reaches the view, not the vm itself.
            getView().setDetail(item.detail);
        }
    }
}
