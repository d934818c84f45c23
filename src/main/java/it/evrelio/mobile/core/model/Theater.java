/*
 * Holds a city, an address and coordinates, all as optional strings.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Theater implements Serializable {

	private static final long serialVersionUID = -8542290390851431455L;

	@Element(required = false)
	private String city;
	@Element(required = false)
	private String address;
	/**
	 * Coordinates are kept as text, unlike the Float fields of Result, so callers must parse them
	 * and handle null.
	 */
	@Element(required = false)
	private String latitude;
	@Element(required = false)
	private String longitude;

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
