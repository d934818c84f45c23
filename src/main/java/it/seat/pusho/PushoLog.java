/*
 * d discards its message; e forwards to Log.e, and w forwards to Log.d with the throwable.
 */
package it.seat.pusho;

import android.util.Log;

public class PushoLog {

    public static void d(String logTag, String message) {
    }

    static void e(String logTag, String message) {
        Log.e(logTag, message);
    }

    static void w(String logTag, String message, Throwable e) {
        Log.d(logTag, message, e);
    }

}
