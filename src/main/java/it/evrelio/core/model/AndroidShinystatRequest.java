/*
 * ShinystatRequest that adds the signed-in user's id as the UIDSSO param and reports orientation
 * from Functions.isLandscape.
 */
package it.evrelio.core.model;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.service.Functions;
import it.evrelio.mobile.core.model.ShinystatRequest;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.service.Utils;

public class AndroidShinystatRequest extends ShinystatRequest {
	private static final long serialVersionUID = -2112363236475273868L;

	public AndroidShinystatRequest() {
		super();
		// Any exception, such as a NullPointerException when no user is stored, is swallowed, so
		// the request is simply sent without UIDSSO.
		try {
			User user = UserManager.getInstance().getUser();
			final String id = user.getId();
			if (Utils.isNotEmpty(id))
				setParam("UIDSSO", id);
		} catch (Exception e) {
		}
	}

	@Override
	public Orientation getOrientation() {
		return Functions.isLandscape() ? Orientation.LAND : Orientation.PORT;
	}
}
