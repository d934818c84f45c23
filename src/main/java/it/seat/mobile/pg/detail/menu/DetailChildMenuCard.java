/*
 * Shows a price-list card whose title, description and cluster rows come from a DetailMenuVm that
 * wraps a FullResult. Both setDetail and onFinishInflate end in onVmodelUpdate, which first
 * rebinds the text and rows and then sets visibility. A tap on the toggle view flips the checked
 * state, and setChecked rebuilds the rows only when the view model says the cluster list depends
 * on that state. Nothing binds until the views are fetched and the detail has a price list, so
 * setDetail works before or after inflation.
 */
package it.seat.mobile.pg.detail.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;
import com.lorrinor.paginegialle.dream.widget.CheckableCardView;
import com.lorrinor.paginegialle.dream.widget.CollapsibleTextView;

import it.evrelio.mobile.core.model.Cluster;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.service.Utils;

import java.util.List;

public class DetailChildMenuCard extends CheckableCardView {

    /**
     * Created in init by both constructors. It holds the detail until the views exist.
     */
    private DetailMenuVm mMenuVm;
    private TextView mTxtTitle;
    private CollapsibleTextView mTxtDesc;
    private ViewGroup mRowsWrapper;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DetailChildMenuCard.this.toggle();
        }
    };

    public DetailChildMenuCard(Context context) {
        super(context);

        init();
    }

    public DetailChildMenuCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mMenuVm = new DetailMenuVm();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fetch the views before binding, because isBoundable treats a null mTxtTitle as not
        // inflated and would skip onVmodelUpdate.
        fetchViews();
        findViewById(R.id.detail_card_toggle).setOnClickListener(mOnClickListener);
        onVmodelUpdate();
    }

    public void setDetail(FullResult detail) {
        mMenuVm.setDetail(detail);
        onVmodelUpdate();
    }

    public FullResult getDetail() {
        return null;
    }

    private void fetchViews() {
        mTxtTitle = (TextView) findViewById(R.id.fragment_detail_menu_main_title);
        mTxtDesc = (CollapsibleTextView) findViewById(R.id.fragment_detail_menu_main_desc);
        mRowsWrapper = (ViewGroup) findViewById(R.id.fragment_detail_menu_group_wrapper);
    }

    private boolean isInflated() {
        return mTxtTitle != null;
    }

    private boolean isBoundable() {
        return isInflated() && mMenuVm.hasValidData();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // Rows are rebuilt only when the description is empty, because then the list switches
        // between one trimmed cluster and all clusters. With a description the list is the same in
        // both states, so only visibility changes.
        if (mMenuVm.shouldRebindClustersOnCheckChange(isChecked())) {
            onDetailUpdate();
        }

        onCheckedChange();
    }

    private void onVmodelUpdate() {
        onDetailUpdate();
        onCheckedChange();
    }

    private void onCheckedChange() {
        if (isBoundable()) {
            // The description shows only when it is non-empty. The rows wrapper shows when the
            // card is checked or there is no description, so an unchecked card with an empty
            // description still shows the single trimmed cluster.
            PgViewUtils.bool2Visibility(
                    mTxtDesc,
                    !TextUtils.isEmpty(mMenuVm.getDesc()));

            PgViewUtils.bool2Visibility(
                    mRowsWrapper,
                    mMenuVm.shouldShowClusters(isChecked()));
        }
    }

    private void onDetailUpdate() {
        if (isBoundable()) {
            mTxtTitle.setText(mMenuVm.getMainTitle());
            setDesc(mMenuVm.getDesc());
            setGroups(mMenuVm.getClusterList(isChecked()));
        }
    }

    private void setDesc (String desc) {
        mTxtDesc.setText(desc);
    }

    private void setGroups (List<Cluster> clusterList) {
        // A null or empty list leaves the wrapper untouched, so rows from an earlier bind stay in
        // place.
        boolean empty = Utils.isEmpty(clusterList);
        if (!empty) {
            reset();

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            for (Cluster cluster : clusterList) {
                addGroup(inflater, cluster);
            }
        }
    }

    private void reset() {
        mRowsWrapper.removeAllViews();
    }

    private void addGroup(LayoutInflater inflater, Cluster cluster) {

        // Inflated with the wrapper as parent so it gets the wrapper's layout params, but not
        // attached; it is added explicitly after setCluster.
        final DetailMenuGroupCard group =
                (DetailMenuGroupCard) inflater.inflate(
                        R.layout.widget_detail_menu_group,
                        mRowsWrapper, false);

        group.setCluster(cluster);

        mRowsWrapper.addView(group);
    }
}
