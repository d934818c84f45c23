package it.seat.pg.wear.home.presenter;

import android.app.SearchManager;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Claims the search intents (the platform's and the voice action's) that carry a query text.
 */
public class IntentDetectorSearchIntent extends IntentHandling.IntentDetector {

    public IntentDetectorSearchIntent(IntentHandling.OnIntentDetected listener) {
        super(listener);
    }

    @Override
    public boolean isIntentMatch(Intent intent) {
        // The action alone is not enough: a search intent without query text is left to other
        // detectors.
        return (Intent.ACTION_SEARCH.equals(intent.getAction())
                || "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction()))
                && !TextUtils.isEmpty(intent.getStringExtra(SearchManager.QUERY));
    }
}
