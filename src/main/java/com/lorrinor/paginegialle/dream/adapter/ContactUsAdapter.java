package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorrinor.paginegialle.dream.R;

/**
 * The ways to reach us, in the order that HomeInfoFragment handles them: e-mail, a review on the
 * store, share.
 */
public class ContactUsAdapter extends ArrayAdapter<String> {

    public ContactUsAdapter(Context context) {
        // The rows keep the order of the string array, which HomeInfoFragment depends on.
        super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.contact_us_options));
    }
}
