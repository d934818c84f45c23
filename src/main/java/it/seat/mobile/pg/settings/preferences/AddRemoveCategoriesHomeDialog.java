/*
 * Wraps the category picker dialog built by CategoryHelper in a support dialog fragment, so the
 * fragment manager shows and recreates it. The theme id travels in the arguments bundle under
 * "theme".
 */
package it.seat.mobile.pg.settings.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Dialog per la selezione e personalizzazione
 */
public class AddRemoveCategoriesHomeDialog extends AppCompatDialogFragment {

    private int themeRes;

    public static AddRemoveCategoriesHomeDialog newInstance(int themeRes) {

        AddRemoveCategoriesHomeDialog c = new AddRemoveCategoriesHomeDialog();
        Bundle b = new Bundle();
        b.putInt("theme", themeRes);
        c.setArguments(b);

        return c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            themeRes = getArguments().getInt("theme");
        }

        // A theme is applied only when the id is positive. The same value is then passed to the
        // dialog builder in CategoryHelper.
        if (themeRes > 0) {
            setStyle(STYLE_NO_TITLE, themeRes);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return CategoryHelper.getCategoryDialog(getActivity(), themeRes);
    }
}
