/*
 * Labels a part of the day with a Type attribute and collects its times as inline <time> elements,
 * kept in the order they were added.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * The opening times ("HH:mm", from then to) of one part of a day.
 */
public class Timespan implements Serializable {

	private static final long serialVersionUID = -2578013896432567412L;

	public enum Type { morning, afternoon, evening }

	@Attribute(required = false)
	private Type type;
	@ElementList(required = false, inline = true, entry = "time")
	private ArrayList<String> times;

	/**
	 * The empty constructor lets the XML reader create an instance, and the typed one is for code
	 * that builds spans.
	 */
	public Timespan() {
	}

	public Timespan(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public ArrayList<String> getTimes() {
		return times;
	}

	/**
	 * Times keep call order, so a 09:00 to 13:00 span needs addTime("09:00") before
	 * addTime("13:00"). The list is created on the first call.
	 */
	public void addTime(String time) {
		if (times == null)
			times = new ArrayList<String>();
		times.add(time);
	}
}
