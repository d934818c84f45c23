/*
 * Fills one list row per day with the date, a forecast text, minimum and maximum temperature, and
 * an icon loaded with Picasso. getView reuses a recycled row when the list supplies one and
 * inflates through buildView only otherwise. It reaches the child views through the ViewHolder
 * kept in the row's tag. The date arrives as year, month and day separated by hyphens and is shown
 * either as the localized "today" string or as a long written date.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.squareup.picasso.Picasso;

import it.evrelio.mobile.core.model.Forecast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ForecastListingAdapter extends ArrayAdapter<Forecast> {

    private Context context;
    /**
     * Icon URL prefix; the full address is this, then the forecast value, then IMAGE_SUFFIX.
     */
    private String FORECAST_URI = "http://img.forecast-cdn.example/app/meteo/small/s";
    private String IMAGE_SUFFIX = "@2x.png";


    public ForecastListingAdapter(Context context, int resource, List<Forecast> results) {
        super(context, resource, results);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows already carry the ViewHolder tag set in buildView, so only a fresh row
        // needs inflating.
        if (convertView == null) {
            convertView = buildView(parent);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Forecast forecast = getItem(position);

        // A new formatter is built on every call; the stored date string must follow this pattern
        // to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date convertedCurrentDate = null;
        try {
            // On a ParseException the stack trace is printed and convertedCurrentDate stays null.
            convertedCurrentDate = sdf.parse(forecast.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal_1 = Calendar.getInstance();
        cal_1.setTime(convertedCurrentDate);
        Calendar cal_2 = Calendar.getInstance();
        cal_2.setTime(new Date());
        // Compares the day-of-year field of the parsed date with that of the current clock in the
        // default time zone; if both are day 66, sameDay is true.
        boolean sameDay = cal_1.get(Calendar.DAY_OF_YEAR) == cal_2.get(Calendar.DAY_OF_YEAR);

        // A matching day shows the localized today string; any other day is written as day, full
        // month name and year in the default locale.
        String formattedDate = sameDay ? getContext().getString(R.string.today) :
                new SimpleDateFormat("dd MMMM yyyy").format(convertedCurrentDate);

        holder.date.setText(formattedDate);
        holder.forecast.setText(forecast.getForecast());
        holder.minTemperature.setText(forecast.getMinTemperature() + "\u00b0");
        holder.maxTemperature.setText(forecast.getMaxTemperature() + "\u00b0");
        Picasso.with(getContext()).load(FORECAST_URI + forecast.getValue() + IMAGE_SUFFIX).noFade().into(holder.forecastImage);
        // Stores the forecast under the R.id.result key, so the plain tag keeps the ViewHolder and
        // later getView calls on this recycled row can still cast it.
        convertView.setTag(R.id.result, forecast);
        return convertView;
    }

    private View buildView(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.forecast_day_result, parent, false);
        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    /**
     * Holds the five child views of a day row, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        public TextView date;
        public TextView forecast;
        public TextView minTemperature;
        public TextView maxTemperature;
        public ImageView forecastImage;

        public ViewHolder(View view) {
            this.date = (TextView) view.findViewById(R.id.date);
            this.forecast = (TextView) view.findViewById(R.id.forecast);
            this.minTemperature = (TextView) view.findViewById(R.id.min_temperature);
            this.maxTemperature = (TextView) view.findViewById(R.id.max_temperature);
            this.forecastImage = (ImageView) view.findViewById(R.id.forecast_image);

        }
    }

}
