/*
 * Collapsible card that shows the detail's description in a collapsible text view, with the card
 * toggle wired to the base class's expand state.
 */
package it.seat.mobile.pg.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.widget.CollapsibleTextView;

public class DetailInfoView extends DetailChildCollapsibleCard {

    private CollapsibleTextView description;

    public DetailInfoView(Context context) {
        super(context);
    }

    public DetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void fetchViews(LayoutInflater inflater) {

        description = (CollapsibleTextView) findViewById(R.id.description);
        // isInflated checks only description, so onDetailUpdate can run whenever that view exists.
        setToggleView(findViewById(R.id.detail_card_toggle));
    }

    @Override
    protected void onDetailUpdate() {
        // The text is replaced on each setDetail, so repeated updates do not stack.
        description.setText(getDetail().getDescription());
    }

    @Override
    protected boolean isInflated() {
        return description != null;
    }
}
