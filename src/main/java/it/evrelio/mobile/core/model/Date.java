/*
 * Holds one calendar date read from XML by Simple XML: the date value, whether it is an opening
 * day, the day types it belongs to and its Times entries, plus an optional extra-opening flag.
 * Ordering and the before/after tests all compare the wrapped java.util.Date value.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.DateConverter;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

public class Date implements Serializable, Comparable<Date> {

	private static final long serialVersionUID = 61983669631522960L;
	
	public enum Type {
		working_day,
		sunday,
		new_years_day,
		epiphany,
		easter,
		easter_monday,
		april_25,
		may_1,
		june_2,
		august_15,
		all_saints_day,
		december_8,
		christmas,
		december_26
	}
	
	@Attribute(required=false)
	private boolean openingDay;
	@Element(required=false)
	@Convert(DateConverter.class)
	private java.util.Date value;
	/**
	 * Written as a wrapper element holding one "type" entry per Type constant.
	 */
	@ElementList(entry="type", required=false)
	private ArrayList<Type> types;
	/**
	 * inline=true puts the Times entries directly under the date element, without a wrapper
	 * element.
	 */
	@ElementList(inline=true, required=false)
	private ArrayList<Times> times;
	/**
	 * Boxed so that an absent attribute stays null. isExtraOpening() maps null to false, while
	 * getIsExtraOpening() keeps the distinction.
	 */
	@Attribute(name="is_extra_opening", required=false)
	private Boolean isExtraOpening;

	
	public boolean isOpeningDay() {
		return this.openingDay;
	}

	public void setOpeningDay(boolean openingDay) {
		this.openingDay = openingDay;
	}

	public boolean isExtraOpening() {
		return isExtraOpening == null ? false : isExtraOpening.booleanValue();
	}
	
	public Boolean getIsExtraOpening() {
		return isExtraOpening;
	}
	
	public void setExtraOpening(Boolean isExtraOpening) {
		this.isExtraOpening = isExtraOpening;
	}

	public java.util.Date getValue() {
		return value;
	}

	public void setValue(java.util.Date value) {
		this.value = value;
	}

	public ArrayList<Type> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<Type> types) {
		this.types = types;
	}

	/**
	 * Creates the list on first use, since XML without types leaves it null.
	 */
	public void addType(Type type) {
		if(this.types == null) {
			this.types = new ArrayList<Type>();
		}
		this.types.add(type);
	}
	
	public ArrayList<Times> getTimes() {
		return times;
	}

	public void setTimes(ArrayList<Times> times) {
		this.times = times;
	}

	public void addTimes(Times times) {
		if(this.times == null) {
			this.times = new ArrayList<Times>();
		}
		this.times.add(times);
	}

	/**
	 * Compares the values, so both dates need a non-null value or a NullPointerException follows.
	 */
	public boolean before(Date o) {
		return value.before(o.value);
	}

	public boolean after(Date o) {
		return value.after(o.value);
	}

	@Override
	public int compareTo(Date o) {
		return value.compareTo(o.value);
	}
	
}
