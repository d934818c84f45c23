/*
 * Holds three optional strings, a url, a title and a description, each mapped to a same-named XML
 * element and null when absent.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * An image or link with a title and a description.
 */
public class RichCard implements Serializable {

	private static final long serialVersionUID = 2936208946123591766L;

	@Element(required = false)
	private String url;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String description;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
