/*
 * Binds search results to rows by handing each row to a FullResultViewBinder. The binder is chosen
 * once in the constructor through viewBinderFactory, so subclasses can supply their own.
 * ViewHolder caches a result row's views for the binder, including a gc header kept in a ViewStub
 * that is inflated on demand.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.binder.FullResultViewBinder;
import com.lorrinor.paginegialle.dream.widget.ResultItemActionView;

import it.evrelio.mobile.core.model.FullResult;

import java.util.List;

public class ResultAdapter extends ArrayAdapter<FullResult> implements View.OnClickListener {
    /**
     * Set by the constructor from viewBinderFactory; subclasses read it or assign their own
     * binder.
     */
    protected FullResultViewBinder viewBinder;

    public ResultAdapter(Context context, int resource, List<FullResult> objects, boolean showbuttons, boolean showDistance) {
        super(context, resource, objects);

        // Calls an overridable method during construction, so an override runs before any subclass
        // field initializer or constructor body and must not rely on subclass state.
        viewBinder = viewBinderFactory(context, showbuttons, showDistance, this);
    }

    /**
     * Default binder; the click listener argument is not passed on here.
     */
    protected FullResultViewBinder viewBinderFactory(Context context, boolean showButtons, boolean showDistance, View.OnClickListener reviewclickListener) {
        return new FullResultViewBinder(context, showButtons, showDistance);
    }

    /**
     * Does nothing; the adapter is handed to viewBinderFactory as a listener, but this class takes
     * no action on clicks.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder pattern is already implemented in the binder
        return viewBinder.bind(position, convertView, parent, getItem(position));
    }

    public static class ViewHolder {
        public final View itemView;
        public final TextView itemLabel;
        public final View itemTitle;
        public final ImageView logo;
        public final View textInfoWrapper;
        public final TextView name;
        public final TextView address;
        public final TextView phone;
        public final TextView subname;
        public final TextView category;
        public final RatingBar reviewsRating;
        public final TextView reviewsCount;
        public final View buttons;
        public final View callNow;
        public final View takeMeThere;
        public final View branchesMtBtn;
        public final View branchesMyPoints;
        public final ResultItemActionView mobileTopAction;
        public final TextView distance;
        public final TextView openingStatus;
        public final View bodyContainer;
        public final TextView body;
        public final ViewStub gcTopContainerStub;
        public final View gcActionContainer;
        public final ResultItemActionView gcAction1;
        public final ResultItemActionView gcAction2;
        public View resultContainer;
        /**
         * gcTopContainer, gcHeadAction and gcHeadImageView stay null until inflateGc runs.
         */
        public View gcTopContainer;
        public ResultItemActionView gcHeadAction;
        public ImageView gcHeadImageView;

        public ViewHolder(View view) {
            itemView = view;
            itemLabel = (TextView) view.findViewById(R.id.item_label);
            // itemTitle is the same view as itemLabel, not a separate lookup.
            itemTitle = itemLabel;
            logo = (ImageView) view.findViewById(R.id.logo);
            textInfoWrapper = view.findViewById(R.id.listing_text_info_wrapper);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            phone = (TextView) view.findViewById(R.id.phone);
            subname = (TextView) view.findViewById(R.id.subname);
            category = (TextView) view.findViewById(R.id.category);
            reviewsRating = (RatingBar) view.findViewById(R.id.reviews_avarage);
            reviewsCount = (TextView) view.findViewById(R.id.reviews_count);
            buttons = view.findViewById(R.id.buttons);
            // These three are searched inside the buttons view, so the layout must contain
            // R.id.buttons or these calls throw on null.
            callNow = buttons.findViewById(R.id.call_now);
            takeMeThere = buttons.findViewById(R.id.take_me_there);
            branchesMtBtn = buttons.findViewById(R.id.other_office);
            branchesMyPoints = view.findViewById(R.id.other_office_mypoints);
            mobileTopAction = (ResultItemActionView) view.findViewById(R.id.mobile_top_action);
            distance = (TextView) view.findViewById(R.id.distance);
            openingStatus = (TextView) view.findViewById(R.id.result_status);
            bodyContainer = view.findViewById(R.id.result_body);
            // bodyContainer and body both resolve R.id.result_body, so they refer to the same
            // view.
            body = (TextView) view.findViewById(R.id.result_body);
            resultContainer = view.findViewById(R.id.result_item);

            // GC part
            gcTopContainerStub = (ViewStub) itemView.findViewById(R.id.gc_result_item);
            gcActionContainer = itemView.findViewById(R.id.gc_buttons);
            gcAction1 = (ResultItemActionView) itemView.findViewById(R.id.gc_action_1);
            gcAction2 = (ResultItemActionView) itemView.findViewById(R.id.gc_action_2);
        }

        /**
         * Inflates the gc header stub at most once. A non-null gcTopContainer marks it done, which
         * matters because a ViewStub can be inflated only once. The head action and banner are
         * looked up afterwards because they exist only in the inflated layout.
         */
        public void inflateGc() {
            if (gcTopContainer==null) {
                gcTopContainer = gcTopContainerStub.inflate();
                gcHeadAction = (ResultItemActionView) itemView.findViewById(R.id.gc_head_action);
                gcHeadImageView = (ImageView) itemView.findViewById(R.id.gc_banner);
            }
        }
    }

}
