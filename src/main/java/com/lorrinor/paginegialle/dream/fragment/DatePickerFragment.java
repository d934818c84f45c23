/*
 * Opens a date picker dialog starting on today's date. It turns the picked year, month and day
 * into a Date at midnight and hands that to a listener.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog that hands the chosen day to its listener, or else to the parent fragment
 * when that listens (after a recreation).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerFragmentListener {
        void onDatePickerSelectDate(Date date);
    }

    /**
     * Set through setListener and not saved. After the fragment is recreated it is null until
     * onDateSet falls back to the parent fragment.
     */
    private DatePickerFragmentListener mListener;

    public void setListener(DatePickerFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it passes
        // through unchanged; for example, January is 0.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener == null && getParentFragment() instanceof DatePickerFragmentListener) {
            mListener = (DatePickerFragmentListener) getParentFragment();
        }
        if (mListener != null) {
            Calendar c = Calendar.getInstance();
            // clear() drops the current time of day, so the Date is midnight of the chosen day in
            // the default time zone. The month arrives zero-based from the dialog and goes
            // straight back into Calendar.
            c.clear();
            c.set(year, month, dayOfMonth);
            mListener.onDatePickerSelectDate(c.getTime());
        }
    }
}
