/*
 * Holds the form field name, file name, media type and input stream of one multipart file. All
 * four fields are final and set once in the constructor.
 */
package it.evrelio.mobile.core.model;

import java.io.InputStream;
import java.io.Serializable;

/**
 * A file sent as one part of a multipart request.
 */
public class Part implements Serializable {

	private static final long serialVersionUID = -1394787342137165371L;

	private final String formName;
	private final String name;
	private final String type;
	/**
	 * transient, so Java serialization skips the stream, and a copy made that way has null
	 * content.
	 */
	private final transient InputStream content;

	public Part(String formName, String name, String type, InputStream content) {
		this.formName = formName;
		this.name = name;
		this.type = type;
		this.content = content;
	}

	public String getFormName() {
		return formName;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public InputStream getContent() {
		return content;
	}
}
