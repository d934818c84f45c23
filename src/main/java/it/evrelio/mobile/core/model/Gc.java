/*
 * Holds an optional name, url and Banner, each an XML element. Every getter returns null when its
 * element is absent.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Gc implements Serializable {

	private static final long serialVersionUID = 5527785130734815049L;

	@Element(required = false)
	private String name;
	@Element(required = false)
	private String url;
	@Element(required = false)
	private Banner banner;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public Banner getBanner() {
		return banner;
	}
}
