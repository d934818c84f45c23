/*
 * Tabbed picker with one page per top-level category; each page lists that category's
 * subcategories. The tab strip shows the titles. This view is the listener for every page and
 * forwards each pick and unpick to the Categories model. The model assigns the pick order and
 * clears the same id across all branches. setCategories must come before any page is built or any
 * click arrives.
 */
package it.seat.mobile.pg.settings.preferences;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.astuetz.PagerSlidingTabStrip;

import it.seat.mobile.pg.settings.R;
import it.seat.mobile.pg.settings.model.Categories;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Componente per la visualizzazione dell'elenco delle categorie
 */
public class CategoryDialogView extends FrameLayout implements CategoryDialogListView.CategoryDialogListViewListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private Categories categories;

    public CategoryDialogView(Context context) {
        super(context);
        preapreView();
    }

    public CategoryDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preapreView();
    }

    public CategoryDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preapreView();
    }

    /**
     * Crea la vista e collega tab e pager.
     */
    private void preapreView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.category_dialog_view, this, false);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        addView(view);
    }

    public Categories getCategories() {
        return categories;
    }

    /**
     * Replaces the adapter on every call. The tab strip reads page titles from the pager's
     * adapter, so the adapter is set first.
     */
    public void setCategories(Categories categories) {
        this.categories = categories;
        CategoryViewPagerAdapter adapter = new CategoryViewPagerAdapter(getContext(), this.categories.getCategories());
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
    }

    @Override
    public void didSelectCategory(Categories.Category category) {
        // The page has already set the flag; this gives the pick the next position in the order.
        categories.selectCategories(category);
    }

    @Override
    public void didDeselectCategory(Categories.Category category) {
        // Clears the flag on every entry in the tree that shares this id, including entries on
        // other tabs.
        categories.deselectCategory(category);
    }

    /**
     * Caches one list view per top-level category, so paging away and back reuses the same view
     * and its rows instead of building new ones.
     */
    class CategoryViewPagerAdapter extends PagerAdapter {

        private List<Categories.Category> categories;
        private Map<String, CategoryDialogListView> views = new HashMap<String, CategoryDialogListView>();
        private Context context;

        public CategoryViewPagerAdapter(Context context, List<Categories.Category> categories) {
            this.categories = categories;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The key joins name and id. For example, a category named Bars with id b1 gives
            // "Bars:b1". Entries with equal name and id share one cached view.
            String key = categoryKey(categories.get(position));

            CategoryDialogListView view = views.get(key);

            if (view == null) {
                view = new CategoryDialogListView(context);
                view.setCategories(categories.get(position).getCategories());
                view.setListener(CategoryDialogView.this);
                views.put(key, view);
            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            String key = categoryKey(categories.get(position));

            CategoryDialogListView view = views.get(key);
            // The view leaves the container but stays in the cache for the next instantiateItem.
            if (view != null) container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the right match.
            return view == object;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        private String categoryKey(Categories.Category category) {
            return String.format("%s:%s", category.getName(), category.getSearch());
        }
    }

}
