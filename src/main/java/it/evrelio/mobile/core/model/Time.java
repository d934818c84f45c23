/*
 * Wraps one optional date, whose element text DateConverter turns into a java.util.Date. getValue
 * returns null when the element is absent.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.DateConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class Time implements Serializable {

	private static final long serialVersionUID = 7410917380264036178L;

	@Element(required = false)
	@Convert(DateConverter.class)
	private java.util.Date value;

	public java.util.Date getValue() {
		return value;
	}
}
