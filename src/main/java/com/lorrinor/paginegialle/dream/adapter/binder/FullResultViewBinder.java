/*
 * Binds a FullResult into a listing row inflated from component_listing_item, keeping a
 * ResultAdapter.ViewHolder as the row's default tag. bind fills the text fields and rating first,
 * then lays out the mobile-top buttons, the GC/GCM header and action buttons, the distance and the
 * branch buttons, and finally tags the row with a Request parsed from the result URL. The order of
 * these steps matters: layoutIsMultisede runs after layoutDefaultActions so it can hide the
 * take-me-there button that layoutDefaultActions leaves untouched for multisede results. Every
 * helper resets the views it may have shown, because rows are recycled between results.
 * toMarkerRes maps a result's type and focus state to a map pin drawable.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.ResultAdapter;
import com.lorrinor.paginegialle.dream.listener.GCMClickListener;
import com.lorrinor.paginegialle.dream.listener.MultiSedeOnClickListener;
import com.lorrinor.paginegialle.dream.listener.NewOfferButtonsOnClickListener;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;
import com.lorrinor.paginegialle.dream.widget.ResultItemActionView;
import com.squareup.picasso.Picasso;

import it.evrelio.mobile.core.model.Action;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Reviews;
import it.evrelio.mobile.core.service.Utils;

import java.util.List;

public class FullResultViewBinder extends ViewBinder<FullResult> {

    // Normal, Mobiletop, Priority (NotFocused / Focused)
    private static final int[][] sItemTypeToMarker = new int[][]{
            {R.drawable.pin_place, R.drawable.pin_focus},
            {R.drawable.pin_priority, R.drawable.pin_focus},
            {R.drawable.pin_yellow, R.drawable.pin_focus},
    };

    /**
     * showButtons gates the mobile-top button bar and showDistance gates the distance text. Both
     * are fixed per binder, so a recycled row never needs a hidden distance restored.
     */
    private final boolean showButtons;
    private final boolean showDistance;
    /**
     * Used by the click listeners, Picasso and drawable lookups in the helpers, while bind reads
     * strings through the parent's context.
     */
    protected final Context context;

    /**
     * gc actions...
     */
    public enum GCActionType {
        take_me_there(R.drawable.take_me_there, R.drawable.appwidget_selectable_dark_background),
        our_office(R.drawable.fissa_incontro, R.drawable.pg_gc_selector),
        mostra_sedi(R.drawable.mostra_sedi, R.drawable.pg_gc_selector),
        mostra_su_mappa(R.drawable.mostra_su_mappa, R.drawable.pg_gc_selector),
        fissa_incontro(R.drawable.fissa_incontro, R.drawable.pg_gc_selector),
        call_now(R.drawable.call_now, R.drawable.appwidget_selectable_background),
        prenota(R.drawable.prenota, R.drawable.pg_gc_selector),
        preventivo(R.drawable.preventivo, R.drawable.pg_gc_selector),
        lascia_numero(R.drawable.lascia_numero, R.drawable.pg_gc_selector),
        app(R.drawable.app, R.drawable.pg_gc_selector),
        offerte(R.drawable.offerte, R.drawable.pg_gc_selector),
        servizi(R.drawable.servizi_prodotti, R.drawable.pg_gc_selector),
        prodotti(R.drawable.servizi_prodotti, R.drawable.pg_gc_selector),
        facebook(R.drawable.facebook, R.drawable.pg_gc_selector),
        sito(R.drawable.sito, R.drawable.pg_gc_selector),
        gbv(R.drawable.gbv, R.drawable.pg_gc_selector),
        ecommerce(R.drawable.ecommerce, R.drawable.pg_gc_selector);
        /**
         * res is the icon drawable and color is a background drawable resource that
         * layoutTextViewForAction passes to ContextCompat.getDrawable.
         */
        int res;
        int color;

        GCActionType(int res, int color) {
            this.res = res;
            this.color = color;
        }
    }


    public FullResultViewBinder(Context context, boolean showButtons, boolean showdistance) {
        this.context = context;
        this.showButtons = showButtons;
        this.showDistance = showdistance;
    }


    /**
     * Inflates without attaching to the parent, leaving that to the adapter, and stores the holder
     * under the default tag where bind reads it back.
     */
    protected View buildView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.component_listing_item, parent, false);
        ResultAdapter.ViewHolder holder = new ResultAdapter.ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }


    @Override
    public View bind(View convertView, ViewGroup parent, FullResult item) {
        // Position 0 is still non-negative, so the name gets the numbered format with 1.
        return bind(0, convertView, parent, item);
    }

    public boolean isShowDistance() {
        return showDistance;
    }

    @Override
    public View bind(int position, View convertView, ViewGroup parent, FullResult result) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = buildView(parent);
        }
        // The request tag comes from the previous bind of this row. A row last bound to a
        // "searchgc" request is replaced by a freshly built one instead of being rebound.
        Request request = (Request) convertView.getTag(R.id.request);
        if (request != null && "searchgc".equals(request.getAction())) {
            //We can't reuse the previous view
            convertView = buildView(parent);
        }
        // ListingResultCardViewBinder copies this position tag onto its outer card view.
        convertView.setTag(R.id.position, position);
        /*** Result name ***/
        ResultAdapter.ViewHolder holder = (ResultAdapter.ViewHolder) convertView.getTag();
        // A non-negative position shows a 1-based number; for example, position 4 gives 5. A
        // negative position shows the bare name. In both cases the name falls back to the subname
        // when the name is empty.
        if (position > -1) {
            holder.name.setText(context.getString(R.string.result_listing_name, position + 1,
                    Utils.isNotEmpty(result.getName()) ? result.getName() : result.getSubname()));
        } else {
            holder.name.setText(Utils.isNotEmpty(result.getName()) ? result.getName() : result.getSubname());
        }
        holder.name.setSelected(true);

        /*** Result address ***/
        holder.address.setText(ModelUtils.formatAddress(result.getAddress(),
                result.getZip(), result.getCity(), result.getProvince(), true));

        // Hidden first so a recycled row does not keep the previous item's subname. It is shown
        // only when both name and subname are non-null.
        holder.subname.setVisibility(View.GONE);
        if (result.getSubname() != null && result.getName() != null) {
            holder.subname.setText(result.getSubname());
            holder.subname.setVisibility(View.VISIBLE);
        }
        holder.category.setVisibility(View.GONE);
        if (result.getCategory() != null) {
            holder.category.setText(result.getCategory().getDescription());
            holder.category.setVisibility(View.VISIBLE);
        }

        /*** Result reviews ***/
        Reviews review = result.getComments();
        // Ratings are skipped for GC-light and mypoints results and for results that do not
        // feature or have comments; both rating views are then hidden.
        if (!result.isGcLight() && !result.isMypoints() && result.featuresComments() && result.hasComments()) {
            bindRating(position, result, context, holder, review);
            holder.reviewsRating.setVisibility(View.VISIBLE);
            holder.reviewsCount.setVisibility(View.VISIBLE);
        } else {
            holder.reviewsRating.setVisibility(View.GONE);
            holder.reviewsCount.setVisibility(View.GONE);
        }


        // Mobile-top buttons are laid out before the GC/GCM layout and before layoutIsMultisede,
        // which may override take-me-there visibility.
        layoutDefaultActions(result, context, holder);
        layoutGCMobile(result, context, holder);


        /***Result distance ***/
        if (!showDistance) {
            holder.distance.setVisibility(View.GONE);
        } else {
            // Only the text is set here; ListingResultViewBinder sets the visibility of this view
            // afterwards.
            holder.distance.setText(formatDistance(result.getDistance(), result.getGeolevel()));
        }

        /*** Result isMultisede ***/
        layoutIsMultisede(result, holder);


        // When the URL is empty, the request tag is left as it was on the recycled row.
        if (Utils.isNotEmpty(result.getUrl())) {
            request = Request.fromUrl(result.getUrl(), true);
            convertView.setTag(R.id.request, request);

        }
        return convertView;
    }

    /**
     * Mobile-top results use branchesMtBtn and other results use branchesMyPoints. The other
     * branch button and take-me-there are hidden, so only the branch button remains for multisede
     * results.
     */
    private void layoutIsMultisede(FullResult item, ResultAdapter.ViewHolder holder) {
        //gcm pois with is_multisede are not covered here
        if (ModelUtils.isMultisede(item) && !ModelUtils.isGCM(item)) {
            View visibleBranchButton;
            View invisibleBranchButton;
            if (item.isMobileTop()) {
                visibleBranchButton = holder.branchesMtBtn;
                invisibleBranchButton = holder.branchesMyPoints;
            } else {
                visibleBranchButton = holder.branchesMyPoints;
                invisibleBranchButton = holder.branchesMtBtn;
            }
            visibleBranchButton.setOnClickListener(new MultiSedeOnClickListener(context, item));
            PgViewUtils.bool2Visibility(visibleBranchButton, true);
            PgViewUtils.bool2Visibility(invisibleBranchButton, false);
            PgViewUtils.bool2Visibility(holder.takeMeThere, false);
        } else {
            //reset the branches buttons
            PgViewUtils.bool2Visibility(holder.branchesMtBtn, false);
            PgViewUtils.bool2Visibility(holder.branchesMyPoints, false);
        }
    }

    /**
     * Builds the plural count text from review.getTotal() and inserts it into
     * listing_review_count. The star rating comes from the comments' average. It is called only
     * after hasComments() has passed.
     */
    private void bindRating(int position, FullResult result, Context context, ResultAdapter.ViewHolder holder, Reviews review) {

        ContextCompat.getColor(context, R.color.evrelio_blue);
        String reviewQtyString = context.getResources().getQuantityString(R.plurals.review_count,
                review.getTotal(), review.getTotal());
        String htmlString = context.getResources().getString(R.string.listing_review_count, reviewQtyString);
        holder.reviewsRating.setRating(result.getComments().getAverage());
        holder.reviewsCount.setText(htmlString);
    }

    /**
     * sets up the default buttons of a result. The actions of a MobileTop or priority result can be
     * CALL_NOW (if there are phones), TAKE_ME_THERE (if not multisede and not a virtual office)
     * and the mobile top url action.
     */
    private void layoutDefaultActions(FullResult result, Context context, ResultAdapter.ViewHolder holder) {
        // For multisede results takeMeThere is passed as null, so populateMobileTopActions neither
        // wires it nor changes its visibility; layoutIsMultisede hides it later.
        View wrapper = holder.buttons;


        //NB  if there are more than one branches we'll only show the multisede button
        boolean isMultisede = ModelUtils.isMultisede(result);

        View callNow = holder.callNow;
        View takeMeThere = isMultisede ? null : holder.takeMeThere;
        View branchesButton = holder.branchesMtBtn;

        //the button for the url action (if any)
        ResultItemActionView actionButton = holder.mobileTopAction;

        populateMobileTopActions(result, context, wrapper, callNow, takeMeThere, actionButton, showButtons);


    }

    /**
     * sets up view and click listener for the actions associated with a mobile top result
     * this includes call now, take me there and browse mobile top url
     *
     * @param takeMeThere  can be null
     * @param actionButton can be null
     */
    public static void populateMobileTopActions(FullResult result, Context context, View wrapper, View callNow, View takeMeThere, ResultItemActionView actionButton, boolean showButtons) {
        // Static, so it can be used outside this binder. The bar is shown only for priority or
        // mobile-top results when showButtons is set, and all three buttons share one
        // NewOfferButtonsOnClickListener. When the bar is hidden, the inner buttons keep their
        // earlier state and only the wrapper is hidden.
        final boolean showMobileTopButtons = (result.isPriority() || result.isMobileTop()) && showButtons;
        if (showMobileTopButtons) {
            NewOfferButtonsOnClickListener newOfferOnClickListener = new NewOfferButtonsOnClickListener(context, result);
            boolean callNowEnabled = !Utils.isEmpty(result.getPhones());
            if (callNowEnabled)
                callNow.setOnClickListener(newOfferOnClickListener);

            boolean takeMeThereEnabled = takeMeThere != null && !result.isVirtualOffice();
            if (takeMeThereEnabled)
                takeMeThere.setOnClickListener(newOfferOnClickListener);

            boolean mobileUrlActionEnabled = actionButton != null && result.getMobileTopUrlType() != null;
            if (mobileUrlActionEnabled) {
                // The URL type's ordinal becomes the drawable level, so reordering that enum
                // changes which image is shown.
                actionButton.getActionImage().setLevel(result.getMobileTopUrlType().ordinal());
                actionButton.setActionText(result.getMobileTopUrlLabel());
                actionButton.setOnClickListener(newOfferOnClickListener);
            }

            // Visibility is set from the same flags that decided wiring, so a button without a
            // listener is also hidden: for example, a result with no phones hides call now.
            PgViewUtils.bool2Visibility(callNow, callNowEnabled);
            PgViewUtils.bool2Visibility(takeMeThere, takeMeThereEnabled);
            PgViewUtils.bool2Visibility(actionButton, mobileUrlActionEnabled);

        }
        PgViewUtils.bool2Visibility(wrapper, showMobileTopButtons);


    }


    /**
     * GC and GCM results are treated in a very similar way : ACTIONS!
     */
    private void layoutGCMobile(FullResult result, Context context, ResultAdapter.ViewHolder holder) {
        boolean hasGCMButtons = ModelUtils.hasGCMButtons(result);
        boolean isGcm = ModelUtils.isGCM(result);

        //handle gc body
        if (isGcm) {
            if (holder.gcTopContainer == null) {
                holder.inflateGc();
            }
            holder.gcTopContainer.setVisibility(View.VISIBLE);
            boolean hasGCMHeadButton = ModelUtils.hasGCMHeadButton(result);

            if (hasGCMHeadButton) {
                layoutTextViewForAction(holder.gcHeadAction,
                        result.getGcTopM().getGcCustomButton(), result, true);
            }
            if (result.getGcTopM().getBanner() != null) {

                Picasso.with(context).load(result.getGcTopM().getBanner().getLarge()).noFade().into(holder.gcHeadImageView);
            } else {
                // Cancelling stops a pending banner load for a previous item from landing in this
                // recycled row after it is cleared.
                Picasso.with(context).cancelRequest(holder.gcHeadImageView);
                holder.gcHeadImageView.setImageDrawable(null);
            }
            // The whole header opens the customer-site URL and the banner image opens the logo
            // URL; each is wired only when its URL is non-null.
            if (hasGCMHeadButton) {
                Action header = result.getGcTopM().getBanner().getCustomerSite();
                if (header.getUrl() != null) {
                    holder.gcTopContainer.setTag(R.id.action, "ACTION_OPEN_URL");
                    holder.gcTopContainer.setTag(R.id.url, header.getUrl());
                    holder.gcTopContainer.setOnClickListener(new GCMClickListener(context, result));
                    holder.gcHeadImageView.setTag(R.id.gc_action, header);
                }

                if (header.getUrlLogo() != null) {
                    holder.gcHeadImageView.setTag(R.id.action, "ACTION_OPEN_URL_LOGO");
                    holder.gcHeadImageView.setTag(R.id.url, header.getUrlLogo());
                    holder.gcHeadImageView.setOnClickListener(new GCMClickListener(context, result));
                    holder.gcHeadImageView.setClickable(true);
                    holder.gcHeadImageView.setTag(R.id.gc_action, header);
                }
            }
            holder.gcHeadAction.setVisibility(PgViewUtils.toVisibility(hasGCMHeadButton));
            holder.textInfoWrapper.setVisibility(PgViewUtils.toVisibility(hasGCMButtons));

        }
        // Hides the header again on recycled rows that once showed a GCM result. The null check is
        // needed because gcTopContainer exists only after inflateGc.
        if (holder.gcTopContainer != null) {
            holder.gcTopContainer.setVisibility(PgViewUtils.toVisibility(isGcm));
        }
        //handle gc_action buttons
        if (hasGCMButtons) {

            // Only the first two buttons are used and any others are ignored. Both are hidden
            // first, so a result with one button leaves gcAction2 gone.
            List<Action> actions = result.getButtons();
            holder.gcAction1.setVisibility(View.GONE);
            holder.gcAction2.setVisibility(View.GONE);
            if (actions.size() > 0) {
                Action action1 = actions.get(0);
                layoutTextViewForAction(holder.gcAction1, action1, result,false);
            }

            //ACTION 2
            if (actions.size() > 1) {

                Action action2 = actions.get(1);
                layoutTextViewForAction(holder.gcAction2, action2, result, false);
            }
        }
        holder.gcActionContainer.setVisibility(PgViewUtils.toVisibility(hasGCMButtons));

        //gc and gcm customer site
        if (result.getCustomerSite() != null && result.getCustomerSite().getUrl() != null) {
            holder.resultContainer.setTag(R.id.action, "ACTION_OPEN_URL");
            holder.resultContainer.setTag(R.id.url, result.getCustomerSite().getUrl());
            holder.resultContainer.setOnClickListener(new GCMClickListener(context, result));
            holder.resultContainer.setClickable(true);
        } else {
            // Clearing the tags, listener and clickability keeps a recycled row from opening the
            // previous result's site.
            holder.resultContainer.setTag(R.id.action, null);
            holder.resultContainer.setTag(R.id.url, null);
            holder.resultContainer.setOnClickListener(null);
            holder.resultContainer.setClickable(false);
        }
    }

    /**
     * The label is set even when the button ends up hidden. Take-me-there is hidden for virtual
     * offices and call now when the result has no phones; the click target is then described by
     * the action tag plus either the result or the URL and title.
     */
    private void layoutTextViewForAction(ResultItemActionView itemActionView, Action action, FullResult result, boolean isHeadAction) {
        //label is set in one place
        itemActionView.setActionText(action.getLabel());
        GCActionType actionType = ModelUtils.getGCMActionType(action, isHeadAction);
        //hide take me there for virtual offices and call now when there are no phones
        boolean showActionButton =
                !((result.isVirtualOffice() && actionType == GCActionType.take_me_there) ||
                        ((result.getPhones() == null || result.getPhones().isEmpty()) && actionType == GCActionType.call_now));
        if (showActionButton) {
            // Uses the binder's context field rather than the parent's.
            View.OnClickListener onClickListener = new GCMClickListener(context, result);

            itemActionView.setActionImage(actionType.res);
            itemActionView.setBackgroundDrawable(ContextCompat.getDrawable(context, actionType.color));

            //code used for gcHead and gcAction1/2
            if (actionType == GCActionType.call_now) {
                boolean callNowEnabled = !Utils.isEmpty(result.getPhones());
                if (!callNowEnabled) {
                    return;
                }
                itemActionView.setTag(R.id.action, "ACTION_CALL");
                itemActionView.setTag(R.id.result, result);
                itemActionView.setVisibility(PgViewUtils.toVisibility(callNowEnabled));
            } else if (actionType == GCActionType.take_me_there) {
                itemActionView.setTag(R.id.action, "ACTION_NAVIGATE");
                itemActionView.setTag(R.id.result, result);
            } else {
                itemActionView.setTag(R.id.action, "ACTION_OPEN_URL");
                itemActionView.setTag(R.id.url, action.getUrl());
                itemActionView.setTag(R.id.title_text, ModelUtils.getResultTitle(result));
            }
            // Every shown button also carries the raw Action under gc_action, next to the action
            // string set above.
            itemActionView.setTag(R.id.gc_action, action);
            itemActionView.setOnClickListener(onClickListener);
            itemActionView.setVisibility(View.VISIBLE);
        } else {
            itemActionView.setVisibility(View.GONE);
        }
    }

    /**
     * A distance of exactly 0 yields an empty string. Null and all other values go to
     * Utils.formatDistance.
     */
    private static String formatDistance(Integer distance, Integer geolevel) {
        if (distance != null && distance == 0) {
            return "";
        } else {
            return Utils.formatDistance(distance, geolevel);
        }
    }

    /**
     * Priority takes precedence: a result that is both priority and mobile top gives 2; neither
     * gives 0.
     */
    public static int getItemType(FullResult self) {
        int itemType = 0;
        if (self.isPriority())
            itemType = 2;
        else if (self.isMobileTop())
            itemType = 1;
        return itemType;
    }

    @Override
    public int toMarkerRes(FullResult poi, boolean isFocused) {
        // For example, an unfocused mobile-top result reads row 1, column 0, which is
        // pin_priority.
        return sItemTypeToMarker[getItemType(poi)][isFocused ? 1 : 0];
    }
}
