/*
 * Static glue for the fragment-based dialogs. It builds an AlertDialog around the tabbed picker,
 * filled from SettingsManager. On OK it stores the selection, ordered by pick order, back through
 * SettingsManager and broadcasts that categories changed.
 */
package it.seat.mobile.pg.settings.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import it.seat.mobile.pg.settings.R;
import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;

import java.util.List;

public class CategoryHelper {

    public static void updateWidgets(Context context){
        // The action name comes from a string resource, so receivers must register that same
        // string.
        Intent intent = new Intent(context.getString(R.string.pg_intent_action_categories_updated));
        context.sendBroadcast(intent);
    }

    public static Dialog getCategoryDialog(final Activity activity, int themeRes) {

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated without a parent, because the dialog supplies the container through setView.
        View rootView = inflater.inflate(R.layout.dialog_category, null);

        final CategoryDialogView categoryDialogView = (CategoryDialogView) rootView.findViewById(R.id.category_view);
        categoryDialogView.setCategories(SettingsManager.settingsManager().getCategories(true));


        AlertDialog.Builder b = new AlertDialog.Builder(activity, themeRes);
        b.setTitle(R.string.categories);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                onOkClicked(activity, categoryDialogView);
            }
        });
        // Cancel only dismisses; nothing is saved.
        b.setNegativeButton(android.R.string.cancel, null);
        b.setView(rootView);

        return b.create();
    }

    private static void onOkClicked(Activity activity, CategoryDialogView categoryDialogView) {
        // The selection comes from the model held by the view, sorted by the order of picking.
        List<Categories.Category> categories = categoryDialogView.getCategories().getSelectedCategories();
        saveCategories(activity.getApplicationContext(), categories);
    }

    public static void saveCategories(Context applicationContext, List<Categories.Category> categories) {
        // The setting is stored before the broadcast, so receivers read the new value.
        SettingsManager.settingsManager().setCategories(SettingsManager.toStringCategory(categories));
        updateWidgets(applicationContext);
    }
}
