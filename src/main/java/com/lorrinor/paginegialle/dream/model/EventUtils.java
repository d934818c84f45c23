package com.lorrinor.paginegialle.dream.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lorrinor.paginegialle.dream.R;

import java.util.Locale;

/**
 * The event macro categories of the home tiles, with their labels, colours and icons (the same
 * ones as the event list and its map pins).
 */
public class EventUtils {

    /** One tile each on the home page, which has room for exactly six. */
    public static final String[] MANDATORY_CATEGORIES = {
            "concerti", "arte e cultura", "eventi locali", "spettacoli e teatro", "sport", "cinema"};

    /**
     * The pseudo-category for all events, not one of the six tiles.
     */
    private static final String ALL_CATEGORIES = "tutti";

    public static String getAllCategories() {
        return ALL_CATEGORIES;
    }

    /** The label of a category: "Eventi" for all of them, else its name (upper case for a tile). */
    public static String getString(Resources res, String macro, boolean asName) {
        if (ALL_CATEGORIES.equals(macro)) return res.getString(R.string.events);
        // Null stays null, and a name is returned as is. Tiles are upper-cased with the Italian
        // locale, so the result does not depend on the device's locale.
        return macro == null || asName ? macro : macro.toUpperCase(Locale.ITALY);
    }

    public static int getColor(Context context, String macro) {
        // Anything not matched, including "cinema", "tutti" and null, gets true_blue.
        int color = "concerti".equals(macro) ? R.color.sugar_blue :
                "arte e cultura".equals(macro) ? R.color.smoke_brown :
                        "eventi locali".equals(macro) ? R.color.malva :
                                "spettacoli e teatro".equals(macro) ? R.color.water_green :
                                        "sport".equals(macro) ? R.color.swamp : R.color.true_blue;
        return ContextCompat.getColor(context, color);
    }

    public static Drawable getIcon(Context context, String macro) {
        // Same order and fallback as getColor: "cinema", "tutti" and unknown values get pin_all.
        int icon = "concerti".equals(macro) ? R.drawable.pin_concert :
                "arte e cultura".equals(macro) ? R.drawable.pin_art :
                        "eventi locali".equals(macro) ? R.drawable.pin_event :
                                "spettacoli e teatro".equals(macro) ? R.drawable.pin_events :
                                        "sport".equals(macro) ? R.drawable.pin_sport : R.drawable.pin_all;
        return ContextCompat.getDrawable(context, icon);
    }
}
