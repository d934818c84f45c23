/*
 * Holds one Id constant read from the id element, and Response uses the same enum for its sortby
 * field.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A sort order that a listing offers.
 */
public class Sort implements Serializable {

	private static final long serialVersionUID = -3787964125431787413L;

	public enum Id { relevance, popularity, distance, gps, address, city, national }

	@Element(required = false)
	private Id id;

	public Id getId() {
		return id;
	}
}
