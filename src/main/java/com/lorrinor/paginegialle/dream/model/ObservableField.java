package com.lorrinor.paginegialle.dream.model;

import java.util.Observable;

/**
 * A value that tells its observers when it changes; the argument of notifyDataChanged reaches
 * them as the update argument.
 */
public class ObservableField<T> extends Observable {

    private T data;

    public ObservableField(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Does not notify. Call notifyDataChanged afterwards for observers to hear of the change.
     */
    public void setData(T data) {
        this.data = data;
    }

    public void notifyDataChanged(Object arg) {
        // Without setChanged, notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers(arg);
    }
}
