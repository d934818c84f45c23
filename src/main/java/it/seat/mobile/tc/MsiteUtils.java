/*
 * Builds an event's detail-page URL from its category, address, date span and name, each reduced
 * to a lowercase hyphenated path segment.
 */
package it.seat.mobile.tc;

import android.net.Uri;

import com.lorrinor.paginegialle.dream.PagineGialle;

import it.evrelio.mobile.core.model.EventResult;

import java.text.SimpleDateFormat;

public class MsiteUtils {

    public static Uri getDetailUrl(EventResult event) {

        PagineGialle.getContext();
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        // A missing start date falls back to the end date, and both dates use the default locale's
        // date style.
        String dateName = String.format(
                "%s_%s",
                sdf.format(event.getStartDate() != null ? event.getStartDate() : event.getEndDate()),
                sdf.format(event.getEndDate()));
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.tuttocitta.it")
                .appendPath("eventi")
                .appendEncodedPath(encodeSitePath(event.getMacroCategory()))
                .appendEncodedPath(encodeSitePath(event.getAddress()))
                .appendEncodedPath(encodeSitePath(dateName))
                .appendEncodedPath(encodeSitePath(event.getName()));
        return builder.build();

    }

    /**
     * Trims, turns spaces and slashes into hyphens, lowercases, then drops every character outside
     * a-z, 0-9, '_', '-' and '/', so " Rock / Pop" gives "rock---pop"; null stays null.
     */
    public static String encodeSitePath(String st) {
            if ( st==null )
                    return null;
            else return Uri.encode(st.trim().replaceAll("[ /]", "-").toLowerCase().replaceAll("[^/a-z0-9_-]", ""));
    }


}
