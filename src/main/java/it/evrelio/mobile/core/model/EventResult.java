/*
 * Extends Result with the event fields read from XML: opening text, start and end dates, macro
 * category, minimum price, sub and venue. Every one of them is an optional element and stays null
 * when it is absent.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.DateConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

public class EventResult extends Result implements Serializable {

	private static final long serialVersionUID = 651285035781958720L;
	
	@Element(required=false) 
	private String opening;
	/**
	 * Both dates are converted by DateConverter when the XML is read and written.
	 */
	@Element(required=false) 
	@Convert(DateConverter.class)
	private java.util.Date startDate;
	@Element(required=false) 
	@Convert(DateConverter.class)
	private java.util.Date endDate;
	@Element(required=false) 
	private String macroCategory;
	/**
	 * The minimum price is kept as the text found in the XML, with no numeric parsing in this
	 * class.
	 */
	@Element(required=false)
	private String minPrice;
	@Element(required=false) 
    private String sub;
    @Element(required=false) 
    private String venue;
	
	public String getOpening() {
		return opening;
	}

	public void setOpening(String opening) {
		this.opening = opening;
	}

	public java.util.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}

	public java.util.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate;
	}

	public String getMacroCategory() {
		return macroCategory;
	}

	public void setMacroCategory(String macroCategory) {
		this.macroCategory = macroCategory;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	
	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

}
