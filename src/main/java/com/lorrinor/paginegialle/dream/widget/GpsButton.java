/*
 * Keeps a three-state GPS mode as the level of the button's drawable and advances it on each
 * click. The button is its own click listener, so onClick moves the level 0→1→2→0 and then reports
 * the new value to the optional OnGpsModeChangeListener. With no drawable, clicks do nothing and
 * getGpsMode reports 0.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * Floating button that cycles through three GPS modes, stored as the drawable level.
 */
public class GpsButton extends
        FloatingActionButton implements View.OnClickListener {


    private OnGpsModeChangeListener mGpsModeListener;

    public interface OnGpsModeChangeListener {
        void onMapModeChange(int newMode);
    }

    public GpsButton(Context context) {
        super(context);
        init(null, 0);
    }

    public GpsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GpsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Starts at mode 0; passing another listener to setOnClickListener later would stop the
        // cycling, since onClick here does the advancing.
        setGpsMode(0);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Drawable drawable = getDrawable();
        if(drawable != null){

            int nextLevel = getNextGpsMode();

            drawable.setLevel(nextLevel);

            if(mGpsModeListener != null){
                mGpsModeListener.onMapModeChange(nextLevel);
            }
        }
    }

    private int getNextGpsMode(){
        // Wraps modulo 3: from level 2 the next mode is (2 + 1) % 3 = 0.
        return getDrawable() != null ?
                ((getDrawable().getLevel() + 1) % 3) :
                0;
    }

    /**
     * Sets the level without notifying the listener and without a range check; a level of 5 would
     * make the next click yield (5 + 1) % 3 = 0.
     */
    public void setGpsMode(int newGpsMode){
        Drawable drawable = getDrawable();
        if(drawable != null){
            drawable.setLevel(newGpsMode);
        }
    }

    public int getGpsMode(){
        return getDrawable() == null ? 0 : getDrawable().getLevel();
    }

    public void setGpsModeChangeListener(OnGpsModeChangeListener gpsModeChangeListener){
        this.mGpsModeListener = gpsModeChangeListener;
    }

}
