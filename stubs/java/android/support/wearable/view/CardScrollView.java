// Stand-in for the Android Wear support library's card scroller, for local runs and tests: not the real library.
// A ScrollView whose one child, the card, sits at the bottom (or top) while it is shorter than the view.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;

public class CardScrollView extends ScrollView {
    private int cardGravity = Gravity.TOP;

    public CardScrollView(Context context) {
        super(context);
    }

    public CardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardGravity(int gravity) {
        cardGravity = gravity;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View card = getChildCount() > 0 ? getChildAt(0) : null;
        int room = getHeight() - getPaddingBottom() - (card != null ? card.getBottom() : 0);
        if (card != null && room > 0 && (cardGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
            card.offsetTopAndBottom(room);
    }
}
