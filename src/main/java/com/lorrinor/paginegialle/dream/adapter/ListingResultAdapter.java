/*
 * Renders listing search results. Each row is bound by a supplied binder that also sees the next
 * item, new rows slide in while the list advances, and rows are split into four recycling types by
 * result kind.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorrinor.paginegialle.dream.adapter.binder.FullResultViewBinder;
import com.lorrinor.paginegialle.dream.adapter.binder.ListingResultViewBinder;
import com.lorrinor.paginegialle.dream.model.ModelUtils;

import it.evrelio.mobile.core.model.FullResult;

import java.util.List;

public class ListingResultAdapter extends ResultDecoratorAdapter {
    int lastposition = 0;

    public ListingResultAdapter(Context context, int resource, List<FullResult> objects, boolean showbuttons,
                                boolean showDistance, FullResultViewBinder viewBinder){
        super(context, resource, objects, showDistance, showbuttons);
        this.viewBinder = viewBinder;
    }

    /**
     * Called from the ResultAdapter constructor before this class's constructor assigns
     * viewBinder, so at that point it returns the field's current value. The assignment in the
     * constructor is what installs the supplied binder.
     */
    @Override
    protected FullResultViewBinder viewBinderFactory(Context context, boolean showButtons, boolean showDistance, View.OnClickListener reviewclickListener) {
        return viewBinder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern is already implemented in the binder
        View view = ((ListingResultViewBinder) viewBinder).bind(position, convertView, parent, getItem(position), getCount()>position+1 ? getItem(position+1) : null);

        // Animates only when the position is at or past the previous one: going from row 5 to row
        // 6 slides in from one row-height below, while scrolling back to row 3 does not animate.
        if (position>=lastposition) {
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(600);
            view.startAnimation(anim);
        }
        lastposition = position;
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        FullResult item = getItem(position);
        // Type numbers must stay below getViewTypeCount's 4: 3 for gc items, otherwise 0, 2 or 1.
        return item.isGc() ? 3  : (ModelUtils.isGCM(item) ? 0 : (ModelUtils.isGCMBranch(item) ? 2 : 1));
    }

}
