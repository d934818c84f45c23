/*
 * Server client whose service key comes from the configured mobile environment. It fills in
 * missing location and language parameters before each request is sent. process routes every
 * request through normalizeRequest, which changes the given Request and returns that same object.
 */
package it.evrelio.core.task;

import android.content.Context;
import android.os.AsyncTask;

import it.evrelio.core.service.Config;
import it.evrelio.core.service.MyLocation;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.Locale;

public class Mwrapper extends Server {

	public Mwrapper(Context context) {
		super(context, getService());
	}

	public Mwrapper(boolean block, Context context) {
		super(context, getService(), block);
	}

	public Mwrapper() {
		super(getService());
	}

	public static String getService() {
		return "http.mwrapper." + Config.getInstance().get("it.evrelio.mobileenvironment");
	}
	public static String getPostService() {
		return "http.mwrapperpost." + Config.getInstance().get("it.evrelio.mobileenvironment");
	}

	@Override
	public AsyncTask<Request, Void, String> process(Request request) {
		return super.process(normalizeRequest(request));
	}

	protected Request normalizeRequest(Request request) {
		// If either coordinate is missing, both are overwritten from the MyLocation singleton,
		// with an empty string for an unknown value.
		if (Utils.isEmpty(request.getParam("lon")) || Utils.isEmpty(request.getParam("lat"))) {
			MyLocation gps = MyLocation.getInstance();
			Float lon = gps.getLongitude();
			Float lat = gps.getLatitude();
			request.setParam("lon", lon != null ? lon+"" : "");
			request.setParam("lat", lat != null ? lat+"" : "");
		}
		if (Utils.isEmpty(request.getParam("lang")))
			request.setParam("lang", Locale.getDefault().getLanguage().substring(0, 2));
		return request;
	}
}
