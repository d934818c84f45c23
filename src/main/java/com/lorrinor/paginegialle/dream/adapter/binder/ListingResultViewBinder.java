/*
 * Picks between a GC banner row and a default listing row for each FullResult. The default row is
 * bound by the superclass and then decorated here: a colored border and title band for showcase,
 * priority and GCM/mypoints results, a phone line for ordinary results or a logo for the others,
 * and distance visibility. The GC row is always a new inflation of component_gc_result and carries
 * its own request tag built from the GC URL.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ResultAdapter;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.squareup.picasso.Picasso;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Gc;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

public class ListingResultViewBinder extends DecoratorViewBinder {


    public ListingResultViewBinder(Context context, boolean showButtons, boolean showDistance) {
        super(context, showButtons, showDistance);
    }

    @Override
    public View bind(int position, View convertView, ViewGroup parent, FullResult item) {
        return bind(position, convertView, parent, item, null);
    }

    public View bind(int position, View convertView, ViewGroup parent, FullResult item, FullResult nextItem) {
        Gc gc = item.getGc();
        // The GC layout is chosen only when the GC flag is set and the Gc object is non-null.
        boolean isGC = item.isGc() && gc != null;

        return isGC ?
                bindGCView(item, convertView, parent) :
                bindDefaultView(position, convertView, parent, item);

    }

    private View bindDefaultView(int position, View convertView, ViewGroup parent, FullResult item) {
        View view = super.bind(position, convertView, parent, item);


        item.getGc();
        Resources res = context.getResources();

        ResultAdapter.ViewHolder holder = (ResultAdapter.ViewHolder) view.getTag();

        // The background, band, logo, phone and body are reset before styling, because a recycled
        // row may have shown another result type.
        view.setBackgroundColor(Color.TRANSPARENT);
        holder.itemTitle.setVisibility(View.GONE);
        holder.logo.setVisibility(View.GONE);
        holder.phone.setVisibility(View.GONE);
        holder.bodyContainer.setVisibility(View.GONE);


        if ((item.isMobileTop() && item.getBody() != null)) {
            holder.bodyContainer.setVisibility(View.VISIBLE);
            holder.body.setText(item.getBody());
        }

        // Only one style applies, in this order: showcase, then priority, then GCM or mypoints.
        if ((item.hasShowcase())) {

            view.setBackgroundResource(R.drawable.list_border_purple);
            holder.itemTitle.setBackgroundColor(res.getColor(R.color.expo_purple));
            holder.itemTitle.setVisibility(View.VISIBLE);
            holder.itemLabel.setText(R.string.italian_excellence);
            holder.itemLabel.setTextColor(res.getColor(R.color.white));

        } else if (item.isPriority()) {


            holder.itemTitle.setVisibility(View.VISIBLE);

            view.setBackgroundResource(R.drawable.list_border_yellow);
            holder.itemTitle.setBackgroundColor(res.getColor(R.color.pg_yellow));


            // Built from the head, city and province, then upper-cased: for example, head "Bar",
            // city "Roma" and province "RM" give "BAR ROMA (RM)".
            holder.itemLabel.setText(String.format("%s %s (%s)", item.getHead(), item.getCity(), item.getProvince()).toUpperCase());

        } else if (ModelUtils.isGCM(item) || item.isMypoints()) {
            //gcm here
            view.setBackgroundResource(R.drawable.list_border_gray);
            // The title comes from the GCM top data when present, otherwise from the name for
            // mypoints results. With no title, the band stays hidden but the gray border remains.
            String title = null;
            if (item.getGcTopM() != null) {
                title = item.getGcTopM().getTitle();
            } else if (item.isMypoints()) {
                title = item.getName();
            }

            if (title != null) {
                holder.itemTitle.setVisibility(View.VISIBLE);
                holder.itemTitle.setBackgroundColor(res.getColor(R.color.pg_category_gray));
                holder.itemLabel.setText(title);
            }
        }
        // Ordinary results show their first phone number. Priority, mobile-top and GCM-branch
        // results show the logo instead, and only when a logo URL is present.
        if (!(item.isPriority() || item.isMobileTop() || ModelUtils.isGCMBranch(item))) {
            if (!(Utils.isEmpty(item.getPhones()))) {
                String phoneString = context.getString(R.string.listing_phone, item.getPhones().get(0).getNumber());
                holder.phone.setText(phoneString);
                holder.phone.setVisibility(View.VISIBLE);
            }
        } else {

            if (Utils.isNotEmpty(item.getLogo())) {
                Picasso.with(context).load(item.getLogo()).noFade().into(holder.logo);
                holder.logo.setVisibility(View.VISIBLE);
            }

        }



        // Distance visibility is set here, after the superclass set only its text, using the
        // binder's showDistance flag.
        holder.distance.setVisibility(isShowDistance() ? View.VISIBLE : View.GONE);


        return view;
    }

    /**
     * convertView is never reused; every call inflates a new row that loads the large banner and
     * gets an accessibility description naming the Gc.
     */
    private View bindGCView(FullResult item, View convertView, ViewGroup parent) {
        View view = null;
        Gc gc = item.getGc();
        Resources res = context.getResources();
        if ((item.isGc()) && (gc != null)) {
            view = LayoutInflater.from(context).inflate(R.layout.component_gc_result, parent, false);
            ImageView gcBanner = (ImageView) view.findViewById(R.id.gc_banner);
            Picasso.with(context).load(gc.getBanner().getLarge()).noFade().into(gcBanner);
            gcBanner.setContentDescription(res.getString(R.string.accessibility_gcbanner, gc.getName()));
            view.setTag(R.id.request, Request.fromUrl(gc.getUrl(), true));
        }
        return view;
    }
}
