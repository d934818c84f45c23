/*
 * Holds the decoded answer of the API and turns raw text into it. fromString reads the first
 * character of the trimmed text and passes it to the XML, JSON or JSONP reader. The JSONP reader
 * strips the callback and hands the inner text to the JSON reader. The JSON reader uses a Gson
 * from gson() with Date adapters and GsonFire's exposed method results. Object-typed fields stay
 * null when their element or key is absent. toJson writes through the same Gson setup.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.DateDeserializer;
import it.evrelio.mobile.core.model.convert.DateSerializer;
import it.evrelio.mobile.core.model.convert.RequestConverter;
import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

import com.google.gson.Gson;

import io.gsonfire.GsonFireBuilder;

/**
 * The answer of the main API: a status, the request it answers, and the payload of the action.
 * JSON keys are the field names; XML elements are their hyphenated forms.
 */
@Root(name = "response", strict = false)
public class Response implements Serializable {

	private static final long serialVersionUID = -3311571474512478893L;

	@Element(required = false)
	private String status;
	@Element(required = false)
	private String message;
	@Element(required = false)
	private String action;
	/**
	 * Read and written through RequestConverter rather than Simple's default mapping. It is
	 * protected, so subclasses passed as the type to fromString can reach it.
	 */
	@Element(required = false)
	@Convert(RequestConverter.class)
	protected Request request;
	@ElementList(required = false)
	private ArrayList<FullResult> results;
	@Element(required = false)
	private FullResult detail;
	/**
	 * The paging counters are Integer, so an absent element gives null. Their setters take int and
	 * box it.
	 */
	@Element(required = false)
	private Integer resultsNumber;
	@Element(required = false)
	private Integer resultsInPage;
	@Element(required = false)
	private Integer currentPage;
	@Element(required = false)
	private Integer zoomLevel;
	@Element(required = false)
	private Range range;
	/**
	 * Primitive booleans: a missing element leaves them false, so absence can't be told from
	 * false. The Boolean flags below can be null instead.
	 */
	@Element(required = false)
	private boolean outsideBoundaries;
	@Element(required = false)
	private boolean addressRecognized;
	/**
	 * Uses the same enum that Sort uses for its id, so the element text must match one of its
	 * constant names.
	 */
	@Element(required = false)
	private Sort.Id sortby;
	@ElementList(required = false)
	private ArrayList<Sort> sorts;
	/**
	 * Each entry is written as a <category> element inside the categories wrapper.
	 */
	@ElementList(required = false, entry = "category")
	private ArrayList<String> categories;
	@Element(required = false)
	private Boolean isEnlarged;
	@Element(required = false)
	private Boolean isLastPage;
	@Element(required = false)
	private Boolean isAddressSearch;
	@ElementList(required = false)
	private ArrayList<Filter> filters;
	@Element(required = false)
	private Integer peopleNumber;
	@Element(required = false)
	private Integer businessNumber;
	@Element(required = false)
	private String listingHeaderLabel;
	@Element(required = false)
	private String listingHeaderImage;
	@Element(required = false)
	private String listingHeaderTitle;
	@Element(required = false)
	private String pgmob;
	@ElementList(required = false)
	private ArrayList<User> users;
	@ElementList(required = false)
	private ArrayList<Option> options;
	@ElementList(required = false)
	private ArrayList<Estimate> estimates;
	@ElementList(required = false)
	private ArrayList<Forecast> forecasts;
	@ElementList(required = false)
	private ArrayList<EventResult> events;
	@ElementList(required = false)
	private ArrayList<Place> places;
	@Element(required = false)
	private BannerParam neoDataParam;
	@Element(required = false)
	private String home;
	@Element(required = false)
	private String experience;
	@Element(required = false)
	private String services;
	@Element(required = false)
	private String what;
	@Element(required = false)
	private String where;
	@Element(required = false)
	private Float longitude;
	@Element(required = false)
	private Float latitude;

