/*
 * Converts between dd/MM/yyyy text in a TextView and a Date, using one formatter per mapper
 * instance.
 */
package it.evrelio.core.model.bind;

import android.widget.TextView;

import it.evrelio.mobile.core.model.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateMapper implements Mapper<Date, TextView, Request> {
	public static final String DATE_FORMAT = "dd/MM/yyyy";

	private DateFormat format = new SimpleDateFormat(DATE_FORMAT);

	@Override
	public Date map(TextView view) {

		// Any parse failure, including empty text, yields null instead of an exception.
		try {
			return format.parse(view.getText().toString());
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public void fill(Date entity, Request request, RequestField field) {
		request.setParam(field.name(), format.format(entity));
	}
}
