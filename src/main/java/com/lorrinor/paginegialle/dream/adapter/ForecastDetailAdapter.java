/*
 * Fills one list row per Forecast with its description, temperature with a degree sign,
 * precipitation in millimetres, wind direction and speed, and an icon loaded with Picasso. getView
 * gets a row from buildView, which inflates the layout and attaches a ViewHolder as the row's tag.
 * It then reads that holder back to reach the child views. The icon URL is FORECAST_URI, then the
 * forecast value, then IMAGE_SUFFIX.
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

import java.util.List;

public class ForecastDetailAdapter extends ArrayAdapter<Forecast> {

    private Context context;
    private String FORECAST_URI = "http://img.forecast-cdn.example/app/meteo/small/s";
    private String IMAGE_SUFFIX = "@2x.png";


    public ForecastDetailAdapter(Context context, int resource, List<Forecast> results) {
        super(context, resource, results);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            buildView(parent);
        }
        // The holder read below is the one buildView has just set as this view's tag, so the cast
        // to ViewHolder holds.
        View view = buildView(parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        Forecast forecast = getItem(position);


        holder.phase.setText(forecast.getDescription());
        holder.temperature.setText(forecast.getTemperature() + "\u00b0");
        holder.precipitation.setText(forecast.getPrecipitation() + "mm");
        // noFade makes Picasso show the loaded icon without its fade-in animation.
        Picasso.with(getContext()).load(FORECAST_URI + forecast.getValue() + IMAGE_SUFFIX).noFade().into(holder.forecastImage);

        holder.windDirection.setText(forecast.getWindDirection());
        holder.windSpeed.setText(forecast.getWindspeed());

        // From here on the row's plain tag is the Forecast, no longer the ViewHolder.
        view.setTag(forecast);
        return view;
    }

    /**
     * Inflates forecast_phase_result with attachToRoot false, so the row is returned to the list
     * rather than added to parent here; the new ViewHolder becomes its tag.
     */
    private View buildView(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.forecast_phase_result, parent, false);
        convertView.setTag(new ForecastDetailAdapter.ViewHolder(convertView));
        return convertView;
    }

    /**
     * Caches the six child views of a row, found once when the row is inflated, so binding needs
     * no further lookups.
     */
    public static class ViewHolder {
        public TextView phase;
        public TextView precipitation;
        public TextView temperature;
        public TextView windDirection;
        public TextView windSpeed;
        public ImageView forecastImage;

        public ViewHolder(View view) {
            this.phase = (TextView) view.findViewById(R.id.phase);
            this.precipitation = (TextView) view.findViewById(R.id.precipitation);
            this.temperature = (TextView) view.findViewById(R.id.temperature);
            this.windDirection = (TextView) view.findViewById(R.id.wind_direction);
            this.windSpeed = (TextView) view.findViewById(R.id.wind_speed);
            this.forecastImage = (ImageView) view.findViewById(R.id.forecast_image);

        }
    }
}
