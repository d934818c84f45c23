/*
 * Debounces autocomplete filtering. Each call cancels the pending filter run and schedules a new
 * one 400 ms later, so of rapid keystrokes only the last one reaches the real filter.
 */
package it.evrelio.core.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

public class DeleayedAutocompleteTextView extends ClearableAutocompleteTextView {
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed filtering runs on
     * that thread.
     */
    final Handler mHandler = new Handler();
    Runnable mRunnable;

    public DeleayedAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // Removing the previous runnable is what drops superseded keystrokes.
        mHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable() {
            public void run() {
                DeleayedAutocompleteTextView.super.performFiltering(text, keyCode);
            }
        };
        mHandler.postDelayed(mRunnable, 400);
    }



}
