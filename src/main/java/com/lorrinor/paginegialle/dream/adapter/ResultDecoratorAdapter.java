/*
 * Result adapter whose rows are drawn by a DecoratorViewBinder instead of the default binder.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.view.View;

import com.lorrinor.paginegialle.dream.adapter.binder.DecoratorViewBinder;
import com.lorrinor.paginegialle.dream.adapter.binder.FullResultViewBinder;

import it.evrelio.mobile.core.model.FullResult;

import java.util.List;

public class ResultDecoratorAdapter extends ResultAdapter {

    public ResultDecoratorAdapter(Context context, int resource, List<FullResult> objects, boolean showbuttons,
                                  boolean showDistance) {
        super(context, resource, objects, showDistance, showbuttons);
    }

    @Override
    protected FullResultViewBinder viewBinderFactory(Context context, boolean showButtons, boolean showDistance, View.OnClickListener reviewclickListener) {
        return new DecoratorViewBinder(context, false, showDistance);
    }
}
