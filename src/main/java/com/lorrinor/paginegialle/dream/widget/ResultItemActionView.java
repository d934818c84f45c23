/*
 * Compound action item made of an icon and a label inflated from widget_result_action. Each
 * constructor inflates the layout and, when XML attributes are present, applies the styled text,
 * image and text size. The one- and two-argument constructors use resultItemActionStyle as the
 * default style attribute, the others pass theirs through, and defStyleRes goes unused. The
 * setters and the getter then work directly on the two child views.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

public class ResultItemActionView extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    public ResultItemActionView(Context context) {
        super(context);
        setupView(null, R.attr.resultItemActionStyle);
    }

    public ResultItemActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(attrs, R.attr.resultItemActionStyle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ResultItemActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResultItemActionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(attrs, defStyleAttr);
    }

    private void setupView(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this layout returns this layout, so the lookups below search its new
        // children.
        View view = inflater.inflate(R.layout.widget_result_action, this, true);

        imageView = (ImageView) view.findViewById(R.id.item_action_image);
        textView = (TextView) view.findViewById(R.id.item_action_label);

        // With null attrs, as from the one-argument constructor, no styled values are applied, not
        // even theme defaults.
        if(attrs != null){
            setupResources(attrs, defStyle);
            setupTextSize(attrs, defStyle);
        }

    }

    private void setupResources(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.ResultItemActionView, defStyle, 0);

        // Indexes 0 and 1 follow the attribute order in the ResultItemActionView styleable;
        // missing values keep the layout's own text and image.
        String text = typedArray.getString(0);
        if(text != null) {
            textView.setText(text);
        }

        Drawable image = typedArray.getDrawable(1);
        if(image != null){
            imageView.setImageDrawable(image);
        }

        typedArray.recycle();

    }

    private void setupTextSize(AttributeSet attrs, int defStyle) {
        int[] attrsArray = new int[1];
        attrsArray[0] = android.R.attr.textSize;

        TypedArray typedArray = getContext().getTheme().
                obtainStyledAttributes(attrs, attrsArray, defStyle, 0);

        // Rounded to whole pixels: 14sp at a scale of 2 arrives as 28 and is applied as pixels, so
        // it is not scaled twice; 0 keeps the layout's size.
        float textSize = typedArray.getDimensionPixelSize(0,0);

        if (textSize != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        typedArray.recycle();
    }

    public void setActionText(String actionText){
        textView.setText(actionText);
    }

    public void setActionImage(int resourceIdImage){
        imageView.setImageResource(resourceIdImage);
    }

    public Drawable getActionImage(){
        return imageView.getDrawable();
    }
}
