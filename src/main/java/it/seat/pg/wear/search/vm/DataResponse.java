/*
 * Holds a keyed response value and an integer status for observers; each setter only marks the
 * object changed and notifies no one, so the caller must call notifyObservers afterwards.
 */
package it.seat.pg.wear.search.vm;

import java.util.Observable;

/**
 * Observable holder of a response and its status
 */
public class DataResponse<R> extends Observable {

    private final String key;

    private R response;

    /**
     * Stays -1 until setStatus is first called.
     */
    private int status = -1;

    public DataResponse(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
        setChanged();
    }

    public void setStatus(int status) {
        this.status = status;
        setChanged();
    }

    public int getStatus() {
        return status;
    }
}
