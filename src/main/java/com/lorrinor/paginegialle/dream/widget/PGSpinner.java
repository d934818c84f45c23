/*
 * Spinner whose opening can be vetoed: performClick asks the optional PGSpinnerListener first and
 * skips the normal click handling when shouldOpen returns false. setError shows an error message
 * on the view of the selected item.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A spinner class with interceptor for perform click
 */

public class PGSpinner extends AppCompatSpinner {


	public PGSpinner(Context context) {
		super(context);
	}
	public interface PGSpinnerListener{
		boolean shouldOpen();
	}
	private PGSpinnerListener spinnerListner;

	@Override
	public boolean performClick() {
		boolean callSuper = true;
		if (spinnerListner != null) {
			callSuper = spinnerListner.shouldOpen();
		}
		// Short-circuits, so super.performClick, which opens the dropdown, runs only when allowed;
		// a veto returns false.
		return callSuper && super.performClick();
	}

	public PGSpinnerListener getSpinnerListner() {
		return spinnerListner;
	}

	public void setSpinnerListner(PGSpinnerListener spinnerListner) {
		this.spinnerListner = spinnerListner;
	}

	public PGSpinner(Context context, int mode) {
		super(context, mode);
	}

	public PGSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PGSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PGSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
		super(context, attrs, defStyleAttr, mode);
	}

	public PGSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
		super(context, attrs, defStyleAttr, mode, popupTheme);
	}

	public void setError(CharSequence errorMessage){
		// Expects the selected view to be a TextView; with no selection it is null and the
		// setError call throws.
		TextView innerText = (TextView) this.getSelectedView();
		innerText.setError(errorMessage);
	}
}
