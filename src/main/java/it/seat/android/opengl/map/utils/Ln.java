/*
 * Thin wrapper over android.util.Log: v, d and i are gated by a constant false flag and never log,
 * while e and w always do. Message strings are still built by the caller even when nothing is
 * logged.
 */
package it.seat.android.opengl.map.utils;

import android.util.Log;

public class Ln {

    private static final boolean DEBUG_MODULE = false;

    public static void v(String logTag, String s) {
        if (DEBUG_MODULE) Log.v(logTag, s);
    }

    public static void d(String logTag, String s) {
        if (DEBUG_MODULE) Log.d(logTag, s);
    }

    public static void i(String logTag, String s) {
        if (DEBUG_MODULE) Log.i(logTag, s);
    }

    public static void e(String logTag, String s) {
        Log.e(logTag, s);
    }

    public static void e(String logTag, String s, Throwable t) {
        Log.e(logTag, s, t);
    }

    public static void w(String logTag, String s) {
        Log.w(logTag, s);
    }
}
