/*
 * Checkbox list for one page of the picker, one row per subcategory. A tap flips the selected flag
 * directly on the model object, informs the listener, and redraws. Rows read their name and flag
 * from those same objects, so they show the current model state. setCategories must run before any
 * tap, because onItemClick indexes the stored list.
 */
package it.seat.mobile.pg.settings.preferences;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.mobile.pg.settings.R;
import it.seat.mobile.pg.settings.model.Categories;

import java.util.Collection;
import java.util.List;

/**
 * Componente per la visualizzazione dell'elenco delle categorie
 */
public class CategoryDialogListView extends FrameLayout implements AdapterView.OnItemClickListener {

    /**
     * The same objects the adapter displays; a click changes them in place.
     */
    private List<Categories.Category> categories;
    private CategoryDialogListViewListener listener;
    private ListView listView;
    private CategoryDialogListViewAdapter adapter;

    public CategoryDialogListView(Context context) {
        super(context);
        preapreView();
    }

    /**
     * Crea la vista e collega la lista.
     */
    private void preapreView() {

        // Inflated without attaching, so the layout params are resolved against this frame, then
        // added explicitly. The layout must contain category_dialog_list_view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.category_dialog_list_view, this, false);

        listView = (ListView) view.findViewById(R.id.category_dialog_list_view);
        listView.setOnItemClickListener(this);
        addView(view);
    }

    public CategoryDialogListViewListener getListener() {
        return listener;
    }

    public void setListener(CategoryDialogListViewListener listener) {
        this.listener = listener;
    }

    public List<Categories.Category> getCategories() {
        return categories;
    }

    /**
     * The first call builds the adapter on the given list. Later calls append the new entries to
     * what the adapter already holds, and a null or empty list clears it.
     */
    public void setCategories(List<Categories.Category> categories) {
        this.categories = categories;

        if (adapter == null) {
            adapter = new CategoryDialogListViewAdapter(getContext(), this.categories);
            listView.setAdapter(adapter);
        } else {

            if (this.categories != null && !this.categories.isEmpty()) {
                adapter.addAll(this.categories);
            } else {
                adapter.clear();
            }

            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Maps the row position to the stored list. This only matches what is on screen while the
        // adapter shows that same list in the same order.
        Categories.Category category = categories.get(position);

        // The flag is changed before the listener is called, so the listener sees the new state.
        if (category.isSelected()) {
            category.setSelected(false);
            if (listener != null) {
                listener.didDeselectCategory(category);
            }
        } else {
            category.setSelected(true);
            if (listener != null) {
                listener.didSelectCategory(category);
            }
        }

        // Redraws the rows so each checkbox shows the updated flag.
        adapter.notifyDataSetChanged();
    }

    private class CategoryDialogListViewAdapter extends ArrayAdapter<Categories.Category> {

        public CategoryDialogListViewAdapter(Context context, List<Categories.Category> objects) {
            super(context, R.layout.component_category_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChildViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_category_item, null);
                holder = new ChildViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.category_item_label);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.category_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            Categories.Category cat = getItem(position);
            holder.textView.setText(cat.getName());
            holder.checkBox.setChecked(cat.isSelected());
            // A non-focusable checkbox leaves the touch to the ListView row, so onItemClick fires.
            // The box only displays the flag.
            holder.checkBox.setFocusable(false);

            return convertView;
        }

        /**
         * ArrayAdapter.addAll exists from Honeycomb on; older releases add items one at a time.
         */
        @Override
        public void addAll(Collection<? extends Categories.Category> collection) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.addAll(collection);
            } else {
                for (Categories.Category cat : collection) {
                    super.add(cat);
                }
            }
        }
    }

    /**
     * Cached in the row's tag so recycled rows skip findViewById.
     */
    class ChildViewHolder {

        TextView textView;
        CheckBox checkBox;
    }

    public interface CategoryDialogListViewListener {
        void didSelectCategory(Categories.Category category);

        void didDeselectCategory(Categories.Category category);
    }
}
