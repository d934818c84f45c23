/*
 * Pads list items sideways to fit the screen shape. When window insets arrive, the list lets its
 * parent handle them first and then records the resulting system insets. On round screens those
 * are replaced by the bottom and side insets computed by WearUtils; on square screens the activity
 * margin is added to left and right. The nested adapter reads the stored insets each time it
 * creates a view holder, so holders created before any insets are applied get zero side padding.
 */
package it.seat.pg.wear.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lorrinor.paginegialle.dream.R;

import it.seat.pg.wear.utils.WearUtils;

/**
 * WearableListView that pads its items according to the window insets
 */
public class InsetsWearableListView extends WearableListView {

    private Rect mInsets = new Rect(0, 0, 0, 0);

    public InsetsWearableListView(Context context) {
        super(context);
    }

    public InsetsWearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetsWearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Rect getInsets() {
        return mInsets;
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        return doApplyWindowInsets((View) getParent(), insets);
    }

    /**
     * The parent's result is returned unchanged; only the rect stored here is adjusted.
     */
    public WindowInsets doApplyWindowInsets(View parent, WindowInsets insets) {
        WindowInsets result = parent.onApplyWindowInsets(insets);
        mInsets.set(
                result.getSystemWindowInsetLeft(),
                result.getSystemWindowInsetTop(),
                result.getSystemWindowInsetRight(),
                result.getSystemWindowInsetBottom());

        if (result.isRound()) {
            WindowManager win = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Replaces the rect object rather than updating it, so the system left and top values
            // read just above are discarded on round screens.
            mInsets = WearUtils.calculateBottomInsetsOnRoundDevice(
                    win.getDefaultDisplay(),
                    mInsets);
        } else {
            // Square screen: add the horizontal activity margin
            int hMargin = getResources().getDimensionPixelSize(R.dimen.pg_wear_activity_margin);
            mInsets.left += hMargin;
            mInsets.right += hMargin;
        }

        return result;
    }

    public abstract static class Adapter extends WearableListView.Adapter {

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup ViewGroup, int viewType) {
            // The cast means this adapter only works when attached to an InsetsWearableListView;
            // any other parent throws ClassCastException.
            Rect insets = ((InsetsWearableListView) ViewGroup).getInsets();
            WearableListView.ViewHolder wearableHolder = onCreateViewHolderInsets(ViewGroup, viewType);
            View view = wearableHolder.itemView;
            // Left and right become start and end padding, and the item keeps its own top and
            // bottom padding.
            view.setPaddingRelative(insets.left, view.getPaddingTop(), insets.right, view.getPaddingBottom());
            return wearableHolder;
        }

        protected abstract WearableListView.ViewHolder onCreateViewHolderInsets(ViewGroup parent, int viewType);
    }
}
