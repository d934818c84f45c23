/*
 * Slides a header view up as a WearableListView scrolls, and decides whether to animate it back
 * into view once scrolling stops. Absolute scroll offsets move the header directly. Idle state
 * changes and central item changes both go through one snapping rule, which reads the remembered
 * central position.
 */
package it.seat.pg.wear.ui.widget;

import android.support.wearable.view.WearableListView;
import android.view.View;

/**
 * Scroll listener that moves a list header along with the list
 */
public class HeaderEntryOnScrollListener implements WearableListView.OnScrollListener {

    private View mHeader;
    public int mCentralPos = 0;
    private WearableListView mListView;

    public HeaderEntryOnScrollListener(View header, WearableListView listView) {
        mListView = listView;
        mHeader = header;
    }

    @Override
    public void onScroll(int offset) {
    }

    @Override
    public void onAbsoluteScrollChange(int offset) {
        // Only positive offsets move the header; at zero or below it keeps its last Y.
        if (offset > 0) {
            mHeader.setY(-offset);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        adjustHeaderPosition(state);
    }

    @Override
    public void onCentralPositionChanged(int i) {
        mCentralPos = i;
        adjustHeaderPosition(mListView.getScrollState());
    }

    private void adjustHeaderPosition(int state) {
        if (state == WearableListView.SCROLL_STATE_IDLE) {
            int loc = (int) mHeader.getY();
            if (loc < 0) {
                int offset = loc + mHeader.getHeight();
                // With a 100px header at Y -70, only 30px show. If the central item is not the
                // first, less than half is visible, so the header stays hidden; otherwise it
                // animates back to 0.
                if (mCentralPos != 0 && offset < mHeader.getHeight() / 2) {
                    return;
                }
                mHeader.animate().y(0).start();
            }
        }
    }
}
