/*
 * A GenericServer whose replies are parsed into a Response subtype; the one-argument constructor
 * uses the service from Mwrapper.getService(), the others take the service, context and progress
 * flag explicitly.
 */
package it.evrelio.core.task;

import android.content.Context;

import it.evrelio.mobile.core.model.Response;

public class BackgroundParseMwrapper<T extends Response> extends GenericServer<T> {

    public BackgroundParseMwrapper	(Class<? extends T> responseType) {
        super(Mwrapper.getService(), responseType);
    }

    public BackgroundParseMwrapper	(String httpService, Class<? extends T> responseType){
        super(httpService, responseType);
    }

    public BackgroundParseMwrapper	(	Context context, String httpService, Class<? extends T> responseType, boolean showProgress){
        super(context, httpService, responseType, showProgress);
    }
}
