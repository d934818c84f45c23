/*
 * Specializes the listing response for searches told apart by the request action (searchpb,
 * searchtel, searchaddr). It adds status codes for unknown and private numbers, and flags that
 * decide which filter, type, sort and paging controls apply. A search counts as gc when any
 * listing header field is set, and as organic otherwise. isError and isOk are overridden so that
 * status "OK" succeeds. The inherited isOk reaches the overridden isError through dynamic
 * dispatch.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import org.simpleframework.xml.Root;

@Root(name="response")
public class PBListingResponse extends ListingResponse {

	private static final long serialVersionUID = -6669752395562992699L;

	public static enum SearchType {
		gc,
		organic
	}
	
	public static final String STATUS_OK = "OK";
	public static final String STATUS_NUMERO_SCONOSCIUTO = "20";
	public static final String STATUS_NUMERO_PRIVATO = "23";
	public static final String STATUS_INPUT_ERRATO = "11";
	
	public PBListingResponse() {
		super();
	}
	
	public PBListingResponse(Request request) {
		super(request);
	}

	@ExposeMethodResult("isPBSearch")
	public boolean isPBSearch() {
		return request.getAction().equals("searchpb");
	}
	
	@ExposeMethodResult("isPhoneSearch")
	public boolean isPhoneSearch() {
		return request.getAction().equals("searchtel");
	}
	
	@ExposeMethodResult("isAddressSearch")
	public boolean isAddressSearch() {
		return request.getAction().equals("searchaddr");
	}
	
	@ExposeMethodResult("searchType")
	public SearchType getSearchType() {
		return getListingHeaderLabel() == null && getListingHeaderImage() == null && getListingHeaderTitle() == null ? SearchType.organic : SearchType.gc;
	}
	
	@ExposeMethodResult("isGCSearch")
	public boolean isGCSearch() {
		return SearchType.gc == getSearchType();
	}
	
	@ExposeMethodResult("isNumberNotFound")
	public boolean isNumberNotFound() {
		return STATUS_NUMERO_SCONOSCIUTO.equals(getStatus());
	}
	
	@ExposeMethodResult("isNumberPrivate")
	public boolean isNumberPrivate() {
		return STATUS_NUMERO_PRIVATO.equals(getStatus());
	}
	
	@Override
	public boolean isError() {
		// Groups as (!OK && super.isError()) || notFound || private. So "OK" is never an error
		// though it is not numeric, while "20" and "23" are errors though below 400.
		return !STATUS_OK.equals(getStatus()) && super.isError() || isNumberNotFound() || isNumberPrivate();
	}

	@Override
	public boolean isOk() {
		// For "20", super.isOk calls this class's isError, which is true, so the result is false.
		return STATUS_OK.equals(getStatus()) || super.isOk();
	}
	
	@ExposeMethodResult("isRandomGCSearch")
	public boolean isRandomGCSearch() {
		// Calls super.needsPaging because this class's needsPaging calls isRandomGCSearch, so
		// calling it here would recurse without end.
		return isGCSearch() && isAdministrativeSearch() && super.needsPaging() && !request.hasParam("sortby");
	}
	
	@ExposeMethodResult("needsModifiers")
	public boolean needsModifiers() {
		// A random gc search never gets modifiers, whatever its filters or sorting.
		return !isRandomGCSearch() && (needsFiltersOrTypes() || needsSorting());
	}
	
	@ExposeMethodResult("needsFiltersOrTypes")
	public boolean needsFiltersOrTypes() {
		return needsFilters() || needsTypes();
	}
	
	@ExposeMethodResult("needsFilters")
	public boolean needsFilters() {
		return getFilters() != null;
	}
	
	@ExposeMethodResult("needsTypes")
	public boolean needsTypes() {
		// Types need both counts present and apply only to organic searches.
		return getPeopleNumber() != null && getBusinessNumber() != null && !isGCSearch();
	}
	
	@ExposeMethodResult("needsSorting")
	public boolean needsSorting() {
		return hasResults() && !hasOneResult() && !isBranchesSearch();
	}
	
	@Override
	public boolean needsPaging() {
		// A random gc search never pages, even with more results than fit on one page.
		return !isRandomGCSearch() && super.needsPaging();
	}

	public static PBListingResponse fromString(String input) {
		return (PBListingResponse) fromString(input, PBListingResponse.class);
	}
	
    @Deprecated
    public static PBListingResponse fromXml(String input) {
    	return (PBListingResponse) fromXml(input, PBListingResponse.class);
    }
    
    @Deprecated
	public static PBListingResponse fromJson(String input) {
		return (PBListingResponse) fromJson(input, PBListingResponse.class);
	}
    
	@Deprecated
	public static PBListingResponse fromJsonp(String input) {
		return (PBListingResponse) fromJsonp(input, PBListingResponse.class);
	}

}
