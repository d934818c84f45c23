/*
 * DialogPreference that reads the category tree from a raw XML resource and marks as selected the
 * ids stored under its key, or a default list. It shows them in the tabbed picker, and on OK
 * writes the selection, ordered by pick order, to the default SharedPreferences as one string. A
 * preference key is required when it is inflated from XML.
 */
package it.seat.mobile.pg.settings.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import it.seat.mobile.pg.settings.R;
import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;

import java.util.Arrays;
import java.util.List;

public class CategoryPreference extends DialogPreference implements View.OnClickListener {

    private String mDialogMessage;
    private String mPreferenceKey;

    private CategoryDialogView categoryDialogView;


    public CategoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // dialogMessage may be a resource reference or a literal. A resource value of 0 means no
        // reference, so the literal text is read instead.
        int mDialogMessageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        if (mDialogMessageId == 0) {
            mDialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        } else {
            mDialogMessage = getContext().getString(mDialogMessageId);
        }

        mPreferenceKey = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");

        // Without a key there is nowhere to load or store the selection.
        if (mPreferenceKey == null) {
            throw new RuntimeException(CategoryPreference.class.getSimpleName() + " requires a preference key (android:key)");
        }
    }

    /**
     * Passes null attributes, and the key is not checked here. onClick skips saving when the key
     * is null.
     */
    public CategoryPreference(Context context, String title, String preference) {

        super(context, null);

        this.mDialogMessage = title;
        this.mPreferenceKey = preference;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    /**
     * Runs each time the dialog opens, so the model is reloaded from the resource and the
     * preferences. Unsaved picks from an earlier opening are dropped.
     */
    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels.
        layout.setPadding(6, 6, 6, 6);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        categoryDialogView = new CategoryDialogView(getContext());
        categoryDialogView.setCategories(prepareModel());

        layout.addView(categoryDialogView, params);

        return layout;
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The positive button exists only after the base class shows the dialog. Replacing its
        // listener routes OK to onClick, which saves and then dismisses.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (mPreferenceKey != null) {

            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

            List<Categories.Category> categories = categoryDialogView.getCategories().getSelectedCategories();

            // The ordered selection is stored as one string under the key. apply writes it in the
            // background.
            editor.putString(mPreferenceKey, SettingsManager.toStringCategory(categories));

            editor.apply();
        }

        // Dismissed by hand, because the button's default handler was replaced.
        getDialog().dismiss();
    }

    private Categories prepareModel() {

        Categories categories = Categories.loadCategories(getContext().getResources(), R.raw.onetap_categories);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Null when nothing has been saved under the key yet; the default array is used then.
        String selectedCategoriesVal = preferences.getString(mPreferenceKey, null);

        List<String> selectedCategories;

        if (selectedCategoriesVal != null) {
            // The stored value is read as comma-separated ids. For example, "a,b" makes a position
            // 0 and b position 1.
            selectedCategories = Arrays.asList(selectedCategoriesVal.split(","));
        } else {
            String[] cats = getContext().getResources().getStringArray(R.array.default_categories);
            selectedCategories = Arrays.asList(cats);
        }

        // Each id's index in the list becomes its position, and ids absent from the list are
        // cleared.
        categories.selectCategories(selectedCategories);

        return categories;
    }

}
