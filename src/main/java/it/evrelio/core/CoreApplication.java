/*
 * Stores the running Application in a static field during onCreate and initializes Ln logging
 * there, so static getters can reach it from anywhere.
 */
package it.evrelio.core;

import android.app.Application;
import android.content.Context;

import it.evrelio.core.utils.Ln;

public class CoreApplication extends Application {

	private static CoreApplication singleton = null;

	public static CoreApplication getInstance() {
		return singleton;
	}

	public static Context getContext() {
		// Throws NullPointerException if called before onCreate has set singleton.
		return singleton.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		Ln.init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Ln.w(CoreApplication.class.getSimpleName(), "onLowMemory");
	}
}
