/*
 * Holds a video's path, read by Simple XML from an optional element; the path stays null when that
 * element is absent.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Video implements Serializable {

	private static final long serialVersionUID = -1012744939786424306L;

	@Element(required = false)
	private String path;

	public String getPath() {
		return path;
	}
}
