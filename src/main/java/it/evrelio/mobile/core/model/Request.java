/*
 * Describes one call to the backend as an action path plus query parameters, headers and an
 * optional list of parts, with the string constants supplying the action names callers pass in.
 * Requests are built through the constructors or the chained setters, which return this so calls
 * can be strung together, and merge or mergeAction extend them by appending path segments.
 * toString flattens a request to "action?query" through Parameters.toString. fromUrl reverses
 * that: it takes the text before the first "?" as the action and hands the text up to the next "?"
 * to Parameters.fromString. Every constructor creates params and headers, while parts stays null
 * until a part is added.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Request implements Serializable {
	private static final long serialVersionUID = -9166633162543457212L;

	/**
	 * Every constant here is only a string, and a request built with one carries that text
	 * unchanged as its action.
	 */
	public static final String	CONDIZIONI_UTILIZZO			= "condizioni-utilizzo";
	public static final String	INFORMATIVA_PRIVACY			= "informativa-privacy";
	public static final String	MOBILE_SUPPORTO				= "mobile-supporto";
	public static final String	DOCUMENTI_PROCEDURE			= "documenti-procedure";
	public static final String	NOTE_LEGALI					= "note-legali";
	public static final String	MARCHI_PROTETTI				= "marchi-protetti";
	public static final String	PREFISSI_TELEFONICI			= "prefissi-telefonici";
	public static final String	PREFISSI_INTERNAZIONALI		= "prefissi-internazionali";
	public static final String	NUMERI_UTILI				= "numeri-utili";
	public static final String	DOMANDE_FREQUENTI			= "domande-frequenti";

	public static final String	INDEX						= "index";
	public static final String	MEDIA						= "media";
	public static final String	UTILITIES					= "utilities";
	public static final String	CATEGORIE					= "categorie";
	public static final String	INFO						= "info";
	public static final String	VERSION						= "version";
	public static final String	CODICE_FISCALE				= "codice-fiscale";
	public static final String	SOCIAL_SECURITY_NUMBER		= "ssn";
	public static final String	EASTER_EGG					= "easteregg";
	public static final String	LSA_PARSE					= "searchcategories";
	public static final String	IDB							= "idb";
	public static final String	IDB_CATEGORIES				= "idb/getcategory";
	public static final String	FOTO						= "foto";
	public static final String	ANTEPRIMA					= "anteprima";
	public static final String	RECENSIONI					= "recensioni";
	public static final String	AFFINITA_DI_COPPIA			= "affinita";
	public static final String	SPECIALI					= "speciali";
	public static final String	PERCORSO					= "percorso";
	public static final String	SCRIVI						= "scrivi";
	public static final String	CONDIVIDI					= "condividi";
	public static final String	SEGNALA						= "segnala";
	public static final String	CERCA_PER_INDIRIZZO			= "cerca-da-indirizzo";
	public static final String	CERCA_PER_NUMERO			= "cerca-da-numero";
	public static final String	LISTING						= "listing";
	public static final String	MYPG						= "mypg";
	public static final String	MYPB						= "mypb";
	/**
	 * Built by concatenation, so MYPB_INSERT is "mypb/insert", and changing MYPB renames all seven
	 * of these sub-actions together.
	 */
	public static final String	MYPB_INSERT					= MYPB+"/insert";
	public static final String	MYPB_MODIFY					= MYPB+"/modify";
	public static final String	MYPB_NOTIFY					= MYPB+"/notify";
	public static final String	MYPB_PUBLISH				= MYPB+"/publish";
	public static final String	MYPB_SMS					= MYPB+"/sms";
	public static final String	MYPB_UNINSERT				= MYPB+"/uninsert";
	public static final String	MYPB_UNPUBLISH				= MYPB+"/unpublish";
	public static final String	PB_FAQ						= "pbfaq";
	public static final String	MAPPA						= "mappa";
	/**
	 * AFFINITA_DI_COPPIA and NOMIX_AFFINITA_COPPIA hold the same text "affinita", as do ONOMASTICO
	 * with NOMIX_ONOMASTICO and NUMERO_FORTUNATO with NOMIX_LUCKY_NUMBER, so comparing an action
	 * with one member of a pair also matches the other.
	 */
	public static final String	NOMIX_AFFINITA_COPPIA		= "affinita";
	public static final String	NOMIX_LUCKY_NUMBER			= "luckynumber";
	public static final String	NOMIX_ONOMASTICO			= "onomastico";
	public static final String	NOMIX_ORIGINE_COGNOME		= "cognomixfinder";
	public static final String	NOMIX_SIGNIFICATO_NOME		= "nomixfinder";
	public static final String	GLAMOO						= "glamoo";

	public static final String	ORIGINE_COGNOME				= "originecognome";
	public static final String	ONOMASTICO					= "onomastico";
	public static final String	SIGNIFICATO_NOME			= "significatonome";
	public static final String	NUMERO_FORTUNATO			= "luckynumber";
	public static final String	CONTA_COGNOME				= "contacognome";


	/**
	 * The indentation below carries no nesting into the values: SEARCH_DEALS_360 is the flat
	 * string "searchdeals360", not a path under "searchdeals".
	 */
	public static final String EXPO_EVENTS						= "expoevents";
		public static final String FEATURED_EXPO_CATEGORIES			= "featuredexpocategories";
		public static final String FEATURED_FILTERS 				= "featuredfilters";
		public static final String FEATURED_VIDEOS 					= "featuredvideos";
		/**
		 * ShinystatRequest.buildListingRequest compares actions with "searchdeals" and
		 * "searcharoundme" written as literals, so changing these two values alone would not
		 * change that check.
		 */
		public static final String SEARCH_DEALS					= "searchdeals";
			public static final String SEARCH_DEALS_360				= "searchdeals360";
			public static final String PRENOTA						= "prenota";
		public static final String GET_BACKGROUND_IMAGES			= "backgroundimages";
		public static final String SEARCHEVENT						= "searchevent";
		public static final String SEARCH_AROUND_ME				= "searcharoundme";
		public static final String SEARCHTOPSPAMMER					= "searchtopspammer";

	/**
	 * The SEARCH family joins with no separator, so SEARCHPG is "searchpg" and SEARCH_BY_ZIP is
	 * "searchbyzip", unlike the slash-joined MYPB, SEO and ESTIMATE families.
	 */
	public static final String	SEARCH						= "search";
	public static final String	SEARCHPG					= SEARCH+"pg";
	public static final String	SEARCHPB					= SEARCH+"pb";
	public static final String	SEARCHPPG					= SEARCH+"ppg";
	public static final String	SEARCHGC					= SEARCH+"gc";
	public static final String	SEARCHGOOGLE				= SEARCH+"google";
	public static final String	SEARCH_TOPRATED				= SEARCH+"toprated";
	public static final String	SEARCH_BY_ZIP				= SEARCH+"byzip";
	public static final String	SEARCH_BY_PREFIX			= SEARCH+"byprefix";
	public static final String	SEARCH_BY_INTERNATIONAL_PREFIX
															= SEARCH+"byintprefix";
	public static final String	SEARCH_ZTL					= SEARCH+"ztl";
	public static final String	SEARCH_BY_ADDRESS			= SEARCH+"addr";
	public static final String	SEARCH_BY_PHONE_NUMBER		= SEARCH+"tel";
	public static final String	SEARCH_COUNTRIES			= SEARCH+"countries";
	public static final String	SEARCH_PREFIX_BY_LOCALITY 	= SEARCH+"prefixbylocality";
	public static final String	SEARCH_ZIP_BY_LOCALITY		= SEARCH+"zipbylocality";
	public static final String	SEARCH_DOCUMENTS			= SEARCH+"documents";
	public static final String	SEARCH_DATES				= SEARCH+"dates";
	public static final String	SEARCH_USERS				= SEARCH+"users";
	public static final String	SEARCH_INTERNATIONAL_PREFIX_BY_LOCALITY
															= SEARCH+"intprefixbylocality";
	public static final String	SEARCH_USEFUL_NUMBERS		= SEARCH+"usefulnumbers";
	public static final String	SEARCH_FREE_PHONE			= SEARCH+"freephone";
	public static final String	SEARCH_FREE_WIFI			= SEARCH+"freewifi";
	public static final String	SEARCH_MOVIES				= SEARCH+"movies";
	public static final String	SEARCH_CINEMAS				= SEARCH+"cinemas";
	public static final String	SEARCH_TAXI					= SEARCH+"taxi";
	public static final String	SEARCH_CARSHARING			= SEARCH+"carsharing";
	public static final String	SEARCH_BIKESHARING			= SEARCH+"bikesharing";
	public static final String	SEARCH_PARKS				= SEARCH+"parks";
	public static final String	SEARCH_METRO_STATIONS		= SEARCH+"metrostations";






	/**
	 * SEO sub-actions are slash paths: SEO_CATEGORY_LOCALITY is "seo/category/city", which also
	 * starts with the text of SEO_CATEGORY.
	 */
	public static final String	SEO							= "seo";
	public static final String	SEO_CATEGORY				= SEO 	+"/category";
	public static final String	SEO_CATEGORY_LOCALITY		= SEO 	+"/category/city";
	public static final String	SEO_CATEGORY_ARTICLE		= SEO	+"/category/article";
	public static final String	SEO_PROVINCE				= SEO	+"/province";





	public static final String		COMPLETA_PROFILO			= "completa-profilo";
	public static final String		COMPLETE_PROFILE			= "completeprofile";
	public static final String		RECOVER_PASSWORD			= "recoverpassword";
	public static final String		CHANGE_PASSWORD				= "changepassword";
	public static final String		REMOVE_PROFILE				= "removeprofile";
	/**
	 * Several account actions are written as full "mypg/..." literals rather than built from MYPG,
	 * so changing MYPG leaves them as they are.
	 */
	public static final String		SET_MYPGCOMMENT_TO_UTIL		= "mypg/thumbup";
	public static final String		ACCEDI						= "accedi";
	public static final String		REGISTRATI					= "registrati";
	public static final String		INVALIDATE_PROFILE			= "invalidateprofile";
	public static final String		GET_USER_SETTINGS			= "mypg/user/settings";
	public static final String		USER						= "mypg/user";
	public static final String		MODIFY_PROFILE				= "mypg/update-userinfo";
	public static final String		MODIFY_PROFILE_USERNAME		= "mypg/update-username";
	public static final String		MODIFY_PROFILE_REGISTRY		= "mypg/update-profile";
	public static final String		MODIFY_PROFILE_FAV_CITY		= "mypg/update-fav-city";

	public static final String		SET_CITY					= "mypg/user/location";
	public static final String		SAVE_USER_IMAGE				= "mypg/user/image/save";
	public static final String		GET_USERINFO				= "mypg/user/info";

	public static final String		LOGOUT						= "logout";
	public static final String		ERROR						= "error";


	public static final String		NOTIFY						= "notify";
	public static final String		PUBLISH						= "publish";
	public static final String		ESTIMATE					= "estimate";
	/**
	 * Each of the seven ESTIMATE sub-actions follows this pattern; ESTIMATE_CLOSE is
	 * "estimate/close".
	 */
	public static final String		ESTIMATE_CLOSE				= ESTIMATE+"/close";
	public static final String		ESTIMATE_FILE				= ESTIMATE+"/file";
	public static final String		ESTIMATE_LIST				= ESTIMATE+"/list";
	public static final String		ESTIMATE_OPTIONS			= ESTIMATE+"/options";
	public static final String		ESTIMATE_REPLIES			= ESTIMATE+"/replies";
	public static final String		ESTIMATE_REPLY				= ESTIMATE+"/reply";
	public static final String		ESTIMATE_REQUEST			= ESTIMATE+"/request";
	public static final String		GETFORECAST					= "forecast";

	public static final String		REVERSE_GEOCODE				= "reversegeocode";

	public static final String		GEOCODE						= "geocode";
	public static final String		GEO_AR						= "ar";
	/**
	 * These two values are mixed-case, and String.equals, which this file uses to compare actions,
	 * is case-sensitive.
	 */
	public static final String		GEO_GETCAPBYLOC				= "getCapByLoc";
	public static final String		GEO_GETCAPBYPREF			= "getCapByPref";
	public static final String		GEO_LBS						= "lbs";
	public static final String		GEO_REVERSE					= "reverse";



	public static final String		INSERT_FAVOURITE			= "mypg/favourites/add";
	public static final String		REMOVE_FAVOURITE			= "mypg/favourites/remove";
	public static final String		GET_COMMENTS				= "mypg/user/comments";
	public static final String		SEARCH_FAVOURITES			= "mypg/favourites/get";
	public static final String		FAVOURITES					= "mypg/favourites";

	public static final String		SEARCHES					= "mypg/searches";
	public static final String		INSERT_SEARCH				= "mypg/searches/add";
	public static final String		REMOVE_SEARCH				= "mypg/searches/remove";
	public static final String		GET_SEARCHES				= "mypg/searches/get";






	public static final String		DETAIL						= "detail";
	public static final String		DETAILPB					= "detailpb";
	public static final String		DETAILPG					= "detailpg";
	public static final String		DETAILPPG					= "detailppg";
		/**
		 * Like the other indented names, these are flat strings such as "detailcinema".
		 */
		public static final String		DETAILPG_CINEMA				= "detailcinema";
		public static final String		DETAIL_MOVIE				= "detailmovie";
	public static final String		DETAILGC					= "detailgc";
	public static final String		DETAILGOOGLE				= "detailgoogle";
	public static final String		DETAIL_MERCHANT				= "detailmerchant";
	public static final String		DETAIL_DEAL					= "detaildeal";



	public static final String		TIME						= "time";

	// generic response error code
	public static final String NOT_FOUND				= "404";
	/**
	 * Status codes are kept as strings, for example "500" rather than the int 500, so they must be
	 * compared with String.equals.
	 */
	public static final String INTERNAL_SERVER_ERROR	= "500";






	/**
	 * Path of the call; fromUrl stores it without a leading slash, and mergeAction appends further
	 * segments to it.
	 */
	private String action;
	/**
	 * Created by the constructor and replaced outright only by setParams or fromUrl.
	 */
	private Parameters params;
	private Parameters headers;
	/**
	 * Stays null until addPart, addParts or setParts runs; equals and clone treat null and an
	 * empty list differently.
	 */
	private ArrayList<Part> parts;

	/**
	 * Starts with an empty action, so a following mergeAction("x") yields "/x" rather than "x".
	 */
	public Request() {
		this("");
	}

	/**
	 * Every other constructor chains here, so params and headers start as new objects owned by
	 * this request.
	 */
	public Request(String action) {
		this.action = action;
		this.params = new Parameters();
		this.headers = new Parameters();
	}

	/**
	 * The given params are merged into the new set rather than adopted, so later setParam calls do
	 * not touch the caller's Parameters object.
	 */
	public Request(String action, Parameters params) {
		this(action);
		this.params.merge(params);
	}

	public Request(String action, Parameters params, Parameters headers) {
		this(action, params);
		this.headers.merge(headers);
	}

	/**
	 * parts must be non-null, because addParts hands it to ArrayList.addAll, which throws
	 * NullPointerException on null; the entries are copied into a new list.
	 */
	public Request(String action, Parameters params, Parameters headers, ArrayList<Part> parts) {
		this(action, params, headers);
		this.addParts(parts);
	}

	public String getAction() {
		return action;
	}

	public Request setAction(String action) {
		this.action = action;
		return this;
	}
	/**
	 * Adds action as a further path segment: "seo" merged with "category" becomes "seo/category".
	 * Input that Utils.isNotEmpty rejects leaves the action unchanged.
	 */
	public Request mergeAction(String action) {
		if(Utils.isNotEmpty(action))
			this.action += "/" + action;
		return this;
	}

	public Parameters getParams() {
		return params;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public String getParam(String name, String defaultValue) {
		return params.get(name, defaultValue);
	}

	/**
	 * Replaces the whole parameter object instead of merging, so earlier entries are dropped, such
	 * as the UUID set by ShinystatRequest's constructor. The object is then shared with the
	 * caller.
	 */
	public Request setParams(Parameters params) {
		this.params = params;
		return this;
	}

	public Request setParam(String name, String value) {
		this.params.set(name, value);
		return this;
	}

	public String removeParam(String name) {
		return this.params.remove(name);
	}

	public Request renameParam(String oldName, String newName) {
		this.params.rename(oldName, newName);
		return this;
	}

	public boolean hasParam(String name) {
		return params.has(name);
	}

	/**
	 * These search-type checks all delegate to params, so each answer reflects the parameters held
	 * at the time of the call.
	 */
	public boolean isWhereSearch() {
		return params.isWhereSearch();
	}

	public boolean isNationalSearch() {
		return params.isNationalSearch();
	}

	public boolean isGPSSearch() {
		return params.isGPSSearch();
	}

	public boolean isGPSOnlySearch() {
		return params.isGPSOnlySearch();
	}

	public boolean isBoundSearch() {
		return params.isBoundSearch();
	}

	public boolean isPolygonSearch() {
		return params.isPolygonSearch();
	}

	public boolean isEmptyWhereSearch() {
		return params.isEmptyWhereSearch();
	}

	public Parameters getHeaders() {
		return headers;
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public String getHeader(String name, String defaultValue) {
		return headers.get(name, defaultValue);
	}

	/**
	 * Like setParams, this swaps in the caller's object and discards any headers set before.
	 */
	public Request setHeaders(Parameters headers) {
		this.headers = headers;
		return this;
	}

	public Request setHeader(String name, String value) {
		this.headers.set(name, value);
		return this;
	}

	public String removeHeader(String name) {
		return this.headers.remove(name);
	}

	public Request renameHeader(String oldName, String newName) {
		this.headers.rename(oldName, newName);
		return this;
	}

	public boolean hasHeader(String name) {
		return headers.has(name);
	}

	/**
	 * Returns the live list, or null when no part was ever added.
	 */
	public ArrayList<Part> getParts() {
		return parts;
	}


	/**
	 * Stores the given list itself, so later addPart calls append to the caller's list.
	 */
	public void setParts(ArrayList<Part> parameter) {
		this.parts = parameter;
	}


	/**
	 * Creates the list on first use, which is why getParts can return null before this runs.
	 */
	public Request addPart(Part part) {
		if(this.parts == null)
			this.parts = new ArrayList<Part>();
		this.parts.add(part);
		return this;
	}

	public Request addParts(ArrayList<Part> parts) {
		if(this.parts == null)
			this.parts = new ArrayList<Part>();
		this.parts.addAll(parts);
		return this;
	}

	@Override
	public boolean equals(Object other) {
		boolean equal = false;
		if(other instanceof Request) {
			Request otherReq = (Request) other;
			equal = this.action.equals(otherReq.action);
			equal = equal && this.params.equals(otherReq.params);
			equal = equal && this.headers.equals(otherReq.headers);
			equal = equal && ((this.parts == null && otherReq.parts == null) ||
					(this.parts != null && this.parts.equals(otherReq.parts)));
		}
		return equal;
	}

	@Override
	public Request clone() {
		Request request = new Request(this.action);
		request.params.merge(this.params);
		request.headers.merge(this.headers);
		if(this.parts != null)
			request.addParts(this.parts);
		return request;
	}

	/**
	 * Folds other into this request in place: other's action becomes a new path segment through
	 * mergeAction, then its params, headers and parts are added. Example: "seo" merged with a
	 * request for "province" gives the action "seo/province".
	 */
	public Request merge(Request other) {
		this.mergeAction(other.action);
		this.params.merge(other.params);
		this.headers.merge(other.headers);
		if(other.parts != null)
			this.addParts(other.parts);
		return this;
	}

	@Override
	public String toString() {
		return this.toString(true);
	}

	public String toString(boolean encode) {
		return this.toString(encode, "&");
	}

	public String toString(boolean encode, String sep) {
		// Adds "?" only when there are parameters, so action "search" with no params prints as
		// just "search"; encode and sep go straight to Parameters.toString.
		return this.action + (params.isEmpty() ? "" : "?") + params.toString(encode, sep);
	}

	/**
	 * Defaults to decoding the query and splitting it on "&".
	 */
	public static Request fromUrl(String url) {
		return fromUrl(url, true);
	}

	public static Request fromUrl(String url, boolean decode) {
		return Request.fromUrl(url, decode, "&");
	}

	public static Request fromUrl(String url, boolean decode, String sep) {
		Request request = new Request();
		// split takes a regex, hence the escaped "?". Only tokens[0] and tokens[1] are used, so
		// text after a second "?" is dropped. A trailing "?" yields no second token, because split
		// discards trailing empty strings.
		String[] tokens = url.split("\\?");

		String action = tokens[0];
		// Removes a single leading slash, so "/searchpg" and "searchpg" give the same action,
		// while "//x" keeps one slash.
		if(action.startsWith("/"))
			action = action.substring(1);
		request.setAction(action);
		// Without a query the empty Parameters from the constructor stays; with one, the parsed
		// set replaces it.
		if(tokens.length > 1)
			request.setParams(Parameters.fromString(tokens[1], decode, sep));

		return request;
	}
}
