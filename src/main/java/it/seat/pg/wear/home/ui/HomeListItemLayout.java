/*
 * Row view for the home list that reacts to centering in a WearableListView. The centered row is
 * marked activated and gives its icon and name the shared-element transition names, while a row
 * leaving the center loses them. HomeActivity reads these views through the getters for a clicked
 * row.
 */
package it.seat.pg.wear.home.ui;

import android.content.Context;
import android.support.v13.view.ViewCompat;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

// Extend LinearLayout and implement the WearableListView.OnCenterProximityListener
public class HomeListItemLayout extends LinearLayout
        implements WearableListView.OnCenterProximityListener {

    private TextView mName;
    private CircledImageView mCircle;

    private final float mFadedTextAlpha;

    public HomeListItemLayout(Context context) {
        // Every constructor ends in the three-argument one, so mFadedTextAlpha is always read.
        this(context, null);
    }

    public HomeListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedValue typedValue = new TypedValue();
        // Passing true resolves resource references, and getFloat reads the value as a float.
        getResources().getValue(R.dimen.pg_listing_circle_inactive_alpha, typedValue, true);
        mFadedTextAlpha = typedValue.getFloat();
    }

    public CircledImageView getCircleView() {
        return mCircle;
    }

    public TextView getNameView() {
        return mName;
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation, so the getters return null before this runs.
        super.onFinishInflate();

        // These are defined in the layout file for list items
        mCircle = (CircledImageView) findViewById(R.id.category_item_ico);
        mName = (TextView) findViewById(R.id.category_item_name);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        setActivated(true);
        ViewCompat.setTransitionName(mCircle, getString(R.string.trans_activity_cat_ico));
        ViewCompat.setTransitionName(mName, getString(R.string.trans_activity_cat_text));
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        setActivated(false);
        // Clearing the names as a row leaves the center keeps them with the row that is centered.
        ViewCompat.setTransitionName(mCircle, null);
        ViewCompat.setTransitionName(mName, null);
    }

    private String getString(int id) {
        return getResources().getString(id);
    }
}
