/*
 * Shows the selected home categories in a reorderable list inside an alert dialog, and writes the
 * edited order back only when OK is pressed. onCreateDialog copies the selected categories into
 * the adapter, so drags and swipes change only that copy. An ItemTouchHelper forwards the gestures
 * to the adapter. onClick either saves the adapter's list through CategoryHelper or opens the
 * add/remove dialog with the theme taken from the arguments. Cancel has a null listener, so it
 * only closes the dialog and the copy is dropped.
 */
package com.lorrinor.paginegialle.dream.fragment.categories;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.HomeSortableCategoryAdapter;

import java.util.ArrayList;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.preferences.AddRemoveCategoriesHomeDialog;
import it.seat.mobile.pg.settings.preferences.CategoryHelper;

/**
 * The home categories in their order: drag a handle to move one, swipe one away to drop it, OK
 * keeps the new list; "add" opens the choice of categories.
 */
public class SortCategoriesHomeDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Created in onCreateDialog and read in onClick, it holds the working copy of the categories
     * that the gestures edit.
     */
    private HomeSortableCategoryAdapter mAdapter;

    /**
     * The theme resource goes into the arguments so that both the dialog built here and the add
     * dialog opened from it can read it, and it is still there if the fragment is recreated.
     */
    public static SortCategoriesHomeDialog newInstance(int themeRes) {
        SortCategoriesHomeDialog dialog = new SortCategoriesHomeDialog();
        Bundle b = new Bundle();
        b.putInt("theme", themeRes);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new HomeSortableCategoryAdapter(
                new ArrayList<>(SettingsManager.settingsManager().getSelectedCategories()), getContext());
        // Dragging is allowed up and down and swiping in either horizontal direction. Long-press
        // drag is switched off, so a drag starts only when the adapter asks the helper to start
        // one, since the helper is set as its drag listener.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Returning true tells the helper the move took place, so the dragged row stays at
                // its new index.
                mAdapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                mAdapter.onItemDismiss(holder.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        mAdapter.setOnDragListener(touchHelper);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        touchHelper.attachToRecyclerView(list);
        // Neutral and positive buttons share this class as their listener, and onClick tells them
        // apart by the button id.
        return new AlertDialog.Builder(getContext(), getArguments().getInt("theme"))
                .setView(list)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.categories_add, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Saves the adapter's list as it stands after every move and swipe; until OK is
            // pressed, nothing is written.
            CategoryHelper.saveCategories(getContext().getApplicationContext(), mAdapter.getCategories());
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // The add dialog gets the same theme resource that this dialog was built with.
            AddRemoveCategoriesHomeDialog.newInstance(getArguments().getInt("theme"))
                    .show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }
    }
}
