package com.lorrinor.paginegialle.dream.model;

import android.net.Uri;
import android.text.TextUtils;

import com.lorrinor.paginegialle.dream.adapter.binder.FullResultViewBinder.GCActionType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import it.evrelio.mobile.core.model.Action;
import it.evrelio.mobile.core.model.Forecast;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.service.Utils;

/**
 * Rules on the listing model that the lists and screens share: the kinds of result, titles,
 * addresses, dates and text forms.
 */
public class ModelUtils {

    /** A result with a top mobile header (GCM) and its header data. */
    public static boolean isGCM(FullResult result) {
        // A null flag counts as false. The header data must also be present, so callers that pass
        // this check can call getGcTopM() without a null check.
        return result.getIsGcTopM() != null && result.getIsGcTopM() && result.getGcTopM() != null;
    }

    public static boolean isGCMBranch(FullResult result) {
        // A null flag counts as false.
        return result.getIsGcTopMBranch() != null && result.getIsGcTopMBranch();
    }

    public static boolean isMultisede(FullResult result) {
        // Either the flag or having branches is enough, so a result with branches counts as
        // multisede even when its flag is false or null.
        return (result.getIsMultisede() != null && result.getIsMultisede()) || result.hasBranches();
    }

    public static boolean hasGCMButtons(FullResult result) {
        return isGCM(result) && Utils.isNotEmpty(result.getButtons());
    }

    public static boolean hasGCMHeadButton(FullResult result) {
        return isGCM(result) && result.getGcTopM().getGcCustomButton() != null
                && result.getGcTopM().getBanner() != null && result.getGcTopM().getBanner().getCustomerSite() != null;
    }

    /**
     * The kind of a header action: the icon named by its logo address (".../prenota.png"), else
     * a call for a "tel:" link, else a web site.
     */
    public static GCActionType getGCMActionType(Action action, boolean isHeadAction) {
        // Only the last path segment is used: a logo address ending in "/icons/prenota.png" gives
        // "prenota.png". A null logo address goes straight to the fallbacks.
        String logo = action.getUrlLogo() == null ? null : Uri.parse(action.getUrlLogo()).getLastPathSegment();
        if (logo != null) {
            // Drops the last extension and lowers the case, so "Prenota.PNG" gives "prenota". The
            // match is against the exact enum constant names, so renaming a constant changes which
            // logos match it.
            String name = logo.replaceFirst("\\.[^.]*$", "").toLowerCase(Locale.ROOT);
            for (GCActionType type : GCActionType.values()) {
                if (type.name().equals(name)) return type;
            }
        }
        // A tel: link becomes a call only for non-head actions. Head actions with no matching logo
        // always become sito.
        if (!isHeadAction && action.getUrl() != null && action.getUrl().startsWith("tel:")) {
            return GCActionType.call_now;
        }
        return GCActionType.sito;
    }

    /** The header title of a GCM result, else its name, else its subname. */
    public static String getResultTitle(FullResult result) {
        // An empty header title falls back to the name, as if there were no header.
        if (isGCM(result) && Utils.isNotEmpty(result.getGcTopM().getTitle())) {
            return result.getGcTopM().getTitle();
        }
        // An empty name gives the subname, which may itself be null or empty.
        return Utils.isNotEmpty(result.getName()) ? result.getName() : result.getSubname();
    }

    /** Utils.formatAddress's "address, zip city (prov)", the zip only when asked for. */
    public static String formatAddress(String address, String zip, String city, String province, boolean withZip) {
        return Utils.formatAddress(address, withZip ? zip : null, city, province);
    }

    /** Day, month and year, e.g. "07/03/16". */
    public static DateFormat getShortDateFormat() {
        // A new instance on each call, since SimpleDateFormat is not thread-safe and must not be
        // shared.
        return new SimpleDateFormat("dd/MM/yy", Locale.ITALY);
    }

    /**
     * The part of a day's forecast that holds now: its four parts are morning (6-12), afternoon
     * (12-18), evening (18-24) and night (0-6). Null when the day has no parts.
     */
    public static Forecast getCurrentForecast(Forecast day) {
        List<Forecast> parts = day.getForecasts();
        if (parts == null || parts.isEmpty()) return null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Parts are in the order morning, afternoon, evening, night. Hour 14 gives (14-6)/6 = 1
        // (afternoon), hour 23 gives 2, and hours 0 to 5 give 3 (night).
        int index = hour < 6 ? 3 : (hour - 6) / 6;
        // Clamped, so a day with fewer than four parts gets its last part instead of an
        // out-of-range index.
        return parts.get(Math.min(index, parts.size() - 1));
    }

    /** A size in bytes for people, e.g. 1536 gives "1.50 KB" (SI: "1.54 kB"). */
    public static String humanReadableByteCount(long bytes, boolean si, int decimals) {
        int unit = si ? 1000 : 1024;
        // Values below one unit, negatives included, are returned as plain bytes.
        if (bytes < unit) return bytes + " B";
        // Whole powers of the unit. For 1536 with unit 1024 the log ratio is about 1.06, so exp is
        // 1 and the prefix is K. exp is at least 1 here because bytes is at least one unit.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        char prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1);
        // Locale.US keeps the decimal point a dot whatever the device language is.
        return String.format(Locale.US, "%." + decimals + "f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** First letter upper case, the rest lower case: "ROMA NORD" gives "Roma nord". */
    public static String toProperCase(String s) {
        if (TextUtils.isEmpty(s)) return s;
        // Locale.ITALY fixes the casing rules, so the result does not change with the device
        // locale.
        return s.substring(0, 1).toUpperCase(Locale.ITALY) + s.substring(1).toLowerCase(Locale.ITALY);
    }

    /** Each word in proper case: "ROMA NORD" gives "Roma Nord". */
    public static String toProperCasePhrase(String s) {
        if (TextUtils.isEmpty(s)) return s;
        // Limit -1 keeps empty words, so double, leading and trailing spaces survive the join.
        String[] words = s.split(" ", -1);
        for (int i = 0; i < words.length; i++) words[i] = toProperCase(words[i]);
        return TextUtils.join(" ", words);
    }
}
