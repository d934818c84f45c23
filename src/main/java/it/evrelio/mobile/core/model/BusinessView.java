/*
 * Holds an id, a url and a thumb as optional XML elements. It offers setters for all three but no
 * getters.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A panorama of the business's premises.
 */
public class BusinessView implements Serializable {

	private static final long serialVersionUID = 4203165232301633913L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String url;
	@Element(required = false)
	private String thumb;

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
