/*
 * Collapsible card that lists a result's keyword and cluster data. When the detail arrives, it
 * first fills the top container from the leading keyword group if that group's type is "main",
 * making each entry an icon loaded by Picasso plus its label. Then, for each cluster, it adds a
 * titled block holding one text view per item to the elements container. The expand toggle and
 * that container's visibility follow the checked state handled in the base class.
 */
package it.seat.mobile.pg.detail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;
import com.squareup.picasso.Picasso;

import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Cluster;
import it.evrelio.mobile.core.model.FullResult;

import java.util.ArrayList;

public class DetailClusterView extends DetailChildCollapsibleCard {

    private ViewGroup layout;


    public DetailClusterView(Context context) {
        super(context);
    }

    public DetailClusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void fetchViews(LayoutInflater inflater) {
        setToggleView(findViewById(R.id.detail_card_toggle));
        layout = (ViewGroup) findViewById(R.id.elements_container);
        // Applies the current checked state at once. The setChecked call made during construction
        // ran before layout existed, when canDispatch was false, so no visibility update happened
        // then.
        onCollapseStateChange();
    }

    @Override
    protected void onCollapseStateChange() {
        PgViewUtils.bool2Visibility(layout, isChecked());
    }

    @Override
    protected boolean isInflated() {
        // The elements container marks that fetchViews has run. Both onCollapseStateChange and
        // onDetailUpdate use it.
        return layout != null;
    }

    @Override
    protected void onDetailUpdate() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        FullResult detail = getDetail();
        //Top main keywords===
        if (detail.getKeywords() != null && !detail.getKeywords().isEmpty() && "main".equals(detail.getKeywords().get(0).getType())) {
            // keywords ======================
            ViewGroup topContainer = (ViewGroup) findViewById(R.id.top_container);
            int keyw = 0;
            // Only the first keyword group is read. Entries with a null type get no view, so items
            // [typeA, null, typeB] add two keyword rows.
            for (Cluster.Item item : detail.getKeywords().get(0).getItems()) {
                keyw++;
                if (item.getType() != null) {
                    // Inflated against topContainer for its layout params but not attached; the
                    // explicit addView below attaches it.
                    LinearLayout keyWordLayout = (LinearLayout) inflater.inflate(R.layout.component_main_keyword, topContainer, false);
                    ImageView keyImage = (ImageView) keyWordLayout.findViewById(R.id.key_image);
                    Picasso.with(getContext()).load("http://img.pg.example/kwd/new/" + item.getType() + ".png").noFade().into(keyImage);
                    TextView label = (TextView) keyWordLayout.findViewById(R.id.label);
                    label.setText(item.getValue());
                    topContainer.addView(keyWordLayout);
                }
            }
        }

        if (detail.getClusters() != null) {
            for (final Cluster cluster : detail.getClusters()) {
                final ArrayList<Cluster.Item> items = cluster.getItems();

                if (items == null)
                    break;

                Ln.d("CLUSTER", String.format("Add %s, %s", cluster.getType(), cluster.getTitle()));
                // Each cluster yields one title layout, with its items becoming text views in its
                // holder, and the whole block is appended to the collapsible container.
                LinearLayout clusterInfoLayout = (LinearLayout) inflater.inflate(R.layout.component_cluster_title, layout, false);
                TextView title = (TextView) clusterInfoLayout.findViewById(it.evrelio.R.id.title);
                title.setText(cluster.getTitle());
                final int size = items.size();
                LinearLayout[] line = new LinearLayout[size];
                LinearLayout viewHolder = (LinearLayout) clusterInfoLayout.findViewById(R.id.holder);
                for (int j = 0; j < size; j++) {
                    final Cluster.Item item = items.get(j);
                    TextView text = (TextView) inflater.inflate(R.layout.component_textview, viewHolder, false);
                    text.setText(item.getValue());
                    viewHolder.addView(text);
                }
                this.layout.addView(clusterInfoLayout);
                Ln.d("CLUSTER", String.format("Added %s, %s", cluster.getType(), cluster.getTitle()));
            }
        }
    }
}
