/*
 * Models a two-level category tree read from XML with the Simple XML framework, and tracks which
 * second-level entries the user has picked and in what order. loadCategories turns a raw resource
 * into one string and parses it. Category's @Commit hook copies a parent's icon to children that
 * have none. Selection goes through selectCategories, either from a saved id list or one pick at a
 * time, then deselectCategory, then getSelectedCategories, which gathers selected second-level
 * entries sorted by position. lastSelectedPosition is the shared counter that places each new
 * single pick after the ones already made.
 */
package it.seat.mobile.pg.settings.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.evrelio.mobile.core.service.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

@Root
public class Categories {
    private static final String LOGTAG = "Categories";
    /**
     * Top-level entries sit inline under the root. Because the list is required, XML without it
     * fails to parse, and loadCategories then returns null.
     */
    @ElementList(inline = true, name = "categories", required = true)
    private List<Category> categories;
    /**
     * Position handed to the next single pick. The list form of selectCategories resets it to the
     * number of restored picks.
     */
    private int lastSelectedPosition = 0;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Gives the pick the next free position and advances the counter. Example: after three
     * restored picks the counter is 3, so this pick gets position 3 and the counter becomes 4.
     */
    public void selectCategories(Category category) {
        category.setSelected(true);
        category.setPosition(lastSelectedPosition);
        lastSelectedPosition++;
    }

    /**
     * Clears the flag on the passed object itself, then walks the whole tree and clears every
     * entry with the same id. A copy of the category, or the same id under another parent, is
     * unselected as well.
     */
    public void deselectCategory(Category category) {
        category.setSelected(false);
        deselectCategory(categories, category);
    }

    /**
     * Recursive and depth-first. The guard checks the top-level list, not the list being walked.
     * It compares ids with equals, so every visited entry needs a non-null id; the required id
     * attribute gives one to parsed entries.
     */
    private void deselectCategory(List<Category> categories, Category category) {
        if (this.categories != null && !this.categories.isEmpty()) {
            for (Category cat : categories) {
                if (cat.getSearch().equals(category.getSearch())) {
                    cat.setSelected(false);
                }
                if (cat.getCategories() != null && !cat.getCategories().isEmpty()) {
                    deselectCategory(cat.getCategories(), category);
                }
            }
        }
    }

    /**
     * Restores a saved selection. Only second-level entries are visited, and each top-level entry
     * must have a child list. An entry's position is its index in the saved list, so the saved
     * order is kept. Example: ["b","a"] gives b position 0 and a position 1, and the counter
     * becomes 2. Entries not in the list are cleared. A null list leaves everything unchanged.
     */
    public void selectCategories(List<String> selectedCategories) {
        if (selectedCategories != null) {
            int selectionOrder = 0;
            for (Category cat : getCategories()) {
                for (Category subcat : cat.getCategories()) {
                    if (selectedCategories.contains(subcat.getSearch())) {
                        subcat.setPosition(selectedCategories.indexOf(subcat.getSearch()));
                        subcat.setSelected(true);
                        // Counts matches, not distinct ids. An id found under two parents is
                        // counted twice.
                        selectionOrder++;
                    } else {
                        subcat.setSelected(false);
                    }
                }
            }
            lastSelectedPosition = selectionOrder;
        }
    }

