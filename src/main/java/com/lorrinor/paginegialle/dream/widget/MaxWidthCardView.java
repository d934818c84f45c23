/*
 * Caps the card's measured width at a styled maximum by rewriting the width MeasureSpec before
 * CardView measures. The maximum is read once at construction; -3 means none, and measuring then
 * runs unchanged.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.lorrinor.paginegialle.dream.R;

/**
 * CardView whose measured width is capped at a configurable maximum.
 */
public class MaxWidthCardView extends CardView {

    private int mMaxWidth;

    public MaxWidthCardView(Context context) {
        super(context);
        init(null, 0);
    }

    public MaxWidthCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MaxWidthCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Index 0 below is the first attribute of the MaxWidthCardView styleable.
        final TypedArray a =
                getContext().obtainStyledAttributes(
                        attrs,
                        R.styleable.MaxWidthCardView,
                        defStyle,
                        0);

        // -3 marks "no max width set"
        mMaxWidth = a.getDimensionPixelSize(0, -3);

        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        widthMeasureSpec = mMaxWidth != -3 ? getMaxWidthMeasureSpec(widthMeasureSpec) : widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getMaxWidthMeasureSpec(int widthMeasureSpec) {
        int result = widthMeasureSpec;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED falls through unchanged, so the cap only narrows AT_MOST and EXACTLY specs.
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                int resCurrentSize = MeasureSpec.getSize(widthMeasureSpec);
                // Keeps the mode and lowers only the size: with a max of 600, AT_MOST 900 becomes
                // AT_MOST 600, while EXACTLY 400 is left alone.
                if (resCurrentSize > mMaxWidth) {
                    int resNewSize = Math.min(mMaxWidth, resCurrentSize);
                    result = MeasureSpec.makeMeasureSpec(resNewSize, mode);
                }
        }
        return result;
    }

}
