/*
 * Wraps each event row in a card. The row itself is built by the inherited event binding, and this
 * binder places it inside the card of the decorator layout. The list holds the outer decorator
 * view, so its tags must mirror those of the inner row after every bind.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.EventResult;

public class CardEventViewBinder extends EventViewBinder {

    public CardEventViewBinder(final Context context) {
        super(context);
    }

    @Override
    public View bind(final int position, View convertView, final ViewGroup parent, final EventResult result) {

        View decoratorCovertView = null;
        CardView cardView = null;

        if (convertView != null) {
            // Detach the recycled inner view from the card, carrying over the card's tags
            cardView = (CardView) convertView.findViewById(R.id.list_item_card);
            decoratorCovertView = ((CardView) convertView.findViewById(R.id.list_item_card)).getChildAt(0);
            decoratorCovertView.setTag(convertView.getTag());
            decoratorCovertView.setTag(R.id.request, convertView.getTag(R.id.request));
            decoratorCovertView.setTag(R.id.position, convertView.getTag(R.id.position));
            // Removing the row here matters: addView below throws if the view still has a parent.
            cardView.removeView(decoratorCovertView);
        } else {
            // A new decorator is inflated with an empty card, and the inner row stays null so the
            // inherited bind inflates a fresh one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_listing_item_decorator, parent, false);
            cardView = (CardView) convertView.findViewById(R.id.list_item_card);
        }

        View listItem = super.bind(position, decoratorCovertView, parent, result);

        // Copying the holder, request and position tags outward lets the next recycle hand them
        // back to the inner row, as done above.
        convertView.setTag(listItem.getTag());
        convertView.setTag(R.id.request, listItem.getTag(R.id.request));
        convertView.setTag(R.id.position, listItem.getTag(R.id.position));

        cardView.addView(listItem);

        return convertView;
    }

}
