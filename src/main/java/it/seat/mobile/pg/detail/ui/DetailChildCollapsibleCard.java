/*
 * Base for collapsible detail cards built on a checkable card, where the checked state stands for
 * expanded or collapsed and a click on the registered toggle view flips it. Subclasses get
 * onCollapseStateChange after each setChecked and onDetailUpdate after setDetail, but only once a
 * detail is present and their views are found, as canDispatch checks.
 */
package it.seat.mobile.pg.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrinor.paginegialle.dream.widget.CheckableCardView;

import it.evrelio.mobile.core.model.FullResult;

/**
 * Custom base view for detail underunits
 */

public abstract class DetailChildCollapsibleCard extends CheckableCardView implements View.OnClickListener {

    private FullResult mDetail;

    public DetailChildCollapsibleCard(Context context) {
        super(context);
        init();
    }

    public DetailChildCollapsibleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Starts unchecked. At construction no detail is set, so canDispatch is false and no
        // collapse callback fires here.
        setChecked(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only finds views. onDetailUpdate is driven by setDetail alone, so a detail must be set
        // after inflation to be bound.
        fetchViews(LayoutInflater.from(getContext()));
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    protected final boolean canDispatch() {
        return mDetail != null && isInflated();
    }

    @Override
    public void setChecked(boolean b) {
        super.setChecked(b);
        if (canDispatch())
            onCollapseStateChange();
    }

    public void setDetail(FullResult detail) {
        mDetail = detail;
        if (canDispatch()) {
            onDetailUpdate();
        }
    }

    public FullResult getDetail() {
        return mDetail;
    }

    protected void setToggleView(View toggleView) {
        toggleView.setOnClickListener(this);
    }

    protected void onCollapseStateChange() {}

    protected abstract void fetchViews(LayoutInflater inflater);
    protected abstract boolean isInflated();
    protected abstract void onDetailUpdate();
}
