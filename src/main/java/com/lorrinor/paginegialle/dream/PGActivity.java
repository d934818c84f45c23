/*
 * Base activity that adds shared behavior on top of CoreActivity. Phones are locked to portrait in
 * onCreate, and every toolbar set as the action bar gets common display options. Each resume and
 * pause reports the concrete screen's simple class name to AnalyticsManager. A restart sends a
 * ShinyStat start trace when the app returns from background. Static helpers expose the rotation
 * lock, the restart trace and a fragment's hosting PGActivity to other code.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;

import com.lorrinor.paginegialle.dream.proxee.ProxeeHandler;
import com.lorrinor.paginegialle.dream.utils.AnalyticsManager;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;

import it.evrelio.core.activity.ActivityHelper;
import it.evrelio.core.activity.CoreActivity;
import it.evrelio.core.shiny.ShinyStat;

/**
 * Base class of PG activities
 */
public abstract class PGActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableRotationIfNeeded(this);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The options are applied after super, so getSupportActionBar returns the bar built from
        // this toolbar.
        PgViewUtils.setSupportDisplayOptions(toolbar, getSupportActionBar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onEnterForeground(this, this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onExitForeground(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        doRestart();
    }

    /**
     * Common utility to manage a DialogFragment.
     * @param f Dialog to show
     * @param tag Tag
     */
    public void showDialogFragment(AppCompatDialogFragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under this tag is removed in the same transaction that shows
        // the new one. Adding the transaction to the back stack lets back dismiss the dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        f.show(ft, tag);
    }

    public static void disableRotationIfNeeded(Activity context){
        // The is_tablet resource decides the lock. Phones are fixed to portrait and tablets keep
        // rotating.
        if (!context.getResources()
                .getBoolean(R.bool.is_tablet)){
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void doRestart() {
        // The start trace is sent only when ActivityHelper reports the app coming back from
        // background, not on every activity restart.
        if (ActivityHelper.getInstance().isComingFromBackground()) {
            ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                    .start(ProxeeHandler.getShinyAction()).build());
        }
    }

    public static PGActivity get(Fragment f){
        // The host must be a PGActivity or the cast throws. A detached fragment yields null.
        return (PGActivity) f.getActivity();
    }

}
