/*
 * Pairs a network Type, read from a type attribute, with the url text of its element. It offers
 * setters but no getters.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class SocialNetwork implements Serializable {

	private static final long serialVersionUID = 3551322612908167553L;

	/**
	 * The constants are lowercase because their names must match the attribute text exactly.
	 */
	public enum Type { facebook, twitter, instagram, youtube, linkedin, googleplus }

	@Attribute(required = false)
	private Type type;
	@Text(required = false)
	private String url;

	public void setType(Type type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
