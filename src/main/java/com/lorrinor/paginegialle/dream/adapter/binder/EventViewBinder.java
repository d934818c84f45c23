/*
 * Fills an event row from an EventResult and handles taps on its three action buttons. A row is
 * inflated once, with a ViewHolder stored as its tag. Later binds reuse that holder to set title,
 * venue, address, dates, price, opening time, the coloured category and the logo, and they tag the
 * row with its position. The same binder instance is the click listener for every row's buttons,
 * and each button carries its result as tag so onClick knows which event to act on. The macro
 * category also picks the map pin drawable.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.EventListingResultAdapter;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.utils.IntentUtils;
import com.squareup.picasso.Picasso;

import it.seat.mobile.tc.MsiteUtils;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.service.Utils;

import java.text.DateFormat;

public class EventViewBinder extends ViewBinder<EventResult> implements View.OnClickListener {

    private final Context context;

    public EventViewBinder(final Context context) {
        this.context = context;
    }

    /**
     * Stores the ViewHolder as the row's default tag, which bindView casts back on every bind.
     */
    private View buildView(final ViewGroup parent) {

        final View convertView = LayoutInflater.from(context).inflate(R.layout.component_event_result, parent, false);
        convertView.setTag(new EventListingResultAdapter.ViewHolder(convertView));

        return convertView;
    }

    @Override
    public View bind(final int position, View convertView, final ViewGroup parent, final EventResult result) {

        final View v = bindView(convertView, parent, result);
        // The position tag is set on every bind, so a recycled row never keeps the position of its
        // previous item.
        v.setTag(R.id.position, position);

        return v;
    }

    private View bindView(View convertView, ViewGroup parent, EventResult result) {

        // A null view is inflated fresh. A non-null one must carry the holder tag from buildView,
        // or the cast below fails.
        if (convertView == null) {
            convertView = buildView(parent);
        }

        final Resources resources = context.getResources();
        final DateFormat sdf = ModelUtils.getShortDateFormat();
        final EventListingResultAdapter.ViewHolder holder = (EventListingResultAdapter.ViewHolder) convertView.getTag();

        holder.title.setText(result.getName());
        holder.venue.setText(result.getVenue());
        holder.address.setText(result.getAddress());
        // This raw price text is replaced below once the free or range text is chosen.
        holder.price.setText(result.getMinPrice());

        String dates = "";

        // With no end date only the start date is shown, or nothing if that is empty too. With an
        // end date, a missing start date shows the end date alone.
        if (Utils.isEmpty(result.getEndDate())) {
            if (!Utils.isEmpty(result.getStartDate())) dates = sdf.format(result.getStartDate());
        } else {
            final String toDate = sdf.format(result.getEndDate());
            final String fromDate = Utils.isEmpty(result.getStartDate()) ? toDate : sdf.format(result.getStartDate());

            // For example, a start and end on the same day format to the same text and show once.
            // Different days give the from label with the start, a line break, then the to label
            // with the end.
            if (fromDate.equals(toDate)) {
                dates = fromDate;
            } else {
                dates = String.format("%s %s\n%s %s", resources.getString(R.string.from_date), fromDate, resources.getString(R.string.to_date), toDate);
            }
        }

        holder.dates.setText(dates);

        // Only the exact string "0.00" counts as free. Any other value, "0" included, goes through
        // the price_range string, parsed as HTML.
        if ("0.00".equals(result.getMinPrice())) {
            final String price = resources.getString(R.string.price_free);
            holder.price.setText(price);
        } else {
            final Spanned price = Html.fromHtml(resources.getString(R.string.price_range, result.getMinPrice()));
            holder.price.setText(price);
        }

        holder.time.setText(result.getOpening());

        final String macro = result.getMacroCategory();
        // The row shows the macro and category joined by a slash, and the macro string also picks
        // the text colour.
        final String categoryPath = String.format("%s / %s", macro, result.getCategory().toString());
        holder.category.setText(categoryPath);
        holder.category.setTextColor(getColor(resources, macro));

        // An empty logo clears and hides the image, so a recycled row does not keep the previous
        // image.
        if (Utils.isNotEmpty(result.getLogo())) {
            Picasso.with(context).load(result.getLogo()).into(holder.logo);
            holder.logo.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(context).cancelRequest(holder.logo);
            holder.logo.setImageDrawable(null);
            holder.logo.setVisibility(View.GONE);
        }

        // Each button's tag holds the result, so the shared listener can tell which event was
        // tapped.
        holder.setPosition.setTag(result);
        holder.setPosition.setOnClickListener(this);

        holder.share.setTag(result);
        holder.share.setOnClickListener(this);

        holder.addToCalendar.setTag(result);
        holder.addToCalendar.setOnClickListener(this);

        return convertView;
    }

    /**
     * Matches the exact lowercase macro names. Any other value, null included, gets true_blue.
     */
    private int getColor(final Resources resources, final String macro) {
        return "concerti".equals(macro) ? resources.getColor(R.color.sugar_blue) :
                "arte e cultura".equals(macro) ? resources.getColor(R.color.smoke_brown) :
                        "eventi locali".equals(macro) ? resources.getColor(R.color.malva) :
                                "spettacoli e teatro".equals(macro) ? resources.getColor(R.color.water_green) :
                                        "sport".equals(macro) ? resources.getColor(R.color.swamp) : resources.getColor(R.color.true_blue);
    }

    /**
     * The same macro names as getColor pick the pin family, with a focused variant for each.
     * Unmatched names get the generic pins.
     */
    @Override
    public int toMarkerRes(final EventResult poi, final boolean isFocused) {
        final String macro = poi.getMacroCategory();

        return "concerti".equals(macro) ? (isFocused ? R.drawable.pin_focus_concert : R.drawable.pin_concert) :
                "arte e cultura".equals(macro) ? (isFocused ? R.drawable.pin_focus_art : R.drawable.pin_art) :
                        "eventi locali".equals(macro) ? (isFocused ? R.drawable.pin_focus_event : R.drawable.pin_event) :
                                "spettacoli e teatro".equals(macro) ? (isFocused ? R.drawable.pin_focus_events : R.drawable.pin_events) :
                                        "sport".equals(macro) ? (isFocused ? R.drawable.pin_focus_sport : R.drawable.pin_sport) : (isFocused ? R.drawable.pin_focus_all : R.drawable.pin_all);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {

        // The tag is the result set in bindView. Ids other than the three buttons fall through
        // with no action.
        final EventResult result = (EventResult) v.getTag();

        switch (v.getId()) {

            case R.id.add_calendar:
                IntentUtils.addToCalendar(getContext(), result);
                break;
            case R.id.set_position:
                // Navigation is traced as page EVENTI, action NAVIGA_VERSO, before the navigator
                // opens.
                ShinyStat.getInstance().trace(ShinyStat.getInstance().builder().pag("EVENTI").action("NAVIGA_VERSO").build());
                IntentUtils.startNavigator(getContext(), result);
                break;
            case R.id.share:
                share(getContext(), result);
                break;
        }
    }

    private void share(final Context context, final EventResult result) {

        // Shares the name, address and detail page URL on three lines, with the name as subject.
        final String text = String.format("%s\n%s\n%s", result.getName(),
                result.getAddress(),
                MsiteUtils.getDetailUrl(result));

        final String subject = result.getName();

        IntentUtils.startGenericShareIntent(context, subject, text);
    }

}
