/*
 * Dispatches incoming intents to registered detectors. IntentDelegate keeps detectors in the order
 * they were added. For each intent, it runs the action of the first detector whose isIntentMatch
 * returns true, then stops. A detector's default action just passes the intent to its
 * OnIntentDetected listener.
 */
package it.seat.pg.wear.home.presenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IntentHandling {

    public interface OnIntentDetected {
        void onIntentDetected(Intent intent);
    }

    public static abstract class IntentDetector {
        final OnIntentDetected listener;

        public IntentDetector(OnIntentDetected listener) {
            this.listener = listener;
        }

        public abstract boolean isIntentMatch(Intent intent);

        public void doIntentAction(Intent intent) {
            listener.onIntentDetected(intent);
        }
    }

    public static class IntentDelegate {
        List<IntentDetector> mDetectorList = new ArrayList<>();

        public void onNewIntent(Intent intent) {
            dumpIntent(intent);
            for (IntentDetector detector : mDetectorList) {
                if (detector.isIntentMatch(intent)) {
                    detector.doIntentAction(intent);
                    // Stopping here means at most one detector acts per intent, so registration
                    // order decides which one wins when several match.
                    break;
                }
            }
        }

        private static void dumpIntent(Intent intent) {
        }

        public void add(IntentDetector intentDetector) {
            mDetectorList.add(intentDetector);
        }
    }
}
