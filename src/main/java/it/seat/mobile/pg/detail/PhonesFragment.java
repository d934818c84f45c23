/*
 * Shows a listing's phone numbers in a collapsible block. The first number is always visible in
 * the header, and any others are added hidden and toggled by the expand and collapse arrows. Where
 * the device has telephony, tapping a number logs ShinyStat and analytics events. It then stores
 * the listing at the front of a recent-called list in Config under ".called" and opens the dialer
 * with that number.
 */
package it.seat.mobile.pg.detail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.utils.AnalyticsManager;

import it.evrelio.core.service.Config;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;

public class PhonesFragment extends DetailChildFragment implements View.OnClickListener {

    /**
     * Cap used when trimming the recent-called list in addToRecentCalled.
     */
    private static int RECENT_CALLED_LIMIT = 10;
    /**
     * A separate copy of the listing, assigned in onCreateView from getDetail.
     */
    private FullResult detail;
    ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so its fields survive
        // recreation of the activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.collapsable_component, container, false);
        view.requestFocus();
        LinearLayout title = (LinearLayout) view.findViewById(R.id.top_container);
        final ImageView arrExp = (ImageView) view.findViewById(R.id.expand_yellow_down);
        final ImageView arrColl = (ImageView) view.findViewById(R.id.collapse_yellow_up);


        detail = getDetail();
        // At least one phone is required, because index 0 is read unconditionally for the header.
        ArrayList<Phone> phones = detail.getPhones();
        title.addView(buildPhone(phones.get(0)));
        final int phsize = phones.size();
        Ln.d("PhonesFragment", "size " + phsize);
        // With a single number there is nothing to expand, so both arrows are hidden and no
        // listeners are set.
        if (phsize == 1) {
            arrExp.setVisibility(View.GONE);
            arrColl.setVisibility(View.GONE);
        }
        else {
            // the first phone is always shown in the header; the others can be expanded
            final ViewGroup[] phsView = new ViewGroup[phsize];
            // Slot 0 of phsView stays empty, since the first phone lives in the header. Both
            // toggle loops start at 1 for this reason.
            for (int i = 1; i < phsize; i++) {
                phsView[i] = buildPhone(phones.get(i));
                view.addView(phsView[i]);
                phsView[i].setVisibility(View.GONE);
            }
            // Expanding swaps the arrows and shows every extra number. The collapse listener below
            // reverses each step.
            arrExp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arrExp.setVisibility(View.GONE);
                    arrColl.setVisibility(View.VISIBLE);
                    for (int i = 1; i < phsView.length; i++) {
                        phsView[i].setVisibility(View.VISIBLE);
                    }

                }
            });
            arrColl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arrExp.setVisibility(View.VISIBLE);
                    arrColl.setVisibility(View.GONE);
                    for (int i = 1; i < phsView.length; i++) {
                        phsView[i].setVisibility(View.GONE);

                    }
                }
            });
        }

        view.requestFocus();

        return view;
    }

    private ViewGroup buildPhone(Phone phone) {
        // The view is inflated without a parent; the caller adds it to either the header or the
        // block.
        ViewGroup phoneLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.component_phone_normal, null);
        // The raw number is kept as a tag, and onClick reads it back to build the tel: URI.
        phoneLayout.setTag(R.id.call_number, phone.getNumber());
        TextView phoneTextView = (TextView) phoneLayout.findViewById(R.id.phone_number);
        phoneTextView.setText(phone.getNumber());
        ImageView phoneImage = (ImageView) phoneLayout.findViewById(R.id.phone_image);
        // Types not listed here keep the layout's default image.
        switch (phone.getType()) {
            case fisso:
            case numero_verde:
                phoneImage.setImageResource(R.drawable.phone);
                break;
            case satellitare:
            case cellulare:
                phoneImage.setImageResource(R.drawable.mobile);
                break;
            case fax:
            case telex:
            case fax_verde:
                phoneImage.setImageResource(R.drawable.fax);
                break;
        }
        // Without telephony no click listener is set, so the number is shown but cannot be tapped.
        boolean hasTelephony = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasTelephony) {
                phoneLayout.setOnClickListener(this);
        }
        return phoneLayout;
    }

    @Override
    public void onClick(View v) {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(getDetail())
                .action("OPERATORE").build());
        AnalyticsManager.getInstance().traceCall(getDetail());
        addToRecentCalled(getDetail());
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        callIntent.setData(Uri.parse("tel:" + v.getTag(R.id.call_number)));
        getActivity().startActivity(callIntent);
    }
    /**
     * Keeps a newest-first list of called listings as JSON in Config.
     */
    private void addToRecentCalled(FullResult detail) {

        Config config = Config.getInstance();
        String recentCalled = config.get(".called");
        Response savedData;
        // An empty or missing stored value starts a fresh Response with an empty results list.
        if (Utils.isNotEmpty(recentCalled))
            savedData = Response.fromString(recentCalled);
        else {
            savedData = new Response();
            savedData.setResults(new ArrayList<>());
        }

        // If the stored text could not be parsed to results, nothing is added; a null Response
        // from parsing is not saved below.
        if (savedData != null && savedData.getResults() != null) {
            savedData.getResults().add(0, detail);
            // Adding then trimming keeps at most 9 entries. For example, with 9 stored, the add
            // makes 10, which reaches the limit, so index 9 is removed and 9 remain. With 8
            // stored, the add makes 9, which is below 10, so nothing is removed.
            if (savedData.getResults().size() >= RECENT_CALLED_LIMIT)
                savedData.getResults().remove(RECENT_CALLED_LIMIT - 1);
        }
        if (savedData != null)
            config.set(".called", savedData.toJson());

    }


}
