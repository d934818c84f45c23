/*
 * Keeps a duplicate-free list of listeners and applies a Callback to each in registration order,
 * all under the instance lock. call() ignores the results, every() ANDs them and any() ORs them. A
 * listener that throws is logged and skipped, so it leaves the combined result unchanged.
 */
package it.seat.android.opengl.map.utils;

import java.util.ArrayList;
import java.util.List;

public class ListenerService<T> {

	private static final String TAG = ListenerService.class.getName();

	private List<T> listeners = new ArrayList<>();

	public interface Callback<T> { boolean call(T listener); }
	
	public void register(T listener) {
		if (listener == null) throw new NullPointerException("Null delegate");
		synchronized (this) {
			// Duplicates are detected with equals(), so registering the same listener twice keeps
			// one entry.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unregister(T listener) {
		synchronized (this) {
			listeners.remove(listener);
		}
	}

	public void call(Callback<T> callback) {
		synchronized (this) {
			for(T listener : listeners) {
                try {
                    callback.call(listener);
                } catch (Exception ex) {
                    Ln.e(TAG, "Callback throws exception", ex);
                }
            }
		}
	}

	public boolean every(Callback<T> callback) {
		synchronized (this) {
			boolean test = true;
			for(T listener : listeners) {
                try {
                    // &= still invokes every listener. With no listeners, every() returns true and
                    // any() returns false.
                    test &= callback.call(listener);
                } catch (Exception ex) {
                    Ln.e(TAG, "Callback throws exception", ex);
                }
            }
			return test;
		}
	}

	public boolean any(Callback<T> callback) {
		synchronized (this) {
			boolean test = false;
			for(T listener : listeners) {
                try {
                    test |= callback.call(listener);
                } catch (Exception ex) {
                    Ln.e(TAG, "Callback throws exception", ex);
                }
            }
			return test;
		}
	}

}
