/*
 * Receives a GenericServer outcome: the parsed reply or a failure, each with its request.
 */
package it.evrelio.core.task;

import it.evrelio.mobile.core.model.Request;

public interface GenericTaskListener<T> {

    void onTaskCompleted(Request request, T response);
    void onTaskFailed(Request request);
}
