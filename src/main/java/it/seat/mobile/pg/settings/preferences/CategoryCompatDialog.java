/*
 * Preference-screen counterpart of the same picker, built on PreferenceDialogFragmentCompat. The
 * dialog comes from CategoryHelper, so the chosen categories are saved by the helper's OK
 * listener, not by this fragment.
 */
package it.seat.mobile.pg.settings.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

/**
 * Dialog per la selezione e personalizzazione
 */
public class CategoryCompatDialog extends PreferenceDialogFragmentCompat {

    private int themeRes;

    public static CategoryCompatDialog newInstance(String key, int themeRes) {

        CategoryCompatDialog fragment = new CategoryCompatDialog();
        Bundle b = new Bundle(1);
        b.putInt("theme", themeRes);
        // "key" is the argument name PreferenceDialogFragmentCompat reads to find the preference
        // it belongs to.
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            themeRes = getArguments().getInt("theme", 0);
        }

        if (themeRes > 0) {
            setStyle(STYLE_NO_TITLE, themeRes);
        }

    }

    /**
     * Left empty: saving already happens in the OK listener of the dialog that CategoryHelper
     * builds.
     */
    @Override
    public void onDialogClosed(boolean b) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return CategoryHelper.getCategoryDialog(getActivity(), themeRes);
    }
}
