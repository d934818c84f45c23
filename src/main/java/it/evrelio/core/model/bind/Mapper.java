/*
 * Two-way contract: map reads a value from a view, and fill writes it into a request.
 */
package it.evrelio.core.model.bind;

import android.view.View;

import it.evrelio.mobile.core.model.Request;

public interface Mapper<T, TV extends View, R extends Request> {
	public T map(TV view);
	
	public void fill(T entity, R request, RequestField field);
}
