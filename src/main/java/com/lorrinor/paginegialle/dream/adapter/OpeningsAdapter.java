/*
 * Shows a week of opening hours with one row per Day. Each row holds the weekday name and either
 * up to three time ranges in morning, afternoon and evening columns or a closed label. Rows reuse
 * a cached ViewHolder, bold the day marked open, and alternate their background level for
 * striping.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.Day;
import it.evrelio.mobile.core.model.Timespan;
import it.evrelio.mobile.core.service.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OpeningsAdapter extends ArrayAdapter<Day> {


    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private final SimpleDateFormat weekdayFormat;

    public OpeningsAdapter(Context context, int textViewResourceId, List<Day> values) {
        super(context, textViewResourceId, values);

        // Starts from the default locale's date format and replaces its pattern with the full
        // weekday name.
        weekdayFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance();
        weekdayFormat.applyPattern("EEEE");
    }

    private class ViewHolder {
        TextView day, morning, afternoon, evening;

        ViewHolder(View view) {
            day = (TextView) view.findViewById(R.id.day);
            morning = (TextView) view.findViewById(R.id.morning);
            afternoon = (TextView) view.findViewById(R.id.afternoon);
            evening = (TextView) view.findViewById(R.id.evening);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.component_openings, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        Day item = getItem(position);

        Date value = Utils.toDate(item.getValue());
        Timespan[] timespans = item.getTimespans();
        boolean opened = item.getState()!=null && item.getState() == Day.State.open;

        holder.day.setText(weekdayFormat.format(value));
        if (opened) {
            holder.day.setTypeface(null, Typeface.BOLD);
        }

        // Clears all three columns and hides evening before filling, so a recycled row never keeps
        // hours from an earlier day.
        holder.morning.setText("");
        holder.afternoon.setText("");
        holder.evening.setText("");
        holder.evening.setVisibility(View.GONE);
        if (!item.isOpeningDay()) {
            holder.morning.setText(context.getResources().getString(R.string.closed));
        } else {
            // Spans map to columns by index: 0 is morning, 1 is afternoon and 2 is evening.
            // Further spans are not shown, and a span with null times leaves its column blank.
            for (int i = 0; i < timespans.length; i++) {
                ArrayList<String> times = timespans[i].getTimes();
                String time = "";
                if (times != null) {
                    for (String s : times) {
                        Date convertedTime = Utils.toDate(s);
                        // Each time gets a dash prefix and substring(1) later cuts the leading
                        // one, so times A and B become "-A-B" and then "A-B".
                        time += "-" + timeFormat.format(convertedTime.getTime());
                    }
                    if (i == 0) {
                        holder.morning.setText(time.substring(1));
                        if (opened) {
                            holder.morning.setTypeface(null, Typeface.BOLD);
                        }
                    } else if (i == 1) {
                        holder.afternoon.setText(time.substring(1));
                        if (opened) {
                            holder.afternoon.setTypeface(null, Typeface.BOLD);
                        }
                    } else if (i==2) {
                        holder.evening.setText(time.substring(1));
                        // Evening is the only column made visible here, so it appears only for
                        // days with a third span.
                        holder.evening.setVisibility(View.VISIBLE);
                        if (opened) {
                            holder.evening.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            }
        }

        // Sets level 0 or 1 by position parity, so rows 0, 1 and 2 get 0, 1 and 0 and the
        // background drawable can alternate.
        convertView.getBackground().setLevel(position % 2);
        return convertView;
    }
}
