package com.lorrinor.paginegialle.dream.adapter.binder;

import android.view.View;
import android.view.ViewGroup;

import it.evrelio.mobile.core.model.Result;

/**
 * a view binder is an object that is able to extract and display information from
 * a Result object
 *
 * @param <Model> the model class, must be of type Result
 */
public abstract class ViewBinder<Model extends Result> {

    /***
     * we can bind a result...
     */
    public View bind(View convertView, ViewGroup parent, Model item) {
        // Calling without a position binds as position 0.
        return bind(0, convertView, parent, item);
    }

    /**
     * uses the information in object to "fill" item with information...
     *
     * @param position    the index of the item inside the adapter
     */
    public abstract View bind(int position, View convertView, ViewGroup parent, Model item);


    /**
     * call this method to get the appropriate resource for the given poi and context..
     *
     * @param poi         the result to be shown
     * @param isFocused   an additional information indicating if we marker is shown on focus
     */
    public abstract int toMarkerRes(Model poi,boolean isFocused);


}
