/*
 * Lists event search results and hands the building and filling of each row to a
 * CardEventViewBinder, which is created once per adapter. For each position the adapter looks up
 * the item and passes it to the binder with the recycled view and the parent.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.binder.CardEventViewBinder;
import com.lorrinor.paginegialle.dream.adapter.binder.EventViewBinder;

import it.evrelio.mobile.core.model.EventResult;

import java.util.List;

public class EventListingResultAdapter extends ArrayAdapter<EventResult> {

    /**
     * A single binder serves every row. It receives convertView along with the item, so any reuse
     * of row views happens inside the binder.
     */
    private final EventViewBinder viewBinder;
    private Context context;

    public EventListingResultAdapter(Context context, int resource, List<EventResult> results) {
        super(context, resource, results);
        this.context = context;
        viewBinder = new CardEventViewBinder(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventResult result = getItem(position);
        return viewBinder.bind(convertView, parent, result);
    }

    /**
     * Looks up each field of an event row once from the given view. A field is null when the
     * layout has no view with that id, as findViewById returns null.
     */
    public static class ViewHolder {
        public TextView address;
        public TextView venue;
        public TextView title;
        public TextView category;
        public TextView distance;
        public TextView time;
        public TextView dates;
        public TextView price;
        public ImageView share;
        public ImageView addToCalendar;
        public ImageView setPosition;
        public ImageView logo;

        /**
         * Every lookup runs on the view passed in, so it must be an inflated event row layout.
         */
        public ViewHolder(View view) {
            address = (TextView) view.findViewById(R.id.address);
            venue = (TextView) view.findViewById(R.id.venue);
            title = (TextView) view.findViewById(R.id.title);
            category = (TextView) view.findViewById(R.id.category);
            distance = (TextView) view.findViewById(R.id.distance);
            time = (TextView) view.findViewById(R.id.time);
            dates = (TextView) view.findViewById(R.id.dates);
            price = (TextView) view.findViewById(R.id.price);
            logo = (ImageView) view.findViewById(R.id.logo);
            addToCalendar = (ImageView) view.findViewById(R.id.add_calendar);
            share = (ImageView) view.findViewById(R.id.share);
            setPosition = (ImageView) view.findViewById(R.id.set_position);
        }
    }
}
