/*
 * Turns a FullResult's price list into what the menu card displays: the title, the description,
 * the clusters to list, and whether rows are shown or rebuilt. The data getters return null, and
 * shouldRebindClustersOnCheckChange returns false, when the detail or its price list is missing.
 * Callers can therefore query it before setDetail.
 */
package it.seat.mobile.pg.detail.menu;

import android.text.TextUtils;

import it.evrelio.mobile.core.model.Cluster;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.ListinoPrezzi;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;
import java.util.List;

class DetailMenuVm {

    private FullResult detail;

    public void setDetail(FullResult detail) {
        this.detail = detail;
    }

    public boolean hasValidData() {
        return detail != null
                && detail.getListinoPrezzi() != null;
    }

    /**
     * If the context of the calling object is checked we should put all clusters, if not
     * we should put 1 cluster, the first if the description is empty, else all.
     */
    List<Cluster> getClusterList(boolean currentState) {
        List<Cluster> clusterList;

        if (!hasValidData()) {
            clusterList = null;
        } else {

            ListinoPrezzi details = detail.getListinoPrezzi();
            // The full list is returned when the card is checked, when a description exists, or
            // when the groups are null or empty. Because of this, the trim below never reads index
            // 0 of an empty list.
            if (currentState
                    || !TextUtils.isEmpty(details.getDescListino())
                    || Utils.isEmpty(details.getGruppiListino())) {

                clusterList = details.getGruppiListino();
            } else {

                // Reached only when unchecked with no description. It builds a new cluster with
                // only the first cluster's title and at most its first item, so groups with 3 and
                // 5 items yield one cluster with one item.
                clusterList = new ArrayList<>();

                Cluster originalCluster = details.getGruppiListino().get(0);
                Cluster modCluster = new Cluster();
                modCluster.setTitle(originalCluster.getTitle());

                if (originalCluster.hasItems()) {
                    modCluster.addItem(originalCluster.getItems().get(0));
                }
                clusterList.add(modCluster);
            }
        }

        return clusterList;
    }

    public boolean shouldRebindClustersOnCheckChange(boolean currentState) {
        boolean flag;
        if (!hasValidData()) {
            flag = false;
        } else {
            ListinoPrezzi details = detail.getListinoPrezzi();
            // Depends only on the description, since an empty or null description is the one case
            // where getClusterList differs between states.
            flag = TextUtils.isEmpty(details.getDescListino());
        }

        return flag;
    }

    public boolean shouldShowClusters(boolean currentState) {
        return currentState || shouldRebindClustersOnCheckChange(currentState);
    }

    public String getMainTitle() {
        String title;
        if (!hasValidData()) {
            title = null;
        } else {
            ListinoPrezzi details = detail.getListinoPrezzi();
            title = details.getNomeListino();
        }

        return title;
    }

    public String getDesc() {
        String desc;
        if (!hasValidData()) {
            desc = null;
        } else {

            ListinoPrezzi details = detail.getListinoPrezzi();
            desc = details.getDescListino();
        }

        return desc;
    }
}
