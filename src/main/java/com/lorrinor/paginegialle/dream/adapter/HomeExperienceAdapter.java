/*
 * Drives a grid of flipping tiles on the home experience page. Each position holds a view model
 * that decides the tile's layout type, its content, and whether the tile is flipped to show that
 * content. RemappingList puts each logically numbered model at the tile index given by the
 * pg_home_exp_tile_map resource. Placeholder models fill every tile at construction, and
 * setEventsData then builds listing and detail models from event results and refreshes all tiles.
 * setLoading clears the models so the tiles flip back until new data arrives.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.EventUtils;

import it.seat.flippingtile.FlippingTile;
import it.evrelio.mobile.core.model.EventResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeExperienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maps each logical slot index to a tile position; its length sets how many items the adapter
     * holds.
     */
    private final int[] sTileMap;

    /**
     * Read by every view model through isLoading, so while this is true no tile shows content.
     */
    private boolean mEventsIsLoading;

    private ArrayList<ExpViewModel> mItemViews;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * List that stores each item at the tile position mapped from its logical index.
     */
    private class RemappingList extends ArrayList<ExpViewModel> {

        public RemappingList(int capacity) {
            super(capacity);
        }

        @Override
        public ExpViewModel set(int index, ExpViewModel object) {
            // Only set is remapped, while add and get use plain positions, so the adapter reads
            // models in tile order. With a map starting 2, 0, set(0, x) writes x at position 2 and
            // set(1, y) writes y at position 0.
            return super.set(sTileMap[index], object);
        }
    }

    public HomeExperienceAdapter(final Context context) {

        sTileMap = context.getResources().getIntArray(R.array.pg_home_exp_tile_map);
        mEventsIsLoading = true;
        // The capacity is only a hint: the list stays empty until initDummyData adds one entry per
        // map value, and ArrayList.set throws for indexes past the size.
        mItemViews = new RemappingList(sTileMap.length);

        initDummyData();

    }

    private void initDummyData() {
        // The loop variable is unused; the loop runs once per tile-map entry.
        for (int i : sTileMap) {
            // These placeholders have a null model, so their isLoading is true and their tiles
            // stay unflipped.
            mItemViews.add(new ExpViewModel());
        }
        // Switching the flag off here does not reveal the placeholders, because their null models
        // still count as loading.
        mEventsIsLoading = false;
    }

    /**
     * Nulls each model in place without replacing the entries, so the item count and view types
     * stay unchanged.
     */
    private void invalidateData() {

        for (ExpViewModel item : mItemViews) {
            item.reset();
        }

    }

    /**
     * The flag is cleared before the list is built, so checkNotifyAll refreshes the tiles and the
     * rebound models no longer see the adapter as loading.
     */
    public void setEventsData(ArrayList<EventResult> newResponse) {
        mEventsIsLoading = false;
        prepareListForExpAdapter(newResponse);
        checkNotifyAll();
    }

    private void checkNotifyAll() {
        if (!isLoading()) {
            // Rebinds every tile so each view model can fill and flip it.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    /**
     * Fills slots in logical order with the counter top. Each event whose macro category is still
     * missing gets a listing plus a detail model below slot 10, or only a listing at slot 10; once
     * top reaches 11, later events are ignored. Missing categories then get dummy models, and the
     * last slot written holds an all-categories listing. For example, three matching events use
     * slots 0 to 5; with two categories left, slots 6 and 7 take the first, slot 8 the second, and
     * slot 9 the all-categories item.
     */
    public void prepareListForExpAdapter(ArrayList<EventResult> events) {

        //macro categories not found on POIs
        List<String> categoriesNotFound = new ArrayList<>();
        // Starts from every mandatory category and removes each one as it is used, so a second
        // event in a category already shown fails the contains check.
        Collections.addAll(categoriesNotFound, EventUtils.MANDATORY_CATEGORIES);

        int top = 0;

        if (events != null) {
            //collect mandatory categories
            for (EventResult eventResult : events) {

                String macroCategory = eventResult.getMacroCategory();

                // Slot 10 is the last that can take an event, and it only has room for the listing
                // model.
                if (top < 11) {

                    if (categoriesNotFound.contains(macroCategory)) {

                        //there is already a POI for this category
                        if (top < 10) {

                            //first position is the list model
                            mItemViews.set(top++, new ListingExpViewModel(eventResult));

                            //second position is the vertical tile model
                            mItemViews.set(top++, new EventDetailExpViewModel(eventResult));

                            //remove from needed categories
                            categoriesNotFound.remove(macroCategory);

                        } else {
                            //first position is the list model
                            mItemViews.set(top++, new ListingExpViewModel(eventResult));

                            //remove from needed categories
                            categoriesNotFound.remove(macroCategory);
                        }

                    }
                } else {
                    break;
                }

            }
        }

        //fill the remaining tiles with the not found categories

        if (top < 11) {

            //put the list of categories that have not a poi to show in a vertical tile
            //so there will be the category icon and color and no content will be shown
            for (; top < 10 && categoriesNotFound.size() > 1; ) {

                EventResult eventResult = new EventResult();
                eventResult.setMacroCategory(categoriesNotFound.get(0));
                // These synthetic results carry only a macro category and the id "dummy".
                eventResult.setId("dummy");

                //first position is the list model
                mItemViews.set(top++, new ListingExpViewModel(eventResult));

                //second position is the vertical tile model
                mItemViews.set(top++, new EventDetailExpViewModel(eventResult));

                //remove from needed categories
                categoriesNotFound.remove(0);
            }

            // Writes one listing-only slot for the first remaining missing category.
            EventResult eventResult = new EventResult();
            eventResult.setMacroCategory(categoriesNotFound.get(0));
            eventResult.setId("dummy");

            //first position is the list model
            mItemViews.set(top++, new ListingExpViewModel(eventResult));

        }

        // Runs whether or not events were given; this result carries EventUtils.getAllCategories()
        // as its macro category and no id.
        EventResult eventResult = new EventResult();
        eventResult.setMacroCategory(EventUtils.getAllCategories());
        mItemViews.set(top++, new ListingExpViewModel(eventResult));


    }

    @Override
    public int getItemCount() {
        return mItemViews != null ? mItemViews.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Listing models report 2 and all others report 1; onCreateViewHolder maps these numbers
        // to layouts.
        return getVmItem(position).getType();
    }

    private ExpViewModel getVmItem(int position) {
        return mItemViews.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FlippingTile view;
        switch (viewType) {
            // Type 1, from plain and detail models, gets the detail tile layout, stretched with
            // FIT_XY.
            case 1:
                view = (FlippingTile) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.component_homeexp_detail_tile, parent, false);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 0:
            // Type 2, from listing models, falls through to the list tile layout.
            default:
                view = (FlippingTile) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.component_homeexp_list_tile, parent, false);

                break;
        }

        return new TileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's click and image-loaded callbacks read this position tag, so it is set
        // before the model binds.
        holder.itemView.setTag(R.id.position, position);
        ExpViewModel vm = getVmItem(position);
        vm.onBind((TileViewHolder) holder, position);

    }

    /**
     * The count is taken before the reset and used for the notification; with their models nulled,
     * the rebinding tiles flip back to their loading side.
     */
    public void setLoading() {
        mEventsIsLoading = true;
        int count = getItemCount();
        invalidateData();
        notifyItemRangeChanged(0, count);
    }

    public boolean isLoading() {
        return mEventsIsLoading;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Returns the backing model, which is null for placeholder and reset entries.
     */
    public Object getItemModel(int position) {
        ExpViewModel vm = getVmItem(position);
        return vm.model;
    }

    /**
     * One holder type serves both layouts; it forwards clicks with the bound position and acts as
     * the tile's listener for logo loads.
     */
    class TileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, FlippingTile.OnChangeFlipListener {

        final FlippingTile tile;

        final TextView text;

        public TileViewHolder(View v) {
            super(v);
            tile = (FlippingTile) v;
            text = (TextView) v.findViewById(R.id.ft_tile_text);

            tile.setOnClickListener(this);

        }

        @Override
        public void onImageLoaded() {
            // Uses the position stored at bind time rather than asking the RecyclerView for it.
            int adapterPosition = (Integer) itemView.getTag(R.id.position);
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // The cast holds because only EventDetailExpViewModel registers this holder as a
                // load listener.
                DetailExpViewModel vmItem = (DetailExpViewModel) getVmItem(adapterPosition);
                // Clearing the logo wait and rebinding lets the tile flip to its content now that
                // the image is in.
                vmItem.setLogoIsLoading(false);
                vmItem.onBind(this, adapterPosition);
            }
            // Unregisters itself; EventDetailExpViewModel registers it again on the next bind that
            // has a logo.
            tile.setOnUriLoadListener(null);
        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // The listener gets a null parent, the clicked tile, and the position tag as the
                // position.
                mOnItemClickListener.onItemClick(null, v,
                        (Integer) itemView.getTag(R.id.position), getItemId());
            }
        }
    }

    /**
     * Base tile model: it counts as loading while the adapter is loading or no model is set, and
     * binding only flips the tile to match. Its type is 1.
     */
    class ExpViewModel<T> {

        protected T model;

        public ExpViewModel(T model) {
            this.model = model;
        }

        public ExpViewModel() {
            this.model = null;
        }

        protected boolean isLoading() {
            return HomeExperienceAdapter.this.isLoading() || model == null;
        }

        public void onBind(TileViewHolder holder, int position) {
            holder.tile.flip(!isLoading());
        }

        public int getType() {
            return 1;
        }

        public void reset() {
            model = null;
        }
    }

    /**
     * Adds a logo wait: a model with a logo counts as loading until setLogoIsLoading(false), so
     * its tile flips only once the image has loaded.
     */
    abstract class DetailExpViewModel<T> extends ExpViewModel<T> {

        boolean isLogoLoading = true;

        public DetailExpViewModel(T model) {
            super(model);
            // hasLogo is called after super has stored the model, so subclasses can read model
            // here.
            isLogoLoading = hasLogo();
        }

        public void setLogoIsLoading(boolean isLogoLoading) {
            // A model without a logo can never be marked as waiting; setLogoIsLoading(true) with
            // no logo still leaves the flag false.
            this.isLogoLoading = hasLogo() && isLogoLoading;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        protected boolean isLoading() {
            boolean li = super.isLoading();
            boolean ll = isLogoLoading;

            return li || ll;
        }

        @Override
        public void reset() {
            super.reset();
            // Recomputed after super.reset() has nulled the model, so in EventDetailExpViewModel,
            // whose hasLogo needs a model, the flag ends false.
            isLogoLoading = hasLogo();
        }

        protected abstract boolean hasLogo();
    }

    /**
     * Listing tiles show the category name, color and icon; they fill this content only when not
     * loading, then flip.
     */
    class ListingExpViewModel extends ExpViewModel<EventResult> {

        public ListingExpViewModel(EventResult topEvent) {
            super(topEvent);
        }

        @Override
        public void onBind(HomeExperienceAdapter.TileViewHolder holder, int position) {
            // Content is set before flipping, so the side being revealed already shows it.
            if (!isLoading()) {
                bindListing(holder);
            }
            holder.tile.flip(!isLoading());
        }

        private void bindListing(TileViewHolder holder) {

            Context res = holder.itemView.getContext();

            // Text, color and icon all come from the macro category alone, so dummy results
            // carrying only a category still render.
            holder.text.setText(EventUtils.getString(res.getResources(), model.getMacroCategory(), false));
            holder.tile.setContent(
                    EventUtils.getColor(res, model.getMacroCategory()),
                    EventUtils.getIcon(res, model.getMacroCategory()));
        }

        @Override
        public int getType() {
            return 2;
        }
    }

    /**
     * Detail tiles show the event logo on the category color, or the color alone when there is no
     * logo.
     */
    class EventDetailExpViewModel extends DetailExpViewModel<EventResult> {

        public EventDetailExpViewModel(EventResult topEvent) {
            super(topEvent);
        }

        @Override
        public void onBind(TileViewHolder holder, int position) {

            Context res = holder.itemView.getContext();

            // While a logo is pending isLoading is true, so the tile stays unflipped until
            // onImageLoaded rebinds it.
            holder.tile.flip(!isLoading());

                if (model != null) {
                if (hasLogo()) {

                    // Registers the holder as load listener so that onImageLoaded can clear the
                    // logo wait and rebind this position.
                    holder.tile.setOnUriLoadListener(holder);
                    holder.tile.setContent(EventUtils.getColor(res, model.getMacroCategory()), model.getLogo(),isLoading());

                } else {
                    holder.tile.setContent(EventUtils.getColor(res, model.getMacroCategory()), null);
                }
            }
        }

        @Override
        protected boolean hasLogo() {
            return model != null && model.getLogo() != null;
        }
    }

}
