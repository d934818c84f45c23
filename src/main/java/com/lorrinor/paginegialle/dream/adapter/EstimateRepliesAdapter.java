/*
 * Fills a list of estimate replies, showing each reply's text and its creation time rewritten from
 * year/month/day order to day/month/year order. A row is inflated from the layout resource given
 * to the constructor only when no recycled view is offered. A view holder stored as the view's tag
 * keeps the two text views, so reused rows skip the lookups.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Estimate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EstimateRepliesAdapter extends ArrayAdapter<Estimate> {

    private Activity activity;
    private int resource;

    public EstimateRepliesAdapter(PGActivity activity, int resource, ArrayList<Estimate> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
    }

    static class ViewHolder {
        TextView date;
        TextView text;
    }

    /**
     * Both formats are shared by every adapter instance and use the device's default locale.
     */
    private static final DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static final DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            // configure view holder
            ViewHolder holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.reply_date);
            holder.text = (TextView) convertView.findViewById(R.id.reply_text);
            convertView.setTag(holder);
        }
        // Reached for new and recycled rows alike, so every row is rebound to the estimate at this
        // position.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Estimate estimate = getItem(position);
        holder.date.setText(adjustEstimateDate(estimate.getCreationTime(), originalFormat, targetFormat));
        holder.text.setText(estimate.getText());

        return convertView;
    }

    /**
     * Parses the raw string with the first format and prints the resulting date with the second.
     * Any string the first pattern cannot parse yields the literal fallback text instead of an
     * exception.
     */
    private String adjustEstimateDate(String dateNotWellFormatted, DateFormat originalFormat, DateFormat targetFormat) {
        String result;
        try {
            Date date = originalFormat.parse(dateNotWellFormatted);
            result = targetFormat.format(date);
        } catch(ParseException e) {
            e.printStackTrace();
            Ln.d("ESTREQ ADAPTER", "ERROR IN DATE FORMAT: " + e.getMessage());
            result = "no date";
        }
        return result;

    }

}
