/*
 * A tree node read from XML: an id, a label, a sub-default value and child options of the same
 * type. Only the label can be changed after reading.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * A choice of an estimate request, with the choices that it opens.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 4510936426305262215L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String label;
	@Element(required = false)
	private String subdefautlValue;
	/**
	 * Not inline, so child options sit inside an <options> wrapper element, and a leaf has null
	 * here.
	 */
	@ElementList(required = false)
	private ArrayList<Option> options;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubdefautlValue() {
		return subdefautlValue;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}
}
