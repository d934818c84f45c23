/*
 * Base model of a result read from XML: ten optional elements with getters, setters only for the
 * id and the coordinates, and an isPriority hook.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * The fields that every kind of result shares.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 8437346203913428563L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String name;
	@Element(required = false)
	private String address;
	/**
	 * description and logo are protected, unlike the other fields, so subclasses can set them
	 * directly.
	 */
	@Element(required = false)
	protected String description;
	@Element(required = false)
	protected String logo;
	@Element(required = false)
	private String url;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private Place.Location category;
	/**
	 * Coordinates are Float objects that are null when absent, so unboxing them for arithmetic
	 * needs a null check.
	 */
	@Element(required = false)
	private Float latitude;
	@Element(required = false)
	private Float longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public Place.Location getCategory() {
		return category;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	/**
	 * Always false in this class, and a subclass can override it.
	 */
	public boolean isPriority() {
		return false;
	}
}
