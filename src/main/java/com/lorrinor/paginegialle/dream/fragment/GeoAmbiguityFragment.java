package com.lorrinor.paginegialle.dream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.model.Position;
import it.evrelio.core.view.ACPositionTextView;

import java.util.ArrayList;

/**
 * Lets the user pick one of several matching positions and hands the choice to the target
 * fragment.
 */
public class GeoAmbiguityFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    private ArrayList<Position> positions;

    public static AppCompatDialogFragment newInstance(ArrayList<Position> adapterData){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("positionlist", adapterData);
        GeoAmbiguityFragment f = new GeoAmbiguityFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read in onCreateDialog so the list is restored from the arguments when the dialog is
        // recreated.
        positions = getArguments().getParcelableArrayList("positionlist");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.location_ambiguity)
                .setAdapter(new ACPositionTextView.PositionAdapter(getContext(), positions), this)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
        ;
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a target, or when the target does not implement OnPositionListener, the
        // selection is dropped silently.
        if(getTargetFragment()!=null && getTargetFragment() instanceof ACPositionTextView.OnPositionListener){
            ((ACPositionTextView.OnPositionListener)getTargetFragment()).onPositionSelected(positions.get(which));
        }
    }

    /**
     * After recreation the target link is re-attached by finding the dialog under the tag used
     * by showAmbiguityDialog.
     */
    public static void connectAmbiguityDialog(Fragment f, String TAG_DIALOG){
        GeoAmbiguityFragment ambuiguitydialog = (GeoAmbiguityFragment) f.getFragmentManager().findFragmentByTag("ambuiguitydialog");
        if (ambuiguitydialog!=null){
            ambuiguitydialog.setTargetFragment(f,0);
        }
    }

    /**
     * Clears the target so the dialog holds no stale fragment.
     */
    public static void disconnectAmbiguityDialog(Fragment f, String TAG_DIALOG){
        GeoAmbiguityFragment ambuiguitydialog = (GeoAmbiguityFragment) f.getFragmentManager().findFragmentByTag("ambuiguitydialog");
        if (ambuiguitydialog!=null){
            ambuiguitydialog.setTargetFragment(null,Activity.RESULT_CANCELED);
        }
    }

    public static void showAmbiguityDialog(Fragment f, ArrayList<Position> data){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = f.getFragmentManager().beginTransaction();
        // The connect and disconnect helpers look up the dialog under this same tag.
        String TAG = "ambuiguitydialog";
        Fragment prev = f.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Backing out pops the dialog and restores any previous one that was removed in the same
        // transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        AppCompatDialogFragment newFragment = GeoAmbiguityFragment.newInstance(data);
        newFragment.setTargetFragment(f,0);
        newFragment.show(ft, TAG);
    }

}
