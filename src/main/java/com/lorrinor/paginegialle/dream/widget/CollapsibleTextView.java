package com.lorrinor.paginegialle.dream.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text that shows its first lines with an ellipsis and opens to the whole text on a tap (a
 * second tap closes it again).
 */
public class CollapsibleTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private boolean collapsed = true;

    public CollapsibleTextView(Context context) {
        // Delegates so that both constructors set up the collapsed state and the tap handler.
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        // Setting the listener also makes the view clickable, so a tap anywhere on the text
        // toggles it.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Integer.MAX_VALUE lifts the line limit, so the whole text shows.
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
