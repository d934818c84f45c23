/*
 * Shows one non-cancelable progress dialog at a time and lets any caller hide it through a static
 * call. A static flag shared by all instances records whether the dialog is meant to be visible.
 * showProgressDialog sets it, and dismissProgressDialog clears it and dismisses the fragment found
 * by its class tag. onResume dismisses a fragment whose flag was cleared while it was not in the
 * foreground.
 */
package it.evrelio.core.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.evrelio.R;
import it.evrelio.core.utils.Ln;

public class ProgressDialogFragment extends AppCompatDialogFragment
{
    private boolean isPB = false;
    /**
     * Shared by every instance, so a second show is ignored until dismissProgressDialog runs.
     */
    private static boolean isShowing = false;

    public static ProgressDialogFragment newInstance(boolean isPB)
    {
        Bundle args = new Bundle();
        args.putBoolean("ProgressDialogFragment.isPB" , isPB );
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Retained across configuration changes; onDestroyView clears the dismiss message so the
        // retained dialog is not closed when its view is destroyed.
        setRetainInstance(true);
        this.isPB = getArguments().getBoolean("ProgressDialogFragment.isPB" , false );
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState )
    {
        View view;
        // Bar mode uses dialog_progress_pb and, when built through createProgressDialog, a
        // translucent no-title theme.
        if(isPB)
            view = inflater.inflate( R.layout.dialog_progress_pb, container );
        else
            view = inflater.inflate( R.layout.dialog_progress, container );
        return view;
    }

    @Override
    public void onDestroyView()
    {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Covers a dismiss request that arrived while the fragment was paused or being recreated.
        if(!isShowing)
            dismissAllowingStateLoss();
    }

    public static ProgressDialogFragment createProgressDialog( boolean bar )
    {
        ProgressDialogFragment fragment  = ProgressDialogFragment.newInstance( bar );

        if(bar)
            fragment.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        else
            fragment.setStyle(STYLE_NO_TITLE, 0);

        fragment.setCancelable( false );
        return fragment;
    }

    public void showProgressDialog(FragmentActivity activity)
    {
        Ln.d("ProgressDialogFragment", "showProgressDialog");
        if(activity != null && !isShowing)
        {
            Ln.d("ProgressDialogFragment", "showProgressDialog ... show ");
            String tag = ProgressDialogFragment.class.getCanonicalName();
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(tag);
            // Any earlier fragment under the same tag is removed in the same transaction that
            // shows this one, so only one stays attached.
            if (prev != null)
                ft.remove(prev);
            show(ft, ProgressDialogFragment.class.getCanonicalName());
            isShowing = true;
        }
    }

    public static void dismissProgressDialog(FragmentActivity activity)
    {
        Ln.d("ProgressDialogFragment", "dismissProgressDialog");
        String tag = ProgressDialogFragment.class.getCanonicalName();
        // An IllegalStateException from the fragment manager is swallowed, and the flag is cleared
        // in any case, so a later show can proceed.
        try
        {
            if (activity.getSupportFragmentManager().findFragmentByTag( tag ) != null )
            {
                Ln.d("ProgressDialogFragment", "dismissProgressDialog ... found fragment");
                ((ProgressDialogFragment)activity.getSupportFragmentManager().findFragmentByTag( tag )).dismissAllowingStateLoss();
            }
        }
        catch ( IllegalStateException e)
        {
        }
        isShowing = false;
    }
}
