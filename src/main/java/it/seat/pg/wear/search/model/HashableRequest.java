/*
 * Copies a Request's action and parameters into a map so that requests can act as hash keys.
 * Equality and hash code come from the action string and the parameter contents, not from the
 * Request object. It converts in both directions: from a Request through its Parameters, and back
 * through toRequest.
 */
package it.seat.pg.wear.search.model;

import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;

import java.util.HashMap;
import java.util.Map;

public class HashableRequest {
	private String action;
	private Map<String, String> query;

	public HashableRequest(String action)
	{
		this.action = action;
		this.query = new HashMap<>();
	}

	public HashableRequest(Request request)
	{
		action = request.getAction();
		query = queryMapFromParams(request.getParams());
	}

	public void setParam(String what, String whatText)
	{
		query.put(what, whatText);
	}

	public Request toRequest()
	{
		// An empty map yields a Request built from the action alone, with no Parameters object.
		return query.size() > 0 ? new Request(this.action, new Parameters(this.query)) : new Request(this.action);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		} else if (!(o instanceof HashableRequest)) {
			return false;
		} else {
			HashableRequest that = (HashableRequest)o;
			// The action is dereferenced without a null check, so both equals and hashCode expect
			// it to be non-null.
			if(!this.action.equals(that.action)) {
				return false;
			} else {
				return this.query != null? this.query.equals(that.query):that.query == null;
			}
		}
	}

	@Override
	public int hashCode()
	{
		int result = this.action.hashCode();
		result = 31 * result + (this.query != null?this.query.hashCode():0);
		return result;
	}

	private static Map<String, String> queryMapFromParams(Parameters params)
	{
		Map<String, String> map = new HashMap<>();
		// Null params give an empty map, so such a request equals one built from the same action
		// with no params.
		if (params != null) {
			for (String key : params.getAllKeys()) {
				map.put(key, params.get(key));
			}
		}

		return map;
	}
}
