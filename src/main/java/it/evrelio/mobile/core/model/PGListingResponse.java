/*
 * Listing response whose flags depend on the request's action string and parameters. Each flag is
 * computed from the request and from checks inherited from the parent class. gsonfire exposes the
 * flags in JSON under the names given in the annotations. The checks build on one another:
 * supportsGPSSorting narrows the searchpg test with the administrative, boundary and national
 * checks, and isWhereAndGPSSearch and featuresGPSSorting build on it in turn. The static factories
 * hand parsing to Response and cast the result to this class.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.service.Utils;

import org.simpleframework.xml.Root;

@Root(name = "response")
public class PGListingResponse extends ListingResponse {
	
	private static final long serialVersionUID = 2144245002078945450L;
	
	/**
	 * The empty constructor lets the XML and JSON readers create instances before they fill the
	 * fields.
	 */
	public PGListingResponse() {
		
	}

	public PGListingResponse(Request request) {
		super(request);
	}

	@Override
	public String getWhat() {
		String what = super.getWhat();
		// Used only when the parent gives null: descVcc is tried first, then what, and the result
		// stays null if both are missing or empty.
		return what != null ? what : request.getParam("descVcc", request.getParam("what", null));
	}
	
	@ExposeMethodResult("isPGSearch")
	public boolean isPGSearch() {
		// Exact match, so searchppg or any other action gives false here.
		return request.getAction().equals("searchpg"); 
	}
	
	@ExposeMethodResult("isGCSearch")
	public boolean isGCSearch() {
		return request.getAction().equals("searchgc"); 
	}
	
	@ExposeMethodResult("isPPGSearch")
	public boolean isPPGSearch() {
		return request.getAction().equals("searchppg"); 
	}
	
	@ExposeMethodResult("isGlamooSearch")
	public boolean isGlamooSearch() { 
		// Prefix match, so every action that begins with searchdeals counts.
		return request.getAction().startsWith("searchdeals"); 
	}
	
	@ExposeMethodResult("isAdministrativeAndGPSSearch")
	public boolean isAdministrativeAndGPSSearch() { 
		return isPGSearch() && isAdministrativeSearch() && !this.isOutsideBoundaries() && this.isGPSSearch(); 
	}
	
	@ExposeMethodResult("supportsGPSSorting")
	public boolean supportsGPSSorting() { 
		return isPGSearch() && ((isAdministrativeSearch() && !this.isOutsideBoundaries()) || this.isNationalSearch()); 
	}
	
	@ExposeMethodResult("isWhereAndGPSSearch")
	public boolean isWhereAndGPSSearch() {
		return this.supportsGPSSorting() && this.isGPSSearch();
	}
	
	@ExposeMethodResult("featuresGPSSorting")
	public boolean featuresGPSSorting() {
		return this.isGPSOnlySearch() || this.isWhereAndGPSSearch(); 
	}

	@Override
	public boolean hasMoreResults() {
		Response.Range range = getRange();
		// All four must hold: there are results, a range exists, the range has a next value, and
		// the current page equals the last page.
		return hasResults() && range != null && range.getNext() != null && getCurrentPage() == getLastPage();
	}
	
	@ExposeMethodResult("needsModifiers")
	public boolean needsModifiers() {
		return hasFilters() || needsSorting();
	}
	
	@ExposeMethodResult("needsSorting")
	public boolean needsSorting() {
		// Sorting needs at least two results. A branches search gets it only when the action is
		// searchgc.
		return hasResults() && !hasOneResult() && (!this.isBranchesSearch() || this.isGCSearch());
	}
	
	@ExposeMethodResult("hasRange")
	public boolean hasRange() {
		// An rgc parameter that is missing or empty turns the range off even when results exist.
		return hasResults() && isPGSearch() && Utils.isNotEmpty(request.getParam("rgc"));
	}
	
	@ExposeMethodResult("formattedRange")
	public String getFormattedRange() {
		String formattedRange = null;
		if (hasRange()) {
			// Kilometres are turned into whole metres, and the cast truncates: 2.5 km gives 2500,
			// and 0.0015 km gives 1.
			int range = (int) (getRange().getKm() * 1000f);
			formattedRange = Utils.formatDistance(range, null);
			// A formatter result of ND becomes null, so callers get either a real distance or
			// nothing.
			formattedRange = "ND".equals(formattedRange) ? null : formattedRange;
		}
		return formattedRange;
	}
	
	public static PGListingResponse fromString(String input) {
		return (PGListingResponse) Response.fromString(input, PGListingResponse.class);
	}
	
	@Deprecated
	public static PGListingResponse fromXml(String input) {
		return (PGListingResponse) Response.fromXml(input, PGListingResponse.class);
	}
	
	@Deprecated
	public static PGListingResponse fromJson(String input) {
		return (PGListingResponse) Response.fromJson(input, PGListingResponse.class);
	}
	
	@Deprecated
	public static PGListingResponse fromJsonp(String input) {
		return (PGListingResponse) Response.fromJsonp(input, PGListingResponse.class);
	}
	
}
