/*
 * Lets the user pick a from/to date range with a single DatePicker that edits whichever end
 * SelectedDate marks. State starts from the launching intent's extras or a saved Bundle. Every
 * picker change rewrites fromDate and toDate in onDateChanged, and refreshAll then redraws both
 * labels and re-initialises the picker. Confirm finishes with RESULT_OK and both dates as extras;
 * cancel finishes with RESULT_CANCELED.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.model.ModelUtils;

import it.evrelio.core.utils.Ln;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateIntervalActivity
        extends AppCompatActivity
        implements View.OnClickListener, DatePicker.OnDateChangedListener
{
    private DateFormat dateFormat;
    private DatePicker datePicker;
    private Date fromDate;
    private TextView fromTextValue;
    private Date maxDate;
    private Date minDate;
    /**
     * Milliseconds from fromDate to toDate as of the last refreshAll; onDateChanged uses it to
     * shift toDate along with fromDate.
     */
    private long prevDateDifference;
    private SelectedDate selectedDate;
    private Date toDate;
    private TextView toTextValue;

    /**
     * Builds the launch intent with the range, the short date format from ModelUtils, the current
     * time as max date and FROM_DATE selected; no min date is put, so restoreState reads null for
     * it.
     */
    public static Intent newIntent(Context context, Date from, Date to)
    {
        Intent intent = new Intent(context, DateIntervalActivity.class);
        intent.putExtra("KEY_FROM_DATE", from);
        intent.putExtra("KEY_TO_DATE", to);
        intent.putExtra("KEY_DATE_FORMAT", ModelUtils.getShortDateFormat());
        intent.putExtra("KEY_MAX_DATE", new Date());
        intent.putExtra("KEY_SELECTED_DATE", SelectedDate.FROM_DATE.name());
        return intent;
    }

    /**
     * Keys must match saveState and newIntent; if KEY_SELECTED_DATE is missing, valueOf receives
     * null and throws.
     */
    private void restoreState(Bundle bundle)
    {
        this.maxDate = ((Date)bundle.getSerializable("KEY_MAX_DATE"));
        this.minDate = ((Date)bundle.getSerializable("KEY_MIN_DATE"));
        this.dateFormat = ((DateFormat)bundle.getSerializable("KEY_DATE_FORMAT"));
        this.fromDate = ((Date)bundle.getSerializable("KEY_FROM_DATE"));
        this.toDate = ((Date)bundle.getSerializable("KEY_TO_DATE"));
        this.selectedDate = SelectedDate.valueOf(bundle.getString("KEY_SELECTED_DATE"));
    }

    private void saveState(Bundle bundle)
    {
        bundle.putSerializable("KEY_MAX_DATE", this.maxDate);
        bundle.putSerializable("KEY_MIN_DATE", this.minDate);
        bundle.putSerializable("KEY_DATE_FORMAT", this.dateFormat);
        bundle.putSerializable("KEY_FROM_DATE", this.fromDate);
        bundle.putSerializable("KEY_TO_DATE", this.toDate);
        bundle.putString("KEY_SELECTED_DATE", this.selectedDate.name());
    }

    private void bindView()
    {
        this.datePicker = ((DatePicker)findViewById(R.id.date_interval_picker));
        this.fromTextValue = ((TextView)findViewById(R.id.date_interval_from_value));
        this.toTextValue = ((TextView)findViewById(R.id.date_interval_to_value));
        this.fromTextValue.setOnClickListener(this);
        this.toTextValue.setOnClickListener(this);
        findViewById(R.id.date_interval_cancel_action).setOnClickListener(this);
        findViewById(R.id.date_interval_confirm_action).setOnClickListener(this);
        // The picker's lower bound is one second before now, so days before today can't be chosen.
        this.datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000L);
    }

    private void refreshAll()
    {
        this.fromTextValue.setText(this.dateFormat.format(this.fromDate));
        this.toTextValue.setText(this.dateFormat.format(this.toDate));
        this.fromTextValue.setSelected(this.selectedDate == SelectedDate.FROM_DATE);
        this.toTextValue.setSelected(this.selectedDate == SelectedDate.TO_DATE);
        Calendar calendar = Calendar.getInstance();
        switch (this.selectedDate)
        {
            case FROM_DATE:
                calendar.setTime(this.fromDate);
                break;
            case TO_DATE:
                calendar.setTime(this.toDate);
                break;
            default:
                break;
        }
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; passing this as listener
        // routes every later change to onDateChanged.
        this.datePicker.init(calendar.get(1), calendar.get(2), calendar.get(5), this);
        // setMaxDate needs API level 11; when FROM_DATE is selected, the max date is left as it
        // was.
        if (Build.VERSION.SDK_INT >= 11)
        {
            switch (this.selectedDate)
            {
                case TO_DATE:
                    // the end date may be picked up to one year ahead
                    calendar.setTime(this.toDate);
                    calendar.add(1, 1);
                    this.datePicker.setMaxDate(calendar.getTime().getTime());
                    break;
                default:
                    break;
            }
        }
        // Recomputed on every redraw, so the next FROM_DATE move keeps the current length: a range
        // from day 1 to day 5 is four days, and moving the start to day 10 gives day 10 to day 14.
        this.prevDateDifference = (this.toDate.getTime() - this.fromDate.getTime());
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                return;
            case R.id.date_interval_from_value:
                this.selectedDate = SelectedDate.FROM_DATE;
                refreshAll();
                return;
            case R.id.date_interval_to_value:
                this.selectedDate = SelectedDate.TO_DATE;
                refreshAll();
                return;
            case R.id.date_interval_cancel_action:
                setResult(0);
                finish();
                return;
            // On confirm, RESULT_OK (-1) carries both dates back under the same keys newIntent
            // used; cancel above sends RESULT_CANCELED (0) with no data.
            case R.id.date_interval_confirm_action:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.putExtra("KEY_FROM_DATE", this.fromDate);
                intent.putExtra("KEY_TO_DATE", this.toDate);
                setResult(-1, intent);
                finish();
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PGActivity.disableRotationIfNeeded(this);
        setContentView(R.layout.activity_date_interval);
        // A recreated activity reads its saved Bundle and a fresh one reads the extras newIntent
        // wrote; both must be loaded before bindView and refreshAll use the fields.
        if (savedInstanceState != null)
        {
            restoreState(savedInstanceState);
        }
        else
        {
            restoreState(getIntent().getExtras());
        }
        bindView();
        refreshAll();
        Ln.d("DateIntervalActivity", "onCreate");
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        Ln.d("DateIntervalActivity", "onDateChanged");
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the new date keeps the current time of day from
        // getInstance.
        calendar.set(year, monthOfYear, dayOfMonth);
        switch (this.selectedDate)
        {
            case FROM_DATE:
                // moving the start date keeps the previous interval length
                this.fromDate = calendar.getTime();
                this.toDate = new Date(this.fromDate.getTime() + this.prevDateDifference);
                break;
            case TO_DATE:
                this.toDate = calendar.getTime();
                // An end before the start drags the start back to it; this mutates the fromDate
                // object in place and leaves a zero-length interval.
                if (this.toDate.getTime() < this.fromDate.getTime()) {
                    this.fromDate.setTime(this.toDate.getTime());
                }
                break;
            default:
                break;
        }
        refreshAll();
    }

    /**
     * Reloads the same keys from the Bundle after onCreate has already restored them; the views
     * are not redrawn here.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Which end of the range the picker currently edits; stored by name in the Bundle.
     */
    private static enum SelectedDate
    {
        FROM_DATE,  TO_DATE;

        private SelectedDate() {}
    }
}
