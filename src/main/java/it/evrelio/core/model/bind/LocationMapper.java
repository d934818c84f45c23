/*
 * Reads the Position held by an ACPositionTextView and writes its city and province into the
 * request.
 */
package it.evrelio.core.model.bind;

import it.evrelio.core.model.Position;
import it.evrelio.core.view.ACPositionTextView;
import it.evrelio.mobile.core.model.Request;

public class LocationMapper implements Mapper<Position, ACPositionTextView, Request> {
		
	@Override
	public Position map(ACPositionTextView view) {
		return view.getPosition();
	}

	@Override
	public void fill(Position entity, Request request, RequestField field) {
		// Keys take the append suffix when it is set: append "_2" gives auth_property_city_2 and
		// auth_property_province_2; field.name() is not used.
		String cityKey = field.append().isEmpty() ? "auth_property_city" : String.format("%s%s", "auth_property_city", field.append()); 
		String provKey = field.append().isEmpty() ? "auth_property_province" : String.format("%s%s", "auth_property_province", field.append());
		String cityCodeKey = field.append().isEmpty() ? null : String.format("%s%s", "auth_property_cityCode", field.append());
		String provCodeKey = field.append().isEmpty() ? null : String.format("%s%s", "auth_property_provinceCode", field.append());
		
		request.setParam(cityKey, entity.getCity());
		request.setParam(provKey, entity.getProv());
	}
}
