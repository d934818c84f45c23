/*
 * Row holder that shows a FullResult as a phone entry: the name as title, a one-line address built
 * by formatAddress, and the first phone number in the category field. Instances come from a
 * creator that inflates the recent-list row layout and sets whether the row takes part in
 * long-click selection.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.FullResult;

public class PhoneViewBinder extends BaseViewBinder<FullResult> {

    private final TextView title;
    private final TextView address;
    private final TextView category;

    public PhoneViewBinder(View itemView, Selector selector) {
        super(itemView, selector);

        title = (TextView) itemView.findViewById(R.id.title);
        address = (TextView) itemView.findViewById(R.id.address);
        category = (TextView) itemView.findViewById(R.id.category);
    }

    @Override
    public void bindView() {
        // Both listeners are this holder, so clicks and long clicks are handled by BaseViewBinder.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        title.setText(getModel().getName());
        address.setText(formatAddress(getModel().getAddress(), getModel().getZip(), getModel().getCity(), getModel().getProvince()));
        // The category field shows the first phone number, if any
        if (getModel().getPhones() != null && !getModel().getPhones().isEmpty()) {
            category.setText(getModel().getPhones().get(0).getNumber());
        } else {
            // Setting null clears text left over when the holder is recycled from an item that had
            // a phone.
            category.setText(null);
        }
    }

    /**
     * The default creator builds selectable rows.
     */
    public static final ViewBinderCreator<FullResult, BaseViewBinder<FullResult>> CREATOR() {
        return CREATOR(true);
    }

    /**
     * Each call returns a new creator. The flag is captured and applied to every binder it
     * creates.
     */
    public static final ViewBinderCreator<FullResult, BaseViewBinder<FullResult>> CREATOR(final boolean selectable) {
        return new ViewBinderCreator<FullResult, BaseViewBinder<FullResult>>() {
            @Override
            public PhoneViewBinder create(Context context, ViewGroup parent, final Selector selector) {
                View rootView = LayoutInflater.from(context).inflate(
                        R.layout.component_recent_list_item, parent, false);
                PhoneViewBinder binder = new PhoneViewBinder(rootView, selector);
                binder.setSelectable(selectable);
                return binder;
            }
        };
    }

    /**
     * Starts from the city and prepends outward to build "address, zip city (province)", leaving
     * out each null part along with its separator. For example, address Via Roma 1, zip 00100,
     * city Roma and province RM give "Via Roma 1, 00100 Roma (RM)". With zip null the result is
     * "Via Roma 1, Roma (RM)".
     */
    private String formatAddress(String address, String zip, String city, String province) {
        String result = city;
        if (province != null) {
            result += " (" + province + ")";
        }

        if (zip != null) {
            result = zip + " " + result;
        }

        if (address != null) {
            result = address + ", " + result;
        }

        return result;
    }
}
