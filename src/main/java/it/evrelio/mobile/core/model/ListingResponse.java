/*
 * Extends the base response with paging and with derived flags about the search. The flags come
 * from the status, the result counts and the parameters of the originating request. When the
 * response leaves what, where or the coordinates unset, the getters fall back to request
 * parameters. Flags build on one another: where, administrative and GPS searches, then their
 * "only" variants. Methods tagged with gson-fire's ExposeMethodResult have their results written
 * into the JSON output under the given names. The request field must be set, as the Request
 * constructor does, before any method that reads it is called.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.service.Utils;

import org.simpleframework.xml.Root;

@Root(name="response")
public class ListingResponse extends Response {

	private static final long serialVersionUID = 2144245002078945450L;
	
	/**
	 * Default page size, kept unless the request's pagesize parameter parses.
	 */
	public static final int PAGESIZE = 25;
	
	private int pagesize;
	
	public ListingResponse() {
		super();
		setPagesize(PAGESIZE);
		setResultsInPage(0);
		setResultsNumber(0);
		setCurrentPage(1);
	}
	
	/**
	 * A pagesize parameter that does not parse is ignored and the default page size is kept.
	 */
	public ListingResponse(Request request) {
		// Runs the default constructor first, so the state starts at page 1, no results and page
		// size 25.
		this();
		setRequest(request);
		String pagesize = request.getParam("pagesize");
		if(Utils.isNotEmpty(pagesize)) {
			Integer size = Utils.parseInt(pagesize);
			if(size != null) {
				setPagesize(size);
			}
		}
	}

	@Override
	public String getWhat() {
		// The response's own value wins; the request parameter is used only when it is null, and
		// the coordinate getters below follow the same pattern.
		String what = super.getWhat();
		if(what == null) {
			what = request.getParam("what", null);
		}
		return what;
	}

	@Override
	public String getWhere() {
		String where = super.getWhere();
		if(where == null) {
			where = request.getParam("where", null);
		}
		return where;
	}

	@Override
	public Float getLongitude() {
		Float longitude = super.getLongitude();
		if(longitude == null) {
			longitude = Utils.parseFloat(request.getParam("lon"));
		}
		return longitude;
	}

	@Override
	public Float getLatitude() {
		Float latitude = super.getLatitude();
		if(latitude == null) {
			latitude = Utils.parseFloat(request.getParam("lat"));
		}
		return latitude;
	}

	@ExposeMethodResult("isFromSEO")
	public boolean isFromSEO() {
		// False if the request has no fromapp parameter.
		return request.getParam("fromapp").equals("seo");
	}
	
	@ExposeMethodResult("isBranchesSearch")
	public boolean isBranchesSearch() {
		return Utils.isNotEmpty(request.getParam("id"));
	}
	
	@ExposeMethodResult("isLocationAmbiguity")
	public boolean isLocationAmbiguity() {
		return "301".equals(getStatus());
	}
	
	@ExposeMethodResult("isAddressAmbiguity")
	public boolean isAddressAmbiguity() {
		return "302".equals(getStatus());
	}
	
	@ExposeMethodResult("isError")
	public boolean isError() {
		// A missing or non-numeric status counts as an error, as does any code of 400 or more.
		// "302" is not an error; "404" and "abc" are.
		Integer status = Utils.parseInt(getStatus());
		return status == null || status >= Utils.parseInt("400");
	}

	@ExposeMethodResult("isOk")
	@Override
	public boolean isOk() {
		// With status "200" all three checks are false, so the response is ok.
		return !isLocationAmbiguity() && !isAddressAmbiguity() && !isError();
	}
	
	@ExposeMethodResult("isWhereSearch")
	public boolean isWhereSearch() {
		String where = getWhere();
		// The where value "posizione attuale" counts as no where search.
		return where != null && !where.equals("posizione attuale");
	}
	
	@ExposeMethodResult("isNationalSearch")
	public boolean isNationalSearch() {
		String where = getWhere();
		return where != null && where.equals("Italia");
	}
	
	@ExposeMethodResult("isAdministrativeSearch")
	public boolean isAdministrativeSearch() {
		return isWhereSearch() && !isAddressRecognized() && !isNationalSearch();
	}
	
	@ExposeMethodResult("isGeographicSearch")
	public boolean isGeographicSearch() {
		return isWhereSearch() && isAddressRecognized() && !isNationalSearch();
	}
	
	@ExposeMethodResult("isGPSSearch")
	public boolean isGPSSearch() {
		return Utils.isNotEmpty(request.getParam("lon")) && Utils.isNotEmpty(request.getParam("lat"));
	}
	
	@ExposeMethodResult("isNationalOnlySearch")
	public boolean isNationalOnlySearch() {
		return isNationalSearch() && !isGPSSearch();
	}
	
	@ExposeMethodResult("isAdministrativeOnlySearch")
	public boolean isAdministrativeOnlySearch() {
		return isAdministrativeSearch() && (!isGPSSearch() || isOutsideBoundaries());
	}
	
	@ExposeMethodResult("isGPSOnlySearch")
	public boolean isGPSOnlySearch() {
		return isGPSSearch() && !isWhereSearch();
	}
	
	@ExposeMethodResult("showDistances")
	public boolean showDistances() {
		// For a relevance-sorted, administrative-only search this reduces to
		// !isOutsideBoundaries(). Any other sort or search type shows distances.
		return Sort.Id.relevance != getSortby() || !isAdministrativeOnlySearch() || (isAdministrativeSearch() && !isOutsideBoundaries());
	}
	
	@ExposeMethodResult("hasResults")
	public boolean hasResults() {
		return getResultsNumber() > 0;
	}
	
	@ExposeMethodResult("hasOneResult")
	public boolean hasOneResult() {
		return hasResults() && getResultsNumber() == 1;
	}
	
	@ExposeMethodResult("hasOnePageResults")
	public boolean hasOnePageResults() {
		int resultsNumber = getResultsNumber();
		// True for 2 up to the page size, so 2 to 25 with the default.
		return hasResults() && resultsNumber > 1 && resultsNumber <= getPagesize();
	}
	
	@ExposeMethodResult("hasMoreResults")
	public boolean hasMoreResults() {
		return hasResults() && getZoomLevel() != null && getCurrentPage() == getLastPage();
	}
	
	@ExposeMethodResult("needsPaging")
	public boolean needsPaging() {
		// Example: 26 results at page size 25 need paging; exactly 25 do not.
		return hasResults() && getResultsNumber() > getPagesize();
	}
	
	@ExposeMethodResult("hasPriority")
	public boolean hasPriority() {
		// Only the first result's priority flag is checked.
		return hasResults() && Utils.isNotEmpty(getResults()) && getResults().get(0).isPriority();
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
	
	@ExposeMethodResult("firstPage")
	public int getFirstPage() {
		return 1;
	}
	
	@ExposeMethodResult("previousPage")
	public Integer getPreviousPage() {
		Integer prevPage;
		Integer currentPage = getCurrentPage();
		if(currentPage == null) {
			prevPage = null;
		} else {
			int firstPage = getFirstPage();
			// Clamped to the first page, so page 1 gives 1 again; a null current page gives null.
			prevPage = currentPage - 1 < firstPage ? firstPage : currentPage - 1;
		}
		return prevPage;
	}
	
	@ExposeMethodResult("pagestart")
	@Deprecated
	public int getPagestart() {
		Integer currentPage = getCurrentPage();
		// Offset of the first result on the current page: page 3 at size 25 gives 50.
		return currentPage == null ? 0 : (currentPage - 1) * pagesize;
	}
	
	@ExposeMethodResult("nextPage")
	public Integer getNextPage() {
		Integer nextPage;
		Integer currentPage = getCurrentPage();
		if(currentPage == null) {
			nextPage = null;
		} else {
			int lastPage = getLastPage();
			// Clamped to the last page. With no results the last page is 0, so current page 1
			// gives 0.
			nextPage = currentPage + 1 > lastPage ? lastPage : currentPage + 1;
		}
		return nextPage;
	}
	
	@ExposeMethodResult("lastPage")
	public int getLastPage() {
		Integer resultsNumber = getResultsNumber();
		// Rounds up: 51 results at 25 per page give 2.04, so 3 pages, and 0 or null results give
		// 0. A page size of 0 makes the float division infinite or NaN, which the cast turns into
		// Integer.MAX_VALUE or 0.
		return (int) Math.ceil(1f * (resultsNumber != null ? resultsNumber : 0) / pagesize);
	}
	
	public static ListingResponse fromString(String input) {
		// Delegates to the base parser with this class and casts the result; the deprecated
		// variants below do the same for each format.
		return (ListingResponse) fromString(input, ListingResponse.class);
	}
    
    @Deprecated
    public static ListingResponse fromXml(String input) {
    	return (ListingResponse) fromXml(input, ListingResponse.class);
    }
    
    @Deprecated
	public static ListingResponse fromJson(String input) {
		return (ListingResponse) fromJson(input, ListingResponse.class);
	}
    
	@Deprecated
	public static ListingResponse fromJsonp(String input) {
		return (ListingResponse) fromJsonp(input, ListingResponse.class);
	}
	
}
