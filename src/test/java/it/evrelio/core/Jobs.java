package it.evrelio.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits, running the main looper, for work that the app does on its background threads.
 */
public final class Jobs {

	private Jobs() {
	}

	/**
	 * Checks the condition before each step, so one that already holds returns at once; otherwise
	 * runs the main looper every 20 ms and fails after 15 seconds.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
