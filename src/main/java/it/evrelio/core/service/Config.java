/*
 * Stores the app's settings in SharedPreferences, implementing AbstractConfig's storage methods.
 * On first creation it copies every entry of the bundled config resource into the preferences as
 * PREFIX.key, then sets a flag so later instances skip that copy. refresh repeats the copy. The
 * helper methods build service keys from the stored environment value.
 */
package it.evrelio.core.service;

import it.evrelio.R;
import it.evrelio.core.CoreApplication;
import it.evrelio.mobile.core.service.AbstractConfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, kept in SharedPreferences under their full keys (prefix, dot, key). The
 * defaults come from the settings file res/raw/config.properties; refresh() loads them again.
 */
public class Config extends AbstractConfig {

	/**
	 * Name of the preferences file.
	 */
	private static final String PREFERENCES = PREFIX + ".config";
	/**
	 * Set once the defaults are copied; while it is missing, each new instance loads them again.
	 */
	private static final String INITED = PREFIX + ".config.inited";
	/** The key under which the environment of the services is kept, as the tasks read it. */
	private static final String SERVICES_ENVIRONMENT = PREFIX + ENVIRONMENT;

	private static Config instance;

	private final Context context;
	private final SharedPreferences preferences;

	private Config(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (!isInited())
			loadDefaults();
	}

	public static synchronized Config getInstance() {
		Context context = CoreApplication.getContext();
		// A new instance is created when the application context differs from the one the current
		// instance holds.
		if (instance == null || instance.context != context)
			instance = new Config(context);
		return instance;
	}

	/**
	 * Loads the bundled defaults again over the stored values; other stored keys stay.
	 */
	public static void refresh() {
		getInstance().loadDefaults();
	}

	private synchronized void loadDefaults() {
		Properties defaults = new Properties();
		InputStream in = context.getResources().openRawResource(R.raw.config);
		try {
			defaults.load(in);
		} catch (IOException e) {
			// An unreadable resource stops with an exception, while a failing close is ignored.
			throw new IllegalStateException("settings file unreadable", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : defaults.stringPropertyNames())
			editor.putString(PREFIX + "." + key, defaults.getProperty(key));
		// commit writes synchronously, so the defaults and the flag are both stored before the
		// method returns.
		editor.putBoolean(INITED, true).commit();
	}

	public String ssoService() {
		// For example, the environment "prod" gives "http.sso.prod".
		return "http.sso." + get(SERVICES_ENVIRONMENT);
	}

	public String getEnvDependentUrl(String section) {
		// For example, section "search" with environment "test" looks up "search.test".
		return getUrl(section + "." + get(SERVICES_ENVIRONMENT));
	}

	public boolean isProd() {
		// False for any stored value other than the name of Env.prod.
		return Env.prod.name().equals(get(SERVICES_ENVIRONMENT));
	}

	public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// SharedPreferences holds these listeners weakly, so the caller must keep its own
		// reference.
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected boolean hasImpl(String key) {
		return preferences.contains(key);
	}

	@Override
	protected String getImpl(String key, String def) {
		return preferences.getString(key, def);
	}

	@Override
	protected AbstractConfig setImpl(String key, String value) {
		// apply writes to disk asynchronously, but the new value is visible to reads at once.
		preferences.edit().putString(key, value).apply();
		return this;
	}

	@Override
	protected String removeImpl(String key) {
		// Returns the old value, or null when the key was absent.
		String value = preferences.getString(key, null);
		preferences.edit().remove(key).apply();
		return value;
	}

	@Override
	protected boolean isInited() {
		return preferences.getBoolean(INITED, false);
	}
}
