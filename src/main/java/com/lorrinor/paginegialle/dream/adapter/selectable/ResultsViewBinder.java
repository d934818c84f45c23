/*
 * Row holder that shows a FullResult as a search result: a title from ModelUtils, the raw address,
 * and the category description. It shares the recent-list row layout with the phone and request
 * rows, and its creator decides whether long clicks select.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.ModelUtils;

import it.evrelio.mobile.core.model.FullResult;

public class ResultsViewBinder extends BaseViewBinder<FullResult> {

    private final TextView title;
    private final TextView address;
    private final TextView category;

    public ResultsViewBinder(View itemView, Selector selector) {
        super(itemView, selector);

        title = (TextView) itemView.findViewById(R.id.title);
        address = (TextView) itemView.findViewById(R.id.address);
        category = (TextView) itemView.findViewById(R.id.category);
    }

    @Override
    public void bindView() {
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // The title comes from ModelUtils rather than directly from the name, so the rule for
        // choosing it lives there.
        final String title=ModelUtils.getResultTitle(getModel());
        this.title.setText(title);
        address.setText(getModel().getAddress());

        // When the categories list is null, the category view is left unchanged.
        if (getModel().getCategories() != null) {
            category.setText(getModel().getCategory().getDescription());
        }
    }

    public static final ViewBinderCreator<FullResult, BaseViewBinder<FullResult>> CREATOR() {
        return CREATOR(true);
    }

    /**
     * Each call yields a new creator. The selectable flag is captured and set on each binder it
     * builds.
     */
    public static final ViewBinderCreator<FullResult, BaseViewBinder<FullResult>> CREATOR(final boolean selectable) {
        return new ViewBinderCreator<FullResult, BaseViewBinder<FullResult>>() {
            @Override
            public BaseViewBinder<FullResult> create(Context context, ViewGroup parent, final Selector selector) {
                View rootView = LayoutInflater.from(context).inflate(
                        R.layout.component_recent_list_item, parent, false);
                ResultsViewBinder binder = new ResultsViewBinder(rootView, selector);
                binder.setSelectable(selectable);
                return binder;
            }
        };
    }
}