	public Response() {
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public String getAction() {
		return action;
	}

	/**
	 * A status of "200" or "OK" is a success.
	 */
	public boolean isOk() {
		// Case matters only for "OK", so "ok" and "Ok" also pass, while "200 " with a trailing
		// space does not. A null status gives false because equals is called on the literals.
		return "200".equals(status) || "OK".equalsIgnoreCase(status);
	}

	public String getWhat() {
		return what;
	}

	public String getWhere() {
		return where;
	}

	public Float getLongitude() {
		return longitude;
	}

	public Float getLatitude() {
		return latitude;
	}

	public Integer getResultsNumber() {
		return resultsNumber;
	}

	public void setResultsNumber(int resultsNumber) {
		this.resultsNumber = resultsNumber;
	}

	public void setResultsInPage(int resultsInPage) {
		this.resultsInPage = resultsInPage;
	}

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public Integer getZoomLevel() {
		return zoomLevel;
	}

	public Range getRange() {
		return range;
	}

	public boolean isOutsideBoundaries() {
		return outsideBoundaries;
	}

	public boolean isAddressRecognized() {
		return addressRecognized;
	}

	public Sort.Id getSortby() {
		return sortby;
	}

	public ArrayList<Sort> getSorts() {
		return sorts;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	public Boolean getIsEnlarged() {
		return isEnlarged;
	}

	public Boolean getIsLastPage() {
		return isLastPage;
	}

	public Boolean getIsAddressSearch() {
		return isAddressSearch;
	}

	/**
	 * True only when Utils.isNotEmpty accepts the list, so callers can test it before calling
	 * getFilters.
	 */
	public boolean hasFilters() {
		return Utils.isNotEmpty(filters);
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public Integer getPeopleNumber() {
		return peopleNumber;
	}

	public Integer getBusinessNumber() {
		return businessNumber;
	}

	public String getListingHeaderLabel() {
		return listingHeaderLabel;
	}

	public String getListingHeaderImage() {
		return listingHeaderImage;
	}

	public String getListingHeaderTitle() {
		return listingHeaderTitle;
	}

	public ArrayList<FullResult> getResults() {
		return results;
	}

	public void setResults(ArrayList<FullResult> results) {
		this.results = results;
	}

	public FullResult getDetail() {
		return detail;
	}

	public void setDetail(FullResult detail) {
		this.detail = detail;
	}

	public String getPgmob() {
		return pgmob;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}

	public ArrayList<Estimate> getEstimates() {
		return estimates;
	}

	public ArrayList<Forecast> getForecasts() {
		return forecasts;
	}

	public ArrayList<EventResult> getEvents() {
		return events;
	}

	public ArrayList<Place> getPlaces() {
		return places;
	}

	public BannerParam getNeoDataParam() {
		return neoDataParam;
	}

	public String getHome() {
		return home;
	}

	public String getExperience() {
		return experience;
	}

	public String getServices() {
		return services;
	}

	/**
	 * Uses a new Gson from gson(), the same setup that fromJson reads with.
	 */
	public String toJson() {
		return gson().toJson(this);
	}

	/**
	 * Reads into the base Response type.
	 */
	public static Response fromString(String input) {
		return fromString(input, Response.class);
	}

	/**
	 * Reads XML when the text starts with '<', JSON when it starts with '{', JSONP otherwise.
	 */
	public static Response fromString(String input, Class<? extends Response> type) {
		// Input that Utils.isEmpty reports as empty returns null before any parsing.
		if (Utils.isEmpty(input))
			return null;
		// Surrounding whitespace is dropped, so a body that starts with a newline still dispatches
		// on its first real character. Each reader receives the trimmed text.
		String text = input.trim();
		if (text.startsWith("<"))
			return fromXml(text, type);
		if (text.startsWith("{"))
			return fromJson(text, type);
		// Anything else, such as "cb({...})", is treated as JSONP, and text with no parentheses
		// then yields null.
		return fromJsonp(text, type);
	}

	@Deprecated
	public static Response fromXml(String input, Class<? extends Response> type) {
		// Parsing is handed to RecentSearches.fromXml. The result is cast, so an object of another
		// class would throw ClassCastException here.
		return (Response) RecentSearches.fromXml(input, type);
	}

	@Deprecated
	public static Response fromJson(String input, Class<? extends Response> type) {
		try {
			// Gson fills an instance of the class passed in, so a subclass type keeps its extra
			// fields.
			return gson().fromJson(input, type);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Unwraps "callback({...})" and reads the JSON inside.
	 */
	@Deprecated
	public static Response fromJsonp(String input, Class<? extends Response> type) {
		// The first '(' and the last ')' bound the payload, so parentheses inside the JSON are
		// kept. In "cb({\"a\":\"(x)\"})", start is 2 and end is the final character, leaving
		// {\"a\":\"(x)\"}.
		int start = input.indexOf('(');
		int end = input.lastIndexOf(')');
		// A missing '(' gives -1, and a missing or earlier ')' gives an end below start. Both
		// cases return null instead of letting substring throw.
		return start < 0 || end < start ? null : fromJson(input.substring(start + 1, end), type);
	}

	private static Gson gson() {
		// Each call builds a new Gson. enableExposeMethodResult lets GsonFire add annotated method
		// results to the JSON, and a serializer and a deserializer are registered one after the
		// other for java.util.Date.
		return new GsonFireBuilder().enableExposeMethodResult().createGsonBuilder()
				.registerTypeAdapter(java.util.Date.class, new DateSerializer())
				.registerTypeAdapter(java.util.Date.class, new DateDeserializer())
				.create();
	}

	/**
	 * Holds an optional km value and a next string, each null when its element is absent.
	 */
	public static class Range implements Serializable {
		private static final long serialVersionUID = 6061727425381788432L;
		@Element(required = false)
		private Float km;
		@Element(required = false)
		private String next;

		public Float getKm() {
			return km;
		}

		public String getNext() {
			return next;
		}
	}
}
