/*
 * Row holder that shows a Position as a single title line built from city, province and toponym.
 * Its creator inflates the single-text row layout and sets whether long clicks select.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.model.Position;

public class PositionViewBinder extends BaseViewBinder<Position> {

    private final TextView title;

    public PositionViewBinder(View itemView, Selector selector) {
        super(itemView, selector);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void bindView() {
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        title.setText(formatPostition());
    }

    /**
     * A toponym or province that is null, or the literal text "null" in any case, counts as
     * missing. With city Roma, province RM and toponym Centro the title is "Roma (RM) - Centro".
     * With no toponym it is "Roma (RM)", and with neither it is just "Roma".
     */
    private String formatPostition() {
        if (getModel().getToponym() == null || "null".equalsIgnoreCase(getModel().getToponym())) {
            if (getModel().getProv() == null || "null".equalsIgnoreCase(getModel().getProv())) {
                return getModel().getCity();
            }

            return String.format("%s (%s)", getModel().getCity(), getModel().getProv());
        }
        return String.format("%s (%s) - %s", getModel().getCity(), getModel().getProv(), getModel().getToponym());
    }

    public static final ViewBinderCreator<Position, BaseViewBinder<Position>> CREATOR() {
        // The default creator builds selectable rows.
        return CREATOR(true);
    }

    /**
     * The selectable flag is captured once and given to every binder this creator builds.
     */
    public static final ViewBinderCreator<Position, BaseViewBinder<Position>> CREATOR(final boolean selectable) {
        return new ViewBinderCreator<Position, BaseViewBinder<Position>>() {
            @Override
            public BaseViewBinder<Position> create(Context context, ViewGroup parent, final Selector selector) {
                View rootView = LayoutInflater.from(context).inflate(
                        R.layout.component_recents_favs_string_item, parent, false);
                PositionViewBinder binder = new PositionViewBinder(rootView, selector);
                binder.setSelectable(selectable);
                return binder;
            }
        };
    }
}
