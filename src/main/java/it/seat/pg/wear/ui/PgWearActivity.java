package it.seat.pg.wear.ui;

import android.app.Activity;

import it.evrelio.core.activity.ActivityHelper;
import it.evrelio.core.shiny.ShinyStat;

/**
 * Base wear activity that tracks start/stop and traces the application
 * restart when coming back from background.
 */
public abstract class PgWearActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        // Called after super so the shared helper sees each start and stop of every wear activity;
        // the background check in onRestart depends on this pairing.
        ActivityHelper.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        shinyTraceRestart();
    }

    /**
     * Log application restart
     */
    private void shinyTraceRestart() {
        // The restart is traced only when the helper reports the app came back from background,
        // not on every activity restart.
        if (ActivityHelper.getInstance().isComingFromBackground()) {
            ShinyStat.getInstance()
                    .trace(ShinyStat.RequestBuilder.builder()
                            .start("N0,H1,C1")
                            .build());
        }
    }
}
