/*
 * Holds one day's opening data from XML: an open or closed state, a string value, an opening-day
 * flag and three timespans. addTimespan keeps the timespans in fixed slots, with morning at 0,
 * afternoon at 1 and evening at 2.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;

public class Day implements Serializable, Comparable<Day> {

	private static final long serialVersionUID = 61983669631522960L;
	
	public enum State {
		open,
		closed
	}
	
	@Attribute(required=false)
	private boolean openingDay;
	@Attribute(required=false)
	private State state;
	@Attribute(required=false)
	private String value;
	@ElementArray(required=false)
	private Timespan[] timespans;
	
	public boolean isOpeningDay() {
		return this.openingDay;
	}
	
	public void setOpeningDay(boolean openingDay) {
		this.openingDay = openingDay;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Stores the date in its string form, produced by Utils.parseDate.
	 */
	public void setValue(java.util.Date date) {
		this.value = Utils.parseDate(date);
	}

	public Timespan[] getTimespans() {
		return timespans;
	}

	public void setTimespans(Timespan[] timespans) {
		this.timespans = timespans;
	}

	public void addTimespan(Timespan timespan) {
		// The first call fills all three slots with empty timespans of each type, so every slot
		// holds an entry. An array supplied through setTimespans must have at least three entries
		// for the writes below.
		if(timespans == null) {
			this.timespans = new Timespan[]{
				new Timespan(Timespan.Type.morning),
				new Timespan(Timespan.Type.afternoon),
				new Timespan(Timespan.Type.evening)
				};
		}
		
		switch (timespan.getType()) {
		case morning:
			this.timespans[0] = timespan;
			break;
		case afternoon:
			this.timespans[1] = timespan;
			break;
		case evening:
			this.timespans[2] = timespan;
			break;
		// Any other type leaves the slots unchanged.
		default:
			break;
		}
	}

	@Override
	public int compareTo(Day o) {
		// Compares the value strings lexicographically. A null value on either side throws.
		return this.value.compareTo(o.value);
	}

	
	
}
