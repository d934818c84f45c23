/*
 * Builds an event's detail screen in code: a scroll view holding a vertical column whose first row
 * is the event's card from EventViewBinder. The HTML description and a button to the event's web
 * page follow, each only when its field is not empty. The event comes from the fragment's
 * arguments and is kept in mEvent for the button's click handler.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.WebActivity;
import com.lorrinor.paginegialle.dream.adapter.binder.EventViewBinder;

import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.service.Utils;

/**
 * The detail of an event (argument "ListingOnMapActivity.result"): its card as in the listing,
 * with share, calendar and map, then its description and a link to its page.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener {

    private EventResult mEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument must hold an EventResult. If it is missing, mEvent is null and the binder
        // and getters below fail.
        mEvent = (EventResult) getArguments().getSerializable("ListingOnMapActivity.result");
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        content.addView(new EventViewBinder(getActivity()).bind(null, content, mEvent));
        // One padding value is used on all four sides of the description.
        int padding = getResources().getDimensionPixelSize(R.dimen.event_detail_padding);
        if (Utils.isNotEmpty(mEvent.getDescription())) {
            TextView description = new TextView(getContext());
            description.setId(R.id.description);
            description.setPadding(padding, padding, padding, padding);
            // The description is HTML, so Html.fromHtml turns its tags into styled text before it
            // is shown.
            description.setText(Html.fromHtml(mEvent.getDescription()));
            content.addView(description);
        }
        if (Utils.isNotEmpty(mEvent.getUrl())) {
            Button site = new Button(getContext());
            site.setId(R.id.url);
            site.setText(R.string.event_site);
            // The fragment listens only to this button, so onClick does not check which view was
            // tapped.
            site.setOnClickListener(this);
            content.addView(site);
        }
        return scroll;
    }

    @Override
    public void onClick(View v) {
        // The event's URL and name are passed to WebActivity, which builds the intent that opens
        // the page inside the app.
        startActivity(WebActivity.openWithUrl(getActivity(), mEvent.getUrl(), mEvent.getName()));
    }
}