    /**
     * Only second-level entries are gathered. Because equals compares ids, an id selected under
     * two parents is added once, from the first parent in tree order.
     */
    public List<Category> getSelectedCategories() {

        List<Category> rows = new ArrayList<>();

        for (Category category : categories) {

            // Scandisce le categorie selezionate.
            for (Category subcategory : category.getCategories()) {

                if (subcategory.isSelected()) {

                    if (!rows.contains(subcategory)) {
                        rows.add(subcategory);
                    }
                }
            }
        }

        Collections.sort(rows, new Comparator<Categories.Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                // Ascending by position. Positions come from list indexes or the counter, so they
                // are small non-negative values and the subtraction cannot overflow.
                return lhs.getPosition() - rhs.getPosition();
            }
        });

        return rows;
    }

    /**
     * AnnotationStrategy honours converter annotations, and HyphenStyle maps names in hyphenated
     * form. The false flag reads in non-strict mode, so unknown XML is ignored. Any parse error is
     * printed and gives null, so callers must handle a null result.
     */
    public static final Categories loadCategories(String xmlDefinition) {
        Strategy strategy = new AnnotationStrategy();
        Style style = new HyphenStyle();
        Format format = new Format(style);
        Serializer serializer = new Persister(strategy, format);
        Reader reader = new StringReader(xmlDefinition);
        Categories categories = null;

        try {
            categories = serializer.read(Categories.class, reader, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Reads the resource as UTF-8, one line at a time, and joins the lines with no separator. Line
     * breaks between tags are lost harmlessly, but text that spans lines is glued together. On a
     * read error, the partial text read so far is still parsed.
     */
    public static final Categories loadCategories(Resources resources, int rawresource) {
        // Read entire XML file from resource and close it as soon as possible.
        InputStream rawres = resources.openRawResource(rawresource);
        StringWriter output = new StringWriter();
        BufferedReader buffreader;

        try {
            buffreader = new BufferedReader(new InputStreamReader(rawres, "UTF-8"));
            for (String line = buffreader.readLine(); line != null; line = buffreader.readLine()) {
                output.write(line);
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Unhandled exception while using Categories", e);
        } finally {
            try {
                // Closing the raw stream in finally releases the resource on both the success path
                // and the error path.
                rawres.close();
            } catch (Exception e) {
                Log.e(LOGTAG, "Unhandled exception while using Categories", e);
            }
        }

        return loadCategories(output.toString());
    }

    /**
     * Walks the tree depth-first. A named icon is resolved as a drawable in the app package, where
     * getIdentifier yields 0 if it is absent. An entry with no icon name takes the id passed in.
     * Each entry then passes its own resolved id to its children as their fallback.
     */
    public static void fetchIcons(List<Category> categories, Context ctx, int icon) {
        if (!Utils.isEmpty(categories)) {
            for (Category cat : categories) {
                if (!Utils.isEmpty(cat.icon)) {
                    cat.iconRes = ctx.getResources().getIdentifier(cat.icon, "drawable", ctx
                            .getPackageName());
                } else {
                    cat.iconRes = icon;
                }
                fetchIcons(cat.getCategories(), ctx, cat.iconRes);
            }
        }
    }

    /**
     * One node of the tree. The title element maps to name, the id attribute to search, and icon
     * and nested categories are optional. selected, position and iconRes are runtime state with no
     * annotation.
     */
    public static class Category implements Parcelable {

        @Element(name = "title", required = true)
        private String name;
        @Attribute(name = "id", required = true)
        private String search;
        @Element(name = "icon", required = false)
        String icon;
        private boolean selected;
        @ElementList(name = "categories", required = false)
        private List<Category> categories;
        private int position;
        /**
         * Drawable id; it stays 0 until fetchIcons sets it.
         */
        int iconRes = 0;

        public Category() {
        }

        public Category(String name, String search, String icon, boolean selected) {
            this.name = name;
            this.search = search;
            this.icon = icon;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSearch() {
            return search;
        }

        public void setSearch(String search) {
            this.search = search;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public List<Category> getCategories() {
            return categories;
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Called by Simple XML once this object has been read. It fills in only direct children
         * whose icon is empty; deeper levels are not touched here.
         */
        @Commit
        public void addIconInChildren() {
            if (categories != null) {
                for (Category childCat : categories) {
                    if (Utils.isEmpty(childCat.icon)) {
                        childCat.icon = icon;
                    }
                }
            }
        }

        /**
         * Identity is the id alone; name, icon and selection are ignored. Two entries with null
         * ids are equal, which matches hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Category)) {
                return false;
            }

            Category category = (Category) o;

            return !(getSearch() != null ? !getSearch().equals(category.getSearch()) : category
                    .getSearch() != null);

        }

        @Override
        public int hashCode() {
            return getSearch() != null ? getSearch().hashCode() : 0;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only name, id and icon are written, in the order the Parcel constructor reads them.
         * Selection, position, children and iconRes do not survive a parcel round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.search);
            dest.writeString(this.icon);
        }

        protected Category(Parcel in) {
            this.name = in.readString();
            this.search = in.readString();
            this.icon = in.readString();
        }

        public static final Parcelable.Creator<Category> CREATOR = new Parcelable
                .Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel source) {
                return new Category(source);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        /**
         * Carries only name and id, under the keys fromBundle reads. The rebuilt object still
         * equals the original, because equality is by id.
         */
        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putString("NAME", name);
            b.putString("SEARCH", search);
            return b;
        }

        public static Category fromBundle(Bundle categoryBundle) {
            Category category = new Category();
            category.name = categoryBundle.getString("NAME");
            category.search = categoryBundle.getString("SEARCH");
            return category;
        }

        public int getIconRes() {
            return iconRes;
        }

    }

}
