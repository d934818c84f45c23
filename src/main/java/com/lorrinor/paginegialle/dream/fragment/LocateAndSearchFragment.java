/*
 * Shows a progress dialog while waiting for a device position, then adds that position to the
 * search arguments and hands the resulting Bundle to a ReadyListener. On first resume it observes
 * the MyLocation singleton and posts a 30-second timeout, and whichever fires first calls
 * onPositionReady. That call moves the state from waitingPosition to positionReady and starts an
 * AsyncTask that edits the arguments off the main thread. The task's result sets the state to
 * complete and goes to onIntentReady, which either keeps the Bundle until the next resume or
 * delivers it and dismisses. The fragment is retained, so state and task survive activity
 * recreation, and reset clears them on cancel, dismiss and destroy.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetCurrLoc;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;
import it.evrelio.mobile.core.model.Request;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class LocateAndSearchFragment extends AppCompatDialogFragment implements Observer {

    /**
     * Carries the delayed StartSearchTask posted by waitPosition.
     */
    private final Handler mHandler = new Handler();
    private IntentPreparatorTask mIntentPreparator;
    /**
     * Holds a result that arrived while not resumed; onResume delivers it once the state is
     * complete.
     */
    private Bundle mIntentBundle;

    /**
     * Weak, so the retained fragment does not keep a destroyed activity alive; it starts empty, so
     * fireIntent does nothing until a target is set.
     */
    private WeakReference<ReadyListener> mReadyListener = new WeakReference<>(null);

    /** Set when the activity that shows this dialog is its listener; after a recreation the new activity is. */
    private boolean mHostIsTarget;

    /**
     * Drives onResume and guards onPositionReady so only one position or timeout is acted on.
     */
    WaitingState mWaitingState;

    public static LocateAndSearchFragment newInstance(Bundle extras, ReadyListener readyListener) {
        LocateAndSearchFragment f = new LocateAndSearchFragment();
        f.setArguments(extras);
        f.setTarget(readyListener);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The compound OR keeps the flag once set: on the first attach the listener given to
        // newInstance is the host, and after recreation the new context no longer equals the old
        // target but the flag stays true, so the new activity becomes the target.
        mHostIsTarget |= mReadyListener.get() == context;
        if (mHostIsTarget) {
            // The cast requires any host reached through this flag to implement ReadyListener.
            setTarget((ReadyListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs once, so the state starts at none only
        // on first creation and survives configuration changes.
        setRetainInstance(true);
        mWaitingState = WaitingState.none;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = prepareContentView();
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }

    private View prepareContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.progress_title)).setText(R.string.location_gps_waiting);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // none starts the wait; complete delivers the stored Bundle; waitingPosition and
        // positionReady keep waiting for the observer, the timeout or the running task.
        switch (mWaitingState) {
            case none            : waitPosition(); break;
            case complete        : onIntentReady(mIntentBundle); break;
            default : break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        reset();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        reset();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // The retained dialog is torn down with the view on recreation; that is not a dismissal.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        reset();
        super.onDestroy();
    }

    /**
     * Returns to none so a new showing waits again, stops position updates and cancels the task so
     * the isCancelled check in onPostExecute ignores any late result.
     */
    private void reset() {
        mWaitingState = WaitingState.none;
        mHandler.removeMessages(0);
        MyLocation.getInstance().deleteObserver(this);
        if (mIntentPreparator != null) {
            mIntentPreparator.cancel(true);
        }
        mIntentPreparator = null;
        mIntentBundle = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications carrying anything other than a Position are ignored.
        if (data instanceof Position) {
            onPositionReady((Position)data);
        }
    }

    private void setTarget(ReadyListener readyListener) {
        mReadyListener = new WeakReference<>(readyListener);
    }

    private void waitPosition() {

        mWaitingState = WaitingState.waitingPosition;
        // After 30000 ms StartSearchTask calls onPositionReady with null, so the search goes on
        // without a location if no fix came.
        mHandler.postDelayed(new StartSearchTask(), 30000);

        MyLocation.getInstance().addObserver(this);

    }

    /******************************************************
     *
     * Process
     * onPositionReady -> onIntentReady -> fireIntent
     *
     *****************************************************/

    void onPositionReady(Position position) {
        // Only the first caller passes; a later position or timeout sees positionReady or complete
        // and does nothing.
        if (mWaitingState.equals(WaitingState.waitingPosition)) {
            MyLocation.getInstance().deleteObserver(this);
            mHandler.removeMessages(0);
            mWaitingState = WaitingState.positionReady;
            mIntentPreparator = new IntentPreparatorTask();
            // The position may be null after a timeout; doInBackground then returns the arguments
            // unchanged.
            mIntentPreparator.execute(position);
        }
    }

    void onIntentReady(Bundle mapActivityBundle) {
        // Outside the resumed state the Bundle is kept, and since the state is already complete,
        // onResume delivers it later.
        if (!isResumed()) {
            mIntentBundle = mapActivityBundle;
        } else {
            fireIntent(mapActivityBundle);
            dismiss();
        }
    }

    private void fireIntent(Bundle mapActivityBundle) {
        // With no live listener the Bundle is dropped, but the dialog is still dismissed.
        if (mReadyListener.get() != null) {
            mReadyListener.get().onBundleReady(mapActivityBundle);
        }
    }

    /*************************************************
     *
     * Helper classes
     *
     ************************************************/

    private class IntentPreparatorTask extends AsyncTask<Position, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Position... params) {
            // The arguments Bundle is edited in place and the same object is returned.
            Bundle searchBundle = getArguments();
            if (searchBundle == null) {
                searchBundle = null;
            } else {
                if (params.length > 0 && params[0] != null) {
                    setupRequest(searchBundle, params[0]);
                    setupPosition(searchBundle, params[0]);
                }
            }
            return searchBundle;
        }

        @Override
        protected void onPostExecute(Bundle intent) {
            // After reset has cancelled the task, its result is discarded and the state is left
            // untouched.
            if (!isCancelled()) {
                mWaitingState = WaitingState.complete;
                onIntentReady(intent);
            }
        }

        private void setupRequest(Bundle b, Position param) {
            // The coordinates become strings by concatenation, e.g. a longitude of 9.19 is sent as
            // "9.19"; putting the request back stores the edited object under the same key.
            if (b.containsKey("ListingOnMapActivity.request")) {
                Request request = (Request) b.getSerializable("ListingOnMapActivity.request");
                if (request != null) {
                    request.setParam("lon", "" + param.getLongitude());
                    request.setParam("lat", "" + param.getLatitude());
                    b.putSerializable("ListingOnMapActivity.request", request);
                }
            }
        }

        private void setupPosition(Bundle searchBundle, Position param) {
            // The position also goes in under its own key, wrapped as a GeoTargetCurrLoc.
            searchBundle.putParcelable("WhereSelectionActivity.geo",
                    new GeoTargetCurrLoc(param));
        }
    }

    private class StartSearchTask implements Runnable {
        @Override
        public void run() {
            LocateAndSearchFragment.this.onPositionReady(null);
        }
    }


    /**
     * Called on the main thread, from onPostExecute or onResume, with the prepared Bundle.
     */
    public interface ReadyListener {
        void onBundleReady(Bundle intentBundle);
    }

    private enum WaitingState {
        /**
         * States advance in declaration order; reset goes back to none from any of them.
         */
        none, waitingPosition, positionReady, complete
    }
}
