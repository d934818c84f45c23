/*
 * Shows a business's opening status and weekly hours in a collapsible card. fetchViews makes the
 * header the toggle and keeps the body's visibility in step with the checked state through
 * onCollapseStateChange. onDetailUpdate fills the day list from the detail's Openings and picks
 * the icon, colour and text for the current state. It also shows a holiday note when the first day
 * is an opening day and holiday text exists. The status and clock views are looked up on each
 * update rather than kept in fields.
 */
package it.seat.mobile.pg.detail.openings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.OpeningsAdapter;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;

import it.seat.mobile.pg.detail.ui.DetailChildCollapsibleCard;
import it.evrelio.core.service.Functions;
import it.evrelio.mobile.core.model.Day;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Openings;

import java.util.List;

public class OpeningTimeFragment extends DetailChildCollapsibleCard {

    /*
    Widgets
     */
    private View progress;

    private View collapsible;

    private ListView openingList;


    private TextView holidayDisclaimer;

    public OpeningTimeFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void fetchViews(LayoutInflater inflater) {
        // The header becomes the toggle view. Calling onCollapseStateChange at the end applies the
        // current checked state to the body once it is found.
        setToggleView(findViewById(R.id.collapse_header));

        collapsible = findViewById(R.id.openings_collapsible);

        /*
        Widget con dettagli giorni
         */
        openingList = (ListView) findViewById(R.id.openings_list);
        holidayDisclaimer = (TextView) findViewById(R.id.openings_disclaimer);

        onCollapseStateChange();
    }

    @Override
    protected boolean isInflated() {
        // collapsible is set only in fetchViews, so a non-null value marks that the views are
        // available.
        return collapsible != null;
    }

    @Override
    protected void onDetailUpdate() {
        TextView state = (TextView) findViewById(R.id.status);
        ImageView icon = (ImageView) findViewById(R.id.openings_clock);

        // Reads getDetail with no null check, so it expects a detail with Openings and a days list
        // to be present.
        FullResult DETAIL = getDetail();
        Openings openings = DETAIL.getOpenings();

        List<Day> days = openings.getDays();
        ArrayAdapter<Day> adapter = new OpeningsAdapter(getContext(),
                R.layout.component_openings, days);

        openingList.setAdapter(adapter);
        Functions.getListViewSize(openingList);

        // Computed once and used both for the closed text and for the disclaimer.
        boolean isTodayOpening = isTodayOpening();
        // A null state leaves the status text and icon as they were, and so does any state not
        // listed below.
        if (openings.getState() != null) {
            Openings.State stato = openings.getState();
            switch (stato) {
                case open:
                    setOpenState(state, icon, R.drawable.greenclockdetail,
                            it.evrelio.R.color.green, it.seat.mobile.pg.shared.R.string.open, null);
                    break;

                case open_soon:
                    setOpenState(state, icon, R.drawable.orangeclockdetail,
                            it.evrelio.R.color.orange, it.seat.mobile.pg.shared.R.string.open_soon,
                            openings.getIn());
                    break;

                case closed_soon:
                    setOpenState(state, icon, R.drawable.orangeclockdetail,
                            it.evrelio.R.color.orange, it.seat.mobile.pg.shared.R.string.close_soon,
                            openings.getIn());
                    break;

                case closed_today:
                    setOpenState(state, icon, R.drawable.redclockdetail,
                            it.evrelio.R.color.red, it.seat.mobile.pg.shared.R.string.closed, null);
                    break;

                // Both states share the red closed look. The text is closed_now when the first day
                // is an opening day and closed_today otherwise.
                case open_today:
                case closed:
                    setOpenState(state, icon, R.drawable.redclockdetail,
                            it.evrelio.R.color.red,
                            isTodayOpening
                                    ? it.seat.mobile.pg.shared.R.string.closed_now
                                    : it.seat.mobile.pg.shared.R.string.closed_today, null);
                    break;

                default:
                    break;
            }
        }

        // holiday disclaimer only when today is an opening day and holiday info is present
        boolean shouldShowDisclaimer = isTodayOpening
                && !TextUtils.isEmpty(openings.getFestivita());
        // The text is set only when the disclaimer is shown, but visibility is set either way, so
        // an earlier disclaimer hides when the new detail has none.
        if (shouldShowDisclaimer) {
            onDisclaimerUpdate(openings.getFestivita());
        }
        PgViewUtils.bool2Visibility(holidayDisclaimer, shouldShowDisclaimer);
    }

    private boolean isTodayOpening() {
        // Reads the opening flag of the first entry in the days list; an empty list throws here.
        return getDetail().getOpenings().getDays().get(0).isOpeningDay();
    }

    @Override
    protected void onCollapseStateChange() {
        super.onCollapseStateChange();

        PgViewUtils.bool2Visibility(collapsible, isChecked());
    }

    private void onDisclaimerUpdate(String data) {
        String text = getResources().getString(
                it.seat.mobile.pg.shared.R.string.openings_holiday_disclaimer, data);
        holidayDisclaimer.setText(text);
    }
    private void setOpenState(TextView mainTextView, ImageView icon,
                              int IconRes, int TextRes, int StringRes, String param) {
        icon.setImageDrawable(getResources().getDrawable(IconRes));
        mainTextView.setTextColor(getResources().getColor(TextRes));

        // A non-null param, which is the getIn value passed for the two soon states, fills the
        // string's format argument; otherwise the string is used as it is.
        if (param != null) {
            mainTextView.setText(getResources().getString(StringRes, param));
        } else {
            mainTextView.setText(getResources().getString(StringRes));
        }
    }

    private void setLoading(boolean loading) {
        PgViewUtils.bool2Visibility(progress, loading);
    }

}
