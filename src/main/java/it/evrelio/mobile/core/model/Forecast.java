/*
 * Holds weather values as raw strings, so temperatures, precipitation and wind are not parsed
 * here. The same type is nested for the hourly entries.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The weather of a day ("yyyy-MM-dd"), with the forecasts of its hours.
 */
public class Forecast implements Serializable {

	private static final long serialVersionUID = 3398725232867513014L;

	private String date;
	private String description;
	private String forecast;
	private String maxTemperature;
	private String minTemperature;
	private String precipitation;
	/**
	 * temperature sits beside the max and min values, and all three stay text, so callers convert
	 * them and handle null.
	 */
	private String temperature;
	private String value;
	private String windDirection;
	private String windspeed;
	/**
	 * An hourly entry is itself a Forecast with its own forecasts list, which may be null, so walk
	 * the list with a null check.
	 */
	private ArrayList<Forecast> forecasts;

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getForecast() {
		return forecast;
	}

	public String getMaxTemperature() {
		return maxTemperature;
	}

	public String getMinTemperature() {
		return minTemperature;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getValue() {
		return value;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public String getWindspeed() {
		return windspeed;
	}

	public ArrayList<Forecast> getForecasts() {
		return forecasts;
	}
}
