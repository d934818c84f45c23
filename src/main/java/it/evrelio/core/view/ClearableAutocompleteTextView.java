/*
 * Single-line autocomplete field with a clear icon on the right. The icon is the right compound
 * drawable from XML or a default drawable, and it is shown only while the text is not empty. A
 * touch on its area empties the field and takes focus. Subclasses inherit both the icon toggling
 * in onTextChanged and the touch handling.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.evrelio.R;
import it.evrelio.mobile.core.service.Utils;

public class ClearableAutocompleteTextView extends AppCompatAutoCompleteTextView implements View.OnTouchListener {

    private Drawable x;

    public ClearableAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        // Index 2 is the right-hand drawable; it is kept in x so toggleClear can remove and
        // restore it.
        x = getCompoundDrawables()[2];
        if(x == null) {
            x = getResources().getDrawable(R.drawable.remove_core);
        }
        // Bounds must be set because setCompoundDrawables uses the drawable's own bounds.
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        this.setOnTouchListener(this);
        toggleClear();
    }

    private void toggleClear() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], Utils.isNotEmpty(getText().toString()) ? x : null, getCompoundDrawables()[3]);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        toggleClear();
    }

    //-- OnTouchListener interface
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        boolean bool = false;
        // A touch clears the field when it lies within the icon's width inside the right padding:
        // width 500, padding 20 and icon 40 give x > 440. Any touch action there clears, not only
        // a release; other touches return false so normal editing goes on.
        if(event.getX() > getWidth() - getPaddingRight() - x.getIntrinsicWidth()) {
            setText("");
            requestFocus();
            bool = true;
        }
        return bool;
    }

}
