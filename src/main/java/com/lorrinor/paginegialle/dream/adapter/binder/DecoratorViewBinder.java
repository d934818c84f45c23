/*
 * Adds an opening-hours label to the full-result row binding. After the inherited bind fills the
 * row, the label's colour, text and visibility are set from the result's opening state. The holder
 * is read from the returned view's tag, so the inherited bind must leave it there.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ResultAdapter;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Openings;

public class DecoratorViewBinder extends FullResultViewBinder {

    public DecoratorViewBinder(final Context context, final boolean showButtons, final boolean showdistance) {
        super(context, showButtons, showdistance);
    }

    @Override
    public View bind(int position, View convertView, ViewGroup parent, FullResult result) {

        View view = super.bind(position, convertView, parent, result);

        ResultAdapter.ViewHolder holder = (ResultAdapter.ViewHolder) view.getTag();

        final Openings openings = result.getOpenings();

        if (openings != null && openings.getState() != null) {

            final Openings.State state = openings.getState();
            if (state == Openings.State.open) {
                holder.openingStatus.setTextColor(context.getResources().getColor(R.color.green));
                holder.openingStatus.setText(context.getResources().getString(R.string.open));
            } else if (state == Openings.State.closed_soon) {
                holder.openingStatus.setTextColor(context.getResources().getColor(R.color.orange));
                // The time until the change, from getIn, fills the format argument of the string;
                // the open_soon case below does the same.
                holder.openingStatus.setText(context.getResources().getString(R.string.close_soon, openings.getIn()));
            } else if (state == Openings.State.open_soon) {
                holder.openingStatus.setTextColor(context.getResources().getColor(R.color.orange));
                holder.openingStatus.setText(context.getResources().getString(R.string.open_soon, openings.getIn()));
            } else {
                holder.openingStatus.setVisibility(View.GONE);
            }

            // This is needed because the row may be recycled from one whose label was hidden. A
            // closed state falls into the else branch above and so stays hidden.
            if (state != Openings.State.closed) {
                holder.openingStatus.setVisibility(View.VISIBLE);
            }

        } else {
            holder.openingStatus.setVisibility(View.GONE);
        }

        return view;
    }

}
