/*
 * Describes a route with a type, a time in seconds, a distance in metres, from and to endpoints,
 * and a list of steps that is walked with a wrapping cursor. It formats the distance and time for
 * display and writes the endpoints as JSON by string concatenation.
 */
package it.evrelio.core.model;

import it.evrelio.mobile.core.model.FullResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {
	private static final long serialVersionUID = -358890072751787916L;

	public enum Type {
		percorsoVeloce, percorsoCorto, percorsoAPiedi, percorsoNoPedaggio
	};

	private Type type;
	private int time;
	private int distance;

	private FullResult from;
	private FullResult to;

	private List<FullResult> steps;

	/**
	 * Cursor into steps, starting at 0; previousStep and nextStep wrap it around the list.
	 */
	private int index;

	public Route() {
		this(Type.percorsoVeloce);
	}

	public Route(final Type type) {
		this.type = type;
		this.steps = new ArrayList<FullResult>();
	}

	public Route(final Type type, final FullResult from, final FullResult to) {
		this(type);
		setFrom(from);
		setTo(to);
	}

	/**
	 * Each endpoint is given longitude first, then latitude.
	 */
	public Route(final Type type, final Float fromLon, final Float fromLat, final Float toLon, final Float toLat) {
		this(type);
		setFrom(fromLon, fromLat);
		setTo(toLon, toLat);
	}

	public Type getType() {
		return type;
	}

	public void setType(final Type type) {
		this.type = type;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(final int distance) {
		this.distance = distance;
	}

	public int getTime() {
		return time;
	}

	public void setTime(final int time) {
		this.time = time;
	}

	public FullResult getFrom() {
		return from;
	}

	public void setFrom(final FullResult from) {
		this.from = from;
	}

	/**
	 * Builds a bare FullResult marked as the from end.
	 */
	public void setFrom(final Float lon, final Float lat) {
		final FullResult result = new FullResult();
		result.setLongitude(lon);
		result.setLatitude(lat);
		result.setType(FullResult.Type.from);
		from = result;
	}

	public FullResult getTo() {
		return to;
	}

	public void setTo(final FullResult to) {
		this.to = to;
	}

	public void setTo(final Float lon, final Float lat) {
		final FullResult result = new FullResult();
		result.setLongitude(lon);
		result.setLatitude(lat);
		result.setType(FullResult.Type.to);
		to = result;
	}

	public void previousStep() {
		// At index 0 this wraps to the last step; with no steps it sets -1.
		index = (index > 0) ? index - 1 : steps.size() - 1;
	}

	public void nextStep() {
		// On the last step this wraps to 0; with no steps it also gives 0.
		index = (index < steps.size() - 1) ? index + 1 : 0;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public FullResult getCurrentStep() {
		// Throws when the list is empty or when index is out of range, for example after
		// previousStep on an empty route.
		return steps.get(index);
	}

	public void add(final FullResult step) {
		steps.add(step);
	}

	public boolean isEmpty() {
		return steps.isEmpty();
	}

	public String getFormattedDistance() {
		// Under 1000 the value is printed as metres, for example 950 gives "950m". At 1000 or more
		// it prints km with one truncated decimal, for example 2345 gives "2.3Km".
		return (distance < 1000) ? Integer.toString(distance%1000) + "m" : Integer.toString(distance/1000) + "." + Integer.toString((distance%1000)/100) + "Km";
	}

	public String getFormattedTime() {
		// Splits the seconds into hh:mm:ss, for example 3725 gives "01:02:05"; 100 hours or more
		// prints three or more hour digits.
		final int hr = time / 3600;
		final int rem = time % 3600;
		final int mn = rem / 60;
		final int sec = rem % 60;
		return (hr < 10 ? "0" : "") + hr + ":" + (mn < 10 ? "0" : "") + mn + ":" + (sec < 10 ? "0" : "") + sec;
	}

	public String result2Json(final FullResult result) {
		// Hand-built JSON using the type's toString; a null result throws NullPointerException.
		return "{\"type\" : \"" + result.getType() + "\", \"lon\" : " + result.getLongitude() + ", \"lat\" : " + result.getLatitude() + "}";
	}

	public String ends2Json() {
		return "[" + result2Json(from) + ", " + result2Json(to) + "]";
	}
}
