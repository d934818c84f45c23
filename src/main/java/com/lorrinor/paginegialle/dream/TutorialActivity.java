/*
 * Shows the first-run tutorial and records its completion in the Config flag that the splash
 * screen reads. newIntent stores whether to open the home screen afterward. onCreate reads that
 * value back and, when it is set, clears the done flag. endTutorial sets the flag, optionally
 * starts the home screen and finishes. The boolean endTutorial overload first turns the caller-ID
 * receiver on or off.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrinor.paginegialle.dream.utils.AnalyticsManager;

import it.seat.mobile.pg.callManager.CallDetectBroadcastReceiver;
import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.tutorial.BaseTutorialActivity;
import it.evrelio.core.service.Config;

public class TutorialActivity extends BaseTutorialActivity {

    private boolean mStartHomeAfterCompletion;

    public static Intent newIntent(Activity parentActivity, boolean optStartHomeAfterTutorial) {
        Intent intent = new Intent(parentActivity, TutorialActivity.class);
        intent.putExtra("BaseTutorialActivity.KEY_STARTHOME_AFTER", optStartHomeAfterTutorial);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PGActivity.disableRotationIfNeeded(this);

        // The extra defaults to false, so an intent without it ends the tutorial without opening
        // the home screen.
        mStartHomeAfterCompletion = getIntent().getBooleanExtra("BaseTutorialActivity.KEY_STARTHOME_AFTER", false);
        if (mStartHomeAfterCompletion) {
            // the tutorial-done flag is set in endTutorial();
            // forced to false so the tutorial is still displayed if the activity is started again
            Config.getInstance().set("it.evrelio.mobile.apptutorialdone", false);
        }

        // The flag is reset before the base onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground enter and exit are paired with onResume and onPause for analytics.
        AnalyticsManager.getInstance().onEnterForeground(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onExitForeground(this, getClass().getSimpleName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PGActivity.doRestart();
    }

    private boolean shouldStartHomeAfterCompletion() {
        return mStartHomeAfterCompletion;
    }

    @Override
    public void endTutorial() {
        Config.getInstance().set("it.evrelio.mobile.apptutorialdone", true);
        if (shouldStartHomeAfterCompletion()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void endTutorial(boolean active) {
        SettingsManager.enableCallerId(getApplicationContext(), CallDetectBroadcastReceiver.class, active);
        endTutorial();
    }
}
