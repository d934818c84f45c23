/*
 * Base card for detail sections that defers binding until two things hold: a FullResult has been
 * set and the subclass reports its views found. Inflation and setDetail may come in either order.
 * Each of them calls dispatchDetailUpdate, so bindViews runs once the later of the two arrives,
 * and again on each later setDetail.
 */
package it.seat.mobile.pg.detail.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import it.evrelio.mobile.core.model.FullResult;

/**
 * Custom base view for detail underunits
 */

public abstract class DetailChildCardView extends CardView {

    private FullResult mDetail;

    public DetailChildCardView(Context context) {
        super(context);
    }

    public DetailChildCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the dispatch below, since isInflated depends on the views that
        // fetchViews finds.
        fetchViews(LayoutInflater.from(getContext()));
        dispatchDetailUpdate();
    }

    private void dispatchDetailUpdate() {
        if (mDetail != null && isInflated()) {
            bindViews();
        }
    }

    public void setDetail(FullResult detail) {
        mDetail = detail;
        dispatchDetailUpdate();
    }

    public FullResult getDetail() {
        return mDetail;
    }

    protected abstract void bindViews();
    protected abstract void fetchViews(LayoutInflater inflater);
    protected abstract boolean isInflated();
}
