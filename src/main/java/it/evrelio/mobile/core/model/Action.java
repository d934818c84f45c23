/*
 * Holds the label, target url and logo url of an action, each an optional XML element.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A button that opens a link.
 */
public class Action implements Serializable, Cloneable {

	private static final long serialVersionUID = -7800519416431935468L;

	@Element(required = false)
	private String label;
	@Element(required = false)
	private String url;
	@Element(required = false)
	private String urlLogo;

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlLogo() {
		return urlLogo;
	}

	/**
	 * Makes a shallow copy through Object.clone. The class is Cloneable and its fields are
	 * immutable Strings, so the copy is independent and the declared exception is not thrown.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
