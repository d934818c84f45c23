/*
 * Maps an error code to a string resource id: codes 1 and 2 each get their own message, and any
 * other value falls back to the platform OK string.
 */
package it.seat.pg.wear.search.vm;

import it.seat.mobile.pg.shared.R;

public class SearchError {

    public static int toErrorStringRes(int errorResponse) {
        switch (errorResponse) {
            case 1:
                return R.string.warning_connection;
            case 2:
                return com.lorrinor.paginegialle.dream.R.string.pg_wear_network_error_title;
            default:
                return android.R.string.ok;
        }
    }
}
