package it.evrelio.core.activity;

/**
 * Counts the started activities of the app, to tell when the app comes back from the background.
 */
public class ActivityHelper {

	private static ActivityHelper instance;

	private int started;
	private boolean wentToBackground;

	public static synchronized ActivityHelper getInstance() {
		if (instance == null)
			instance = new ActivityHelper();
		return instance;
	}

	public synchronized void onStart() {
		started++;
	}

	public synchronized void onStop() {
		// The check keeps the count from going below zero on an unmatched onStop. Only the drop to
		// zero marks the app as gone to the background.
		if (started > 0 && --started == 0)
			wentToBackground = true;
	}

	/**
	 * True once, for the first check after the app went from no started activity back to one.
	 */
	public synchronized boolean isComingFromBackground() {
		// Clearing the flag makes this true only once for each return from the background.
		boolean coming = wentToBackground && started > 0;
		if (coming)
			wentToBackground = false;
		return coming;
	}
}
