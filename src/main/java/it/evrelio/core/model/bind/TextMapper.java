/*
 * Copies a TextView's text into the request under the field's name; Binder uses it by default for
 * any TextView, including subclasses.
 */
package it.evrelio.core.model.bind;

import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;

public class TextMapper implements Mapper<String, TextView, Request> {

	@Override
	public String map(TextView view) {
		return view.getText().toString();
	}

	@Override
	public void fill(String entity, Request request, RequestField field) {
		request.setParam(field.name(), entity);
	}
}
