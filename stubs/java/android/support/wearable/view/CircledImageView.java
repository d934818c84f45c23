// Stand-in for the Android Wear support library's round image, for local runs and tests: not the real library.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    private final Path circle = new Path();

    public CircledImageView(Context context) {
        super(context);
    }

    /**
     * Only ImageView attributes take effect; the Wear library's circle colour, radius and border
     * attributes are not read.
     */
    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
