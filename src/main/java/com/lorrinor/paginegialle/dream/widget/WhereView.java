/*
 * Shows a location label in a child TextView and, in mode 1, follows position updates from the
 * MyLocation singleton as its Observer. The mode defaults to 1 or comes from a parcelled GeoTarget
 * passed through updateWithBundle; onModeChange then registers or unregisters the observer and
 * refreshes the text. Each incoming Position replaces the current target and is forwarded to an
 * optional listener. A lazily built static fallback target fills in when no position is known and
 * the fake-position attribute is set.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetCurrLoc;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;

import java.util.Observable;
import java.util.Observer;

public class WhereView extends FrameLayout implements Observer {

    // View
    private TextView mText;

    // geo mode: 0 none, 1 current location, 2 town, 3 area
    private int mMode;
    private GeoTarget mGeoTarget;
    private OnPositionUpdateListener mOnPositionListener;
    /**
     * Static, so one instance is shared by every WhereView; its label string is taken from the
     * context of whichever view first calls getFakeTarget.
     */
    private static GeoTarget sFake;
    // attributes
    private boolean mInitWithFakePosition;

    public WhereView(Context context) {
        super(context);
        initAttrs(null, 0);
        init(context);
    }

    public WhereView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
        init(context);
    }

    public WhereView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WhereView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Mode 1 is the default, so a view that never receives a bundle follows the current
        // location once it is attached.
        mMode = 1;
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WhereView, defStyle, 0);

        // Reads the first attribute of the WhereView styleable and falls back to false when it is
        // unset or attrs is null.
        boolean f = a.getBoolean(0, false);
        setInitWithFakePosition(f);

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mText stays null until inflation finishes, so the layout must contain a child with id
        // where_text before updateText runs.
        mText = (TextView) findViewById(R.id.where_text);
    }

    public void setInitWithFakePosition(boolean initWithFakePosition) {
        mInitWithFakePosition = initWithFakePosition;
    }

    public void updateWithBundle(Bundle mBundle) {
        if (mBundle != null && mBundle.containsKey("WhereSelectionActivity.geo")) {
            // A bundle selection turns the fallback off. Mode is reset to 0 first, so a null
            // parcel leaves mode 0; that mode unregisters the observer and leaves the text
            // unchanged.
            mInitWithFakePosition = false;
            mMode = 0;
            mGeoTarget = mBundle.getParcelable("WhereSelectionActivity.geo");
            if (mGeoTarget != null)
                mMode = mGeoTarget.geoMode;
            onModeChange();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor so the preview never touches the MyLocation singleton.
        if (!isInEditMode())
            onModeChange();
    }

    private void onModeChange() {
        // Only mode 1 observes. Modes 0, 2 and 3 all take the default branch, and deleteObserver
        // on an unregistered observer does nothing.
        switch (mMode) {
            case 1:
                MyLocation.getInstance().addObserver(this);
                break;
            case 2:
            default:
                MyLocation.getInstance().deleteObserver(this);
                break;
        }
        updateText();
    }

    private void updateText() {
        if (getContext() != null) {
            switch (mMode) {
                case 1:
                    // With a known current position, the label is a generic "near" string rather
                    // than the address.
                    if (
                            (mGeoTarget != null) && mGeoTarget.hasPayload()
                            ) {
                        mText.setText(R.string.location_near);
                    } else {
                        if (mInitWithFakePosition)
                            mText.setText(getFullAddress(getContext(), (Position) getFakeTarget().getPayload()));
                        else
                            mText.setText(R.string.location_unknown);
                    }
                    break;
                case 2:
                    if ((mGeoTarget != null) && mGeoTarget.hasPayload())
                        mText.setText(getFullAddress(getContext(), (Position)
                                mGeoTarget.getPayload()));
                    else
                        mText.setText(R.string.location_unknown);
                    break;
                case 3:
                    mText.setText(R.string.location_area);
                    break;
            }
        }

    }

    public static String getFullAddress(Context ctx, Position pos) {
        // The literal text "null", in any case, counts as missing. For example, a toponym and a
        // province give the city-province-toponym format, a province alone gives city-province,
        // and neither gives the raw city, which may itself be null.
        if (pos.getToponym() != null && !"null".equalsIgnoreCase(pos.getToponym()))
            if (pos.getProv() != null && !"null".equalsIgnoreCase(pos.getProv()))
                return ctx.getString(R.string
                        .location_addr_city_prov_topo, pos.getCity(), pos.getProv(), pos.getToponym());
            else
                return ctx.getString(R.string
                        .location_addr_city_topo, pos.getCity(), pos.getToponym());
        else if (pos.getProv() != null && !"null".equalsIgnoreCase(pos.getProv()))
            return ctx.getString(R.string
                    .location_addr_city_prov, pos.getCity(), pos.getProv());
        else
            return pos.getCity();
    }

    public int getGeoMode() {
        return mMode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the singleton from holding a detached view; attaching
        // again re-registers through onModeChange.
        MyLocation.getInstance().deleteObserver(this);
    }


    /**
     * fake_it_if_null only matters in mode 1; every other mode returns the stored target, which
     * may be null.
     */
    public GeoTarget getGeoTarget(boolean fake_it_if_null) {
        GeoTarget finalTarget = null;
        switch (mMode) {
            case 1: {
                finalTarget = mGeoTarget;
                if (finalTarget == null && fake_it_if_null)
                    finalTarget = getFakeTarget();
                break;
            }
            case 2:
            default:
                finalTarget = mGeoTarget;
                break;
        }

        return finalTarget;
    }

    public final GeoTarget getFakeTarget() {
        if (sFake == null) {
            sFake = new GeoTargetCurrLoc(
                    new Position(41.894820d, 12.493610d, getContext().getString(R
                            .string.location_main_rome), "RM", null)
            );
        }

        return sFake;
    }

    // position updater
    @Override
    public void update(Observable observable, Object data) {
        // Updates are ignored outside mode 1. Each accepted Position builds a new target, so the
        // text and the listener both see the latest fix.
        if (data instanceof Position && mMode == 1) {
            mGeoTarget = new GeoTargetCurrLoc((Position) data);
            updateText();
            dispatchPositionChange();
        }
    }

    private void dispatchPositionChange() {
        // The listener gets the payload of the target just built in update, so it is never the
        // fallback position.
        if (mOnPositionListener != null)
            mOnPositionListener.onPositionUpdate((Position) mGeoTarget.getPayload());
    }

    public void setPositionListener(OnPositionUpdateListener listener) {
        mOnPositionListener = listener;
    }

    public interface OnPositionUpdateListener {
        void onPositionUpdate(Position position);
    }
}
