/*
 * Renders one cluster as a title followed by one row per item, using the item value as the row
 * title and its type, formatted, as the price. Binding runs from both setCluster and
 * onFinishInflate through dispatchModelUpdate. It proceeds only once the cluster is set and the
 * title view is found, so either call order works. Each bind removes the earlier rows before
 * adding new ones and leaves the two leading children in place.
 */
package it.seat.mobile.pg.detail.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.Cluster;
import it.evrelio.mobile.core.service.Utils;

public class DetailMenuGroupCard extends LinearLayoutCompat {

    private Cluster mCluster;
    
    private TextView mTitle;
     
    public DetailMenuGroupCard(Context context) {
        super(context);
    }

    public DetailMenuGroupCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailMenuGroupCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fetchViews();
        dispatchModelUpdate();
    }

    private void fetchViews() {
        mTitle = (TextView) findViewById(R.id.fragment_detail_menu_group_title);
    }

    /**
     * Skips binding before inflation (mTitle null) or before a cluster arrives; whichever of the
     * two comes last triggers bindView.
     */
    private void dispatchModelUpdate() {
        if (mCluster != null
                && mTitle != null) {
            bindView();
        }
    }

    public void setCluster(Cluster cluster) {
        mCluster = cluster;
        dispatchModelUpdate();
    }

    private void bindView() {
        mTitle.setText(mCluster.getTitle());

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        setRows(inflater);
    }

    private void setRows(final LayoutInflater inflater) {
        resetRows();

        if (!Utils.isEmpty(mCluster.getItems())) {
            // The row index starts at 0, so the first row gets background level 0, the second
            // level 1 and the third level 0 again.
            int top = 0;
            try {
                for (Cluster.Item item : mCluster.getItems()) {
                    final String title = item.getValue();
                    final String price = item.getType();
                    addView(createRow(inflater, title, price, top++));
                }
            } catch (final NumberFormatException ignored) {

            }
        }
    }

    private View createRow (final LayoutInflater inflater,
                            final String title,
                            final String price,
                            final int rowIndex) {

        final View row = inflater.inflate(R.layout.widget_detail_menu_row, this, false);
        ((TextView) row.findViewById(R.id.fragment_detail_menu_group_row_title)).setText(title);
        ((TextView) row.findViewById(R.id.fragment_detail_menu_group_row_price))
                .setText(getResources().getString(R.string.menu_group_row_price_format, price));

        // alternate row backgrounds
        row.getBackground().setLevel(rowIndex % 2);

        return row;
    }

    // keeps the first two children (header views), removes the rows
    private void resetRows() {
        // Always removes index 2 so the later rows shift down; with five children it runs three
        // times and leaves two.
        while (getChildCount() > 2) {
            removeViewAt(2);
        }
    }
}
