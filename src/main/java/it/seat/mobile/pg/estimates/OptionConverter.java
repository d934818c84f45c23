/*
 * Maps Option models to OptionVm. For each option's id it picks an icon drawable and a background
 * drawable by name from the app's resources, with generic drawables as defaults.
 */
package it.seat.mobile.pg.estimates;

import android.content.Context;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * single purpose tool class
 */

public class OptionConverter {

    public static List<OptionVm> optionsToOptionVm(Context context, List<Option> options) {
        List<OptionVm> l = new ArrayList<>();
        if (options != null) {
            for (Option option : options) {
                l.add(new OptionVm(option.getLabel(), option.getId(), getThumbIcoRes(context, option.getId()), getBgRes(context, option.getId())));
            }
        }
        return l;
    }

    public static int getThumbIcoRes(Context context, String cat) {
        String name = String.format("ico_estimates_%s", cat);
        // getIdentifier returns 0 when no resource matches. For id "x" the lookup is
        // ico_estimates_x, and if that is absent the generic ico_estimates drawable is used.
        int logoRes = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (logoRes <= 0)
            logoRes = R.drawable.ico_estimates;
        return logoRes;
    }

    public static int getBgRes(Context context, String cat) {
        String name = String.format("bg_estimates_%s", cat);
        // Same lookup as getThumbIcoRes under the bg_estimates_ prefix, falling back to
        // bg_estimate.
        int logoRes = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (logoRes <= 0)
            logoRes = R.drawable.bg_estimate;
        return logoRes;
    }
}
