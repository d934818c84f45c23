/*
 * Holds an id and a name, both optional XML elements that read as null when absent.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Filter implements Serializable {

	private static final long serialVersionUID = 1794457312338441286L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
