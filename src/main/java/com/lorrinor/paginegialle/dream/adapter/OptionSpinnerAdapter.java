/*
 * Lets a spinner of Option objects show each option's label instead of its toString text, both in
 * the closed spinner and in its drop-down rows.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import it.evrelio.mobile.core.model.Option;

/**
 * Shows the estimate options by their label, in the spinner and in its drop-down.
 */
public class OptionSpinnerAdapter extends ArrayAdapter<Option> {

    public OptionSpinnerAdapter(Context context, int resource, List<Option> options) {
        super(context, resource, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The label overwrites whatever text the superclass put in the row. The row layout must hold a
     * TextView with id android.R.id.text1, or findViewById returns null and setText throws.
     */
    private View label(View view, int position) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getLabel());
        return view;
    }
}
