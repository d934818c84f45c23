/*
 * Previews one picked image in an alert dialog and, when the user confirms removal, passes its Uri
 * to the target fragment. The Uri travels in the arguments bundle set by newFragment, so it
 * survives recreation. The caller must set a target fragment that implements RemoveListener for
 * the removal to reach anyone.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.ImageView;

import com.lorrinor.paginegialle.dream.R;

/**
 * Shows an image picked for an estimate request and lets the user take it off the request.
 */
public class EstimatePreviewMediaDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    public interface RemoveListener {
        void removeAttachment(Uri uri);
    }

    public static EstimatePreviewMediaDialog newFragment(Uri uri) {
        EstimatePreviewMediaDialog f = new EstimatePreviewMediaDialog();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        f.setArguments(args);
        return f;
    }

    /**
     * Requires the fragment to have been made by newFragment; otherwise getArguments() returns
     * null.
     */
    private Uri getUri() {
        return getArguments().getParcelable("uri");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageURI(getUri());
        return new AlertDialog.Builder(getContext())
                .setView(image)
                .setMessage(R.string.remove_foto)
                .setPositiveButton(R.string.menu_remove, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is routed here, because cancel has a null listener and just
        // dismisses. Without a listening target fragment, the tap closes the dialog and does
        // nothing else.
        if (getTargetFragment() instanceof RemoveListener) {
            ((RemoveListener) getTargetFragment()).removeAttachment(getUri());
        }
    }
}
