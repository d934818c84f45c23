/*
 * Extends Result with a category string and an element count, both optional XML elements. When the
 * count is absent, numElement keeps its default of 0.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Result containing event counter infos
 *
 */
public class EventCounter extends Result implements Serializable{

	private static final long serialVersionUID = 1L;
   
    @Element(required=false) 
    private String cat;

    @Element(required=false) 
    private int numElement;
        
    public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public int getNumElement() {
		return numElement;
	}

	public void setNumElement(int numElement) {
		this.numElement = numElement;
	}
}
