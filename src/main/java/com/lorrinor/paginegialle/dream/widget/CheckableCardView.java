/*
 * A card view with a checked flag. The flag shows up as android:state_checked in the drawable
 * state, so state selectors in its drawables can react to it. It is saved and restored with the
 * view through CheckableSavedState, and setChecked refreshes the drawable state only when the
 * value really changes.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * A card with a checked state (used as expanded/collapsed), shown as android:state_checked and
 * kept across recreation.
 */
public class CheckableCardView extends CardView implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableCardView(Context context) {
        super(context);
    }

    public CheckableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for the checked state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        CheckableSavedState state = new CheckableSavedState(super.onSaveInstanceState());
        state.checked = checked;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The super state is restored first. setChecked then refreshes the drawable state only if
        // the restored flag differs from the current one.
        CheckableSavedState saved = (CheckableSavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setChecked(saved.checked);
    }
}
