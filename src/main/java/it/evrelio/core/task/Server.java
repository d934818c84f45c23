/*
 * Specialises GenericServer to plain string responses and passes each constructor variant straight
 * through to it.
 */
package it.evrelio.core.task;

import android.content.Context;

public class Server extends GenericServer<String> {

	public Server(Context context, String service) {
		super(context, service);
	}

	public Server(String service) {
		super(service, String.class);
	}

	public Server(Context context, String service, boolean blocking) {
		super(context, service, blocking);
	}

	public Server(Context context, String service, boolean blocking, boolean progressDialog) {
		super(context, service, blocking, progressDialog);
	}

	public Server(String service, boolean blocking) {
		super(service, blocking);
	}
	
	/**
	 * Returns the raw response body unchanged, so callers parse it themselves.
	 */
	@Override
	public String parseResponse(String dataString) {			
		return dataString;
	}
}
