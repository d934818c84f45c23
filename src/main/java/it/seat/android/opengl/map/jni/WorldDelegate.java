/*
 * Callbacks for map camera changes and touch gestures. Camera callbacks receive view and
 * projection matrices as double arrays, touch callbacks receive UTM points and counts, and
 * shouldTap returns a boolean answer about a tap.
 */
package it.seat.android.opengl.map.jni;

import it.seat.android.opengl.map.model.Utm;

public interface WorldDelegate {
	void firstUpdate(double[] view, double[] projection);

	void beginPovChange(double[] view, double[] projection);

	void changePov(double[] view, double[] projection);

	void endPovChange(double[] view, double[] projection, int tapId);

	void hold(Utm point, int touchCount);

	boolean shouldTap(Utm point, int touchCount, int tapCount);

	void didBeginInteracting();

	void didEndInteracting();

	void didChangeTouchCount(int previousCount, int currentCount);
}
