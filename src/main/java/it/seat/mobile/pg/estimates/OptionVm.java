/*
 * Immutable row data for an estimate category: its display label, its option id, and the drawable
 * ids for its thumbnail and background.
 */
package it.seat.mobile.pg.estimates;

import android.support.annotation.DrawableRes;

public class OptionVm {
    public final String label;
    public final String id;
    public final int thumbIcoRes;
    public final int bgRes;

    public OptionVm(String label, String id, @DrawableRes int thumbIcoRes, @DrawableRes int bgRes) {
        this.label = label;
        this.id = id;
        this.thumbIcoRes = thumbIcoRes;
        this.bgRes = bgRes;
    }
}
