/*
 * Chooses the HTTP transport for each request before parsing. On Wi-Fi the OkHTTP factory reaches
 * the network directly; otherwise BridgedHttpConnectionFactory relays the request through the
 * paired device. The choice is written to the global "http.factory" Config key, so it also affects
 * anything that reads that key later, and then the inherited doInBackground runs.
 */
package it.seat.pg.wear.connectivity;

import it.seat.pg.wear.utils.WearUtils;
import it.evrelio.core.CoreApplication;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.OkHTTPConnectionFactory;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

public class BridgedParseMwrapper extends BackgroundParseMwrapper<Response> {
    public BridgedParseMwrapper(Class<? extends Response> responseClass) {
        super(responseClass);
    }

    @Override
    protected Response doInBackground(Request... rqs) {
        if (WearUtils.isWifiConnected(CoreApplication.getContext())) {
            Config.getInstance().set("http.factory", OkHTTPConnectionFactory.class.getCanonicalName());

        } else {
            Config.getInstance().set("http.factory", BridgedHttpConnectionFactory.class.getCanonicalName());
        }

        return super.doInBackground(rqs);
    }
}
