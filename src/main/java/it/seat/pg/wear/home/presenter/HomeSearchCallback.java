package it.seat.pg.wear.home.presenter;

import android.os.Bundle;

/**
 * Receives the outcome of HomeSearchBuilder.fire(): either a ready search key or a request to
 * obtain a location first.
 */
public interface HomeSearchCallback {
    /**
     *  Should setup search params and location and catch the
     *          result with
     *          {@link android.app.Activity#startActivityForResult(android.content.Intent, int, Bundle)}
     */
    void onSearchNeedLocation(Bundle transitionOptions);

    /**
     *  Should setup search params
     *          and catch the result with
     *          {@link android.app.Activity#startActivityForResult(android.content.Intent, int, Bundle)}
     */
    void onSearchFired(Bundle transitionOptions, String key, String searchTitle);
}
