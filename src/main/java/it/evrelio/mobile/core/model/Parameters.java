/*
 * Parameter bag keyed by string and backed by a HashMap; Simple XML writes it as inline param
 * entries with a key attribute. Reads treat an empty value as missing and return a default, so
 * get, remove and has agree on what counts as absent. The same map round-trips through query
 * strings: toString joins URL-encoded pairs with a separator, and fromString splits, decodes and
 * sets them. The predicates read location keys (where, lat, lon, the four bounds, polygon,
 * address) to classify the kind of search.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.ElementMap;

public class Parameters implements Serializable {
	
	public static final String SEPARATOR = "&";
	public static final String ENCODING = "UTF-8";

	private static final long serialVersionUID = 9199012745236965536L;
	
	@ElementMap(inline = true, attribute = true, required = false, entry = "param", key = "key")
	private Map<String, String> params;
	
	public Parameters() {
		params = new HashMap<String, String>();
	}
	
	public Parameters(Map<String, String> paramsMap) {
		this();
		merge(paramsMap);
	}
	
	public String get(String name) {
		// Defaults to the empty string, so callers get "" rather than null for keys that are
		// missing or empty.
		return get(name, "");
	}
	
	public String get(String name, String defaultValue) {
		String value = params.get(name);
		// A key that is present but empty falls back to the default in the same way as an absent
		// one.
		if (Utils.isEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}
	
	public String remove(String name) {
		return remove(name, "");
	}
	
	public String remove(String name, String defaultValue) {
		// The key is removed even when its value was empty; only the returned value falls back to
		// the default.
		String value = params.remove(name);
		if (Utils.isEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}
	
	public Parameters set(String name, String value) {
		params.put(name, value);
		return this;
	}
	
	public Parameters rename(String oldName, String newName) {
		// The value under oldName, or "" if it is missing, is stored under newName. After this
		// call newName always exists, even if oldName never did.
		this.set(newName, get(oldName));
		remove(oldName);
		return this;
	}
	
	public boolean has(String name) {
		return params.containsKey(name) && Utils.isNotEmpty(params.get(name));
	}
	
	public Parameters merge(Parameters params) {
		// Incoming values overwrite keys that already exist.
		this.params.putAll(params.params);
		return this;
	}
	
	public Parameters merge(Map<String, String> params) {
		this.params.putAll(params);
		return this;
	}
	
	public Parameters merge(String params) {
		Parameters parameters = fromString(params);
		return merge(parameters);
	}
	
	public Set<String> getAllKeys() {
		// Returns the map's live key set, so changes to it show up in this object.
		return params.keySet();
	}
	
	public boolean isEmpty() {
		return params.isEmpty();
	}
	
	public boolean isWhereSearch() {
		String where = get("where");
		// The literal "posizione attuale" counts as no where value.
		return Utils.isNotEmpty(where) && !where.equals("posizione attuale"); 
	}
	
	public boolean isNationalSearch() {
		// get returns "" when where is missing, so this comparison never meets a null.
		return get("where").equalsIgnoreCase("italia");
	}

	public boolean isGPSSearch() {
		return Utils.isNotEmpty(get("lon")) && Utils.isNotEmpty(get("lat"));
	}
	
	public boolean isGPSOnlySearch() {
		return isGPSSearch() && !isWhereSearch();
	}
	
	public boolean isBoundSearch() {
		return Utils.isNotEmpty(get("xmin")) && Utils.isNotEmpty(get("ymin")) && 
			   Utils.isNotEmpty(get("xmax")) && Utils.isNotEmpty(get("ymax"));
	}
	
	public boolean isPolygonSearch() {
		return Utils.isNotEmpty(get("polygon"));
	}
	
	public boolean isAddressSearch() {
		return Utils.isNotEmpty(get("address"));
	}
	
	public boolean isEmptyWhereSearch() {
		// True only when none of the six location kinds is present.
		return !isWhereSearch() && !isNationalSearch() && !isGPSSearch() && !isBoundSearch() && !isPolygonSearch() && !isAddressSearch();
	}
	public String getComputedWhat() {
		// Priority is descVcc, then typedwhat, then what. The result is null when all three are
		// empty.
		return get("descVcc", get("typedwhat", get("what", null)));
	}
	
	public String getComputedWhere() {
		String where = get("where");
		// typedwhere wins. Otherwise where is used, with "posizione attuale" mapped to null; a
		// missing where gives "".
		return get("typedwhere", where.equals("posizione attuale") ? null : where);
	}
	
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Parameters)) {
			return false;
		} else {
			Parameters target = (Parameters) object;
			return this.params.equals(target.params);
		}
	}
	
	public String toString() {
		return toString(true, SEPARATOR);
	}
	
	public String toString(boolean encode) {
		return toString(encode, SEPARATOR);
	}
	
	public String toString(boolean encode, String separator) {
		String queryString = "";
		// Pairs come out in HashMap iteration order, so their order is not fixed.
		for (String name : params.keySet()) {
			String value = get(name);
			if (encode) {
				try {
					// UTF-8 is always supported by Java, so the catch leaves the value raw only in
					// theory.
					value = URLEncoder.encode(value, ENCODING);
				} catch (UnsupportedEncodingException ex) {
					
				}
			}
			queryString += separator + name + "=" + value;
		}
		// Every pair is prefixed with the separator, and replaceFirst drops the first one: a=1 and
		// b=2 build "&a=1&b=2" and return "a=1&b=2". The separator is read as a regex.
		return queryString.replaceFirst(separator, "");
	}
	
	public static Parameters fromString(String params) {
		return fromString(params, true, SEPARATOR);
	}
	
	public static Parameters fromString(String params, boolean decode) {
		return fromString(params, decode, SEPARATOR);
	}
	
	public static Parameters fromString(String params, boolean decode, String separator) {
		Parameters parameters = new Parameters();
		// The separator is a regex here too; "&" has no special meaning in one.
		String[] paramsArray = params.split(separator);
		for (int i = 0; i < paramsArray.length; i++) {
			String[] paramArray = paramsArray[i].split("=");
			// Pieces without "=" are skipped. Split drops trailing empty strings, so "a=" is
			// skipped as well. For "x=a=b" only "a" is kept as the value.
			if (paramArray.length > 1) {
				String name = paramArray[0];
				String value = paramArray[1];
				if (decode) {
					try {
						value = URLDecoder.decode(value, ENCODING);
					} catch (UnsupportedEncodingException ex) {
						
					}
				}
				parameters.set(name, value);
			}
		}
		return parameters;
	}
	
}
