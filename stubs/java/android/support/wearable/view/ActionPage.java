// Stand-in for the Android Wear support library's action page, for local runs and tests: not the real library.
// A round button above its label, centred; android:src and android:text in a layout set them.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionPage extends LinearLayout {
    private final CircledImageView button;
    private final TextView label;

    public ActionPage(Context context) {
        this(context, null);
    }

    public ActionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        button = new CircledImageView(context);
        button.setClickable(true);
        addView(button, new LayoutParams(size, size));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        button.setImageDrawable(a.getDrawable(0));
        label.setText(a.getText(1));
        a.recycle();
    }

    public CircledImageView getButton() {
        return button;
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setImageResource(int resId) {
        button.setImageResource(resId);
    }
}
