/*
 * Row holder that shows a saved search Request. The search text is the title, the place searched
 * is the second line, and the category line is hidden. It reuses the recent-list row layout and,
 * like the other binders, comes from a creator that fixes whether long clicks select.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.Request;

public class RequestViewBinder extends BaseViewBinder<Request> {

    private final TextView title;
    private final TextView address;
    private final TextView category;

    public RequestViewBinder(View itemView, Selector selector) {
        super(itemView, selector);

        title = (TextView) itemView.findViewById(R.id.title);
        address = (TextView) itemView.findViewById(R.id.address);
        category = (TextView) itemView.findViewById(R.id.category);
    }

    @Override
    public void bindView() {
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // The "descVcc" parameter is looked up with the value of the "what" parameter passed as
        // the second argument to getParam.
        final String title = getModel().getParam("descVcc", getModel().getParam("what"));
        this.title.setText(title);
        final String itemText;
        // A national search takes precedence over a where search, and anything else is labelled as
        // the current position. The national label keeps its leading space.
        if (getModel().isNationalSearch()) {
            itemText = " Italia";
        } else if (getModel().isWhereSearch()) {
            itemText = getModel().getParam("where");
        } else {
            itemText = "posizione attuale";
        }

        address.setText(itemText);
        // Hidden because the shared row layout has a category line that this row does not fill.
        category.setVisibility(View.GONE);
    }

    public static final ViewBinderCreator<Request, BaseViewBinder<Request>> CREATOR() {
        // The default creator builds selectable rows.
        return CREATOR(true);
    }

    public static final ViewBinderCreator<Request, BaseViewBinder<Request>> CREATOR(final boolean selectable) {
        return new ViewBinderCreator<Request, BaseViewBinder<Request>>() {
            @Override
            public BaseViewBinder<Request> create(Context context, ViewGroup parent, final Selector selector) {
                View rootView = LayoutInflater.from(context).inflate(
                        R.layout.component_recent_list_item, parent, false);
                RequestViewBinder binder = new RequestViewBinder(rootView, selector);
                binder.setSelectable(selectable);
                return binder;
            }
        };
    }
}
