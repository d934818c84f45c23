/*
 * Wraps each listing row in a card layout. For a recycled card, the first child of the card
 * container is detached and handed to ListingResultViewBinder as the row to reuse. The bound row
 * is then added back, and its holder, request and position tags are copied onto the outer view
 * that callers receive.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.FullResult;

public class ListingResultCardViewBinder extends ListingResultViewBinder {


    /**
     * Layout inflated for new cards, component_listing_item_decorator by default. The card
     * container is the list_item_card view if present, otherwise the inflated root itself, which
     * must then be a ViewGroup.
     */
    private final int mLayoutRes;

    public ListingResultCardViewBinder(Context context, boolean showButtons, boolean showdistance) {
        this(context, showButtons, showdistance, R.layout.component_listing_item_decorator);
    }

    public ListingResultCardViewBinder(Context context, boolean showButtons, boolean showdistance, int layoutRes) {
        super(context, showButtons, showdistance);
        mLayoutRes = layoutRes;
    }

    @Override
    public View bind(int position, View convertView, ViewGroup parent, FullResult item) {
        return bind(position, convertView, parent, item, null);
    }

    @Override
    public View bind(int position, View cardConvertView, ViewGroup parent, FullResult item, FullResult nextItem) {
        ViewGroup cardView;
        ViewGroup contentConvertView = null;
        if (cardConvertView != null) {
            ViewGroup listItemCardWrapper = (ViewGroup) cardConvertView.findViewById(R.id.list_item_card);
            if (listItemCardWrapper != null) {
                cardView = listItemCardWrapper;
            } else {
                cardView = (ViewGroup) cardConvertView;
            }
            // Child 0 is taken to be the row. It is removed before rebinding because the parent
            // binder may return either this same row or a new one, and addView below needs a view
            // without a parent.
            contentConvertView = (ViewGroup) cardView.getChildAt(0);
            //autodetach contentConvertView
            cardView.removeView(contentConvertView);
        } else {
            cardConvertView = LayoutInflater.from(context).inflate(mLayoutRes, parent, false);
            ViewGroup listItemCardWrapper = (ViewGroup) cardConvertView.findViewById(R.id.list_item_card);
            if (listItemCardWrapper != null) {
                cardView = listItemCardWrapper;
            } else {
                cardView = (ViewGroup) cardConvertView;
            }
        }
        // For a new card, contentConvertView is null, so the parent binder builds a fresh row.
        View listItem = super.bind(position, contentConvertView, parent, item, nextItem);
        //copy tag from the handled converted view
        cardConvertView.setTag(listItem.getTag());
        cardConvertView.setTag(R.id.request, listItem.getTag(R.id.request));
        cardConvertView.setTag(R.id.position, listItem.getTag(R.id.position));
        cardView.addView(listItem);
        return cardConvertView;
    }
}
