/*
 * Draws the settings divider drawable between the rows of a vertical RecyclerView, in place of the
 * default divider of DividerItemDecoration.
 */
package it.seat.mobile.pg.settings.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider line between the rows of a vertical list.
 */
public class HorizontalDividerItemDecorator extends DividerItemDecoration {
  public HorizontalDividerItemDecorator(Context context) {
    super(context, VERTICAL);
    setDrawable(ContextCompat.getDrawable(context, it.seat.mobile.pg.shared.R.drawable.line_divider_settings));
  }
}
