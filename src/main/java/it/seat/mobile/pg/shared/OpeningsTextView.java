/*
 * Shows a place's opening status as colored text. bindOpenings stores an Openings value, and
 * updateView maps its state to a color resource and a message string, which setOpenState applies.
 * Open is green; the two "soon" states are orange and pass getIn() as the format argument; closed
 * and any other state are red. hasValidOpenings lets callers check a value before binding, because
 * updateView reads the state without a null check.
 */
package it.seat.mobile.pg.shared;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import it.evrelio.mobile.core.model.Openings;
import it.evrelio.mobile.core.service.Utils;

public class OpeningsTextView extends AppCompatTextView {

    private Openings mOpenings;

    public OpeningsTextView(Context context) {
        super(context);
    }

    public OpeningsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpeningsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the bound value and redraws at once. openings and its state must be non-null, since
     * the switch dereferences both.
     */
    public void bindOpenings(Openings openings) {
        mOpenings = openings;

        updateView();
    }

    private void updateView() {
        Openings.State state = mOpenings.getState();

        switch (state) {
            case open:
                setOpenState(R.color.green, R.string.open, null);
                break;
            case open_soon:
            case closed_soon:
                if (state == Openings.State.closed_soon) {
                    setOpenState(R.color.orange, R.string.close_soon, mOpenings.getIn());
                } else {
                    setOpenState(R.color.orange, R.string.open_soon, mOpenings.getIn());
                }
                break;
            case closed:
                // With no day list the message stays "closed today". Otherwise the first day's
                // opening flag picks "closed now" when the place opens that day, and "closed
                // today" when it does not.
                int messageResId = R.string.closed_today;

                if (!Utils.isEmpty(mOpenings.getDays())) {
                    boolean isOpeningDay = mOpenings.getDays().get(0).isOpeningDay();

                    messageResId = isOpeningDay ? R.string.closed_now : R.string.closed_today;
                }
                setOpenState(R.color.red, messageResId, null);
                break;
            default:
                setOpenState(R.color.red, R.string.closed, null);
                break;
        }
    }

    /**
     * minutes is the text put into the string's placeholder; null means the string is loaded
     * without format arguments.
     */
    private void setOpenState(int colorResId, int stringResId, String minutes) {
        setTextColor(getColor(colorResId));

        if (minutes != null) {
            setText(getString(stringResId, minutes));
        } else {
            setText(getString(stringResId));
        }
    }

    private String getString(int stringResId, Object... args) {
        return getContext().getString(stringResId, args);
    }

    private int getColor(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    public boolean hasValidOpenings(Openings openings) {
        return openings != null &&
                openings.getState() != null;
    }
}
