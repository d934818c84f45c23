// Stand-in for the Android Wear support library's page dots, for local runs and tests: not the real library.
// One dot for each column of the pager's current row, the current one brighter.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private GridViewPager pager;

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (12 * density));
    }

    public void setPager(GridViewPager pager) {
        if (this.pager != null)
            this.pager.indicator = null;
        this.pager = pager;
        pager.indicator = this;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GridPagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null || adapter.getRowCount() == 0)
            return;
        Point current = pager.getCurrentItem();
        int count = adapter.getColumnCount(current.y);
        float gap = 10 * density;
        float x = (getWidth() - (count - 1) * gap) / 2;
        for (int i = 0; i < count; i++, x += gap) {
            // Fixed colours and sizes; the library's indicator takes them from attributes.
            paint.setColor(i == current.x ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, 3 * density, paint);
        }
    }
}
