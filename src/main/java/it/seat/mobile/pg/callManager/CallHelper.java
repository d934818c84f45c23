/*
 * Looks up the numbers of incoming calls that are not in the contacts with a "searchpg" server
 * request. On a hit it posts a notification that opens the first listing on the map, and it keeps
 * that listing in a recent list in Config. Numbers arrive from CallDetectService ring intents or
 * from the CallStateListener registered by start(). ongoingCalls holds the stripped numbers whose
 * lookups are in flight, which stops duplicate lookups. Both task callbacks remove the number and
 * report the remaining count back to the service.
 */
package it.seat.mobile.pg.callManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.PagineGialle;

import it.seat.mobile.pg.shared.R;
import it.evrelio.core.model.Position;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.Functions;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CallHelper implements GenericTaskListener<PGListingResponse> {

    /**
     * Bound on the stored recent-calls list; see addToRecentMissedCalls for how many entries it
     * keeps.
     */
    private static int RECENT_DETECTED_CALLS_LIMIT = 10;

    private TelephonyManager tm;
    private CallDetectService ctx;
    private CallStateListener callStateListener;
    /**
     * Stripped numbers with a lookup in progress.
     */
    private Set<String> ongoingCalls;

    public CallHelper(CallDetectService ctx){
        this.ctx = ctx;
        callStateListener = new CallStateListener();
        ongoingCalls = new HashSet<>();
    }

    public void start(){
        // A non-null tm means the listener is registered; stop() resets it so start() can register
        // again.
        if(tm == null) {
            tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void stop() {
        if(tm != null) {
            tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        tm = null;
    }

    private void buildNotification(PGListingResponse response) {

        if(ctx != null) {

            // Only called when the response has results, and only the first result is used.
            FullResult first = response.getResults().get(0);
            Request  req = new Request("detailpg");
            req.setParam("id",first.getId());

            Intent resultIntent = new Intent(ctx, ListingOnMapActivity.class);
            resultIntent.putExtra("ListingOnMapActivity.detail",(Parcelable) new Position(first));
            resultIntent.putExtra("ListingOnMapActivity.request", req);
            resultIntent.putExtra("source", "NOTIFICA");
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Request code 0 with FLAG_CANCEL_CURRENT, so each new notification cancels the
            // previous pending intent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(ctx)
                    .setColor(ContextCompat.getColor(ctx,com.lorrinor.paginegialle.dream.R.color.colorPrimary))
                    .setSmallIcon(com.lorrinor.paginegialle.dream.R.drawable.ic_stat_pg)
                    .setContentTitle(ctx.getString(R.string.reversecall_incoming_lost))
                    .setContentText(first.getName())
                    .setContentIntent(pendingIntent)
                    .build();
            // Replaces the builder's flags: the notification is dismissed on tap and its sound
            // repeats until the user responds.
            notification.flags =  Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            // A fixed id, so a newer lookup hit replaces the notification already shown.
            notificationManager.notify(com.lorrinor.paginegialle.dream.R.id.notification , notification);

        }
    }

    /**
     * save the most recent detected calls in configs
     *
     * @param d FullResult
     */
    private void addToRecentMissedCalls(FullResult d) {
        Config config = Config.getInstance();
        // The list is stored as the JSON of a Response under ".detected.calls".
        String json = config.get(".detected.calls");
        Response r;

        if(Utils.isNotEmpty(json)) {
            r = Response.fromString(json);
        } else {
            r = new Response();
            r.setResults(new ArrayList<>());
        }

        // Nothing is added when r or its results are null, and Config is written only for a
        // non-null r.
        if(r != null && r.getResults() != null) {
            r.getResults().add(0, d); // adds the new item to the top
            // Example: with 9 stored items the add makes 10, and 10 >= 10 removes index 9, leaving
            // 9. Starting from at most nine items, the list keeps at most nine.
            if(r.getResults().size()>=RECENT_DETECTED_CALLS_LIMIT){
                r.getResults().remove(RECENT_DETECTED_CALLS_LIMIT - 1); // removes the last item
            }
        }

        if(r != null)
            config.set(".detected.calls", r.toJson());
    }

    public static boolean isCallRingIntent(Intent intent) {
        // All three must hold: an incoming-number extra, the ringing state, and the
        // phone-state-changed action.
        return intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) &&
                TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)) &&
                TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction());
    }

    public boolean processNumber(String incomingNumber) {
        boolean blocked = false;
        // Checks and stores the stripped number, the form that onCallDone removes.
        if(!ongoingCalls.contains(stripNumber(incomingNumber))) {
            Ln.d("PORTONE", "ingresso delle chiamate "+incomingNumber);
            String number = stripNumber(incomingNumber);
            // The lookup runs only for a non-empty stripped number that is not a saved contact.
            if(Utils.isNotEmpty(number) && !Functions.contactExists(PagineGialle.getContext(), number)) {
                Request request = new Request("searchpg");
                request.setParam("what", number);
                request.setParam("Api", "pgwidget");
                // "what" carries the stripped number, and getPhoneNumber reads it back to know
                // which entry to remove from ongoingCalls.
                request.setParam("where", "Italia");

                BackgroundParseMwrapper server = new BackgroundParseMwrapper(PGListingResponse.class);
                // A non-null task counts as a started lookup; only then is the number tracked and
                // this helper registered for the result.
                blocked = server.process(request) != null;
                if(blocked) {
                    ongoingCalls.add(number);
                    server.addListener(this);
                }
            }
        }
        return blocked;
    }

    @Override
    public void onTaskCompleted(Request req, PGListingResponse resp) {
        resp.setRequest(req);
        if(resp.hasResults()) {
            FullResult first = resp.getResults().get(0);
            resp.setDetail(first);

            buildNotification(resp);
            addToRecentMissedCalls(first);
        }

        // Runs whether or not anything was found, so the number always leaves ongoingCalls.
        onCallDone(getPhoneNumber(req));
    }

    @Override
    public void onTaskFailed(Request request) {
        onCallDone(getPhoneNumber(request));
    }

    /**
     * A null number skips the removal, but the remaining count is still reported to the service.
     */
    private void onCallDone(String number){
        if(number != null)
            ongoingCalls.remove(number);

        ctx.completeCall(ongoingCalls.size());
    }

    private static String getPhoneNumber(Request request) {
        return request.getParam("what");
    }

    /**
     * A leading '+' drops three characters and a leading "00" drops four. Example: "+393331234567"
     * and "00393331234567" both become "3331234567". Shorter strings, and strings that fail
     * Utils.isNotEmpty, are returned as given.
     */
    private static String stripNumber(String s){
        String number = s;

        if(Utils.isNotEmpty(s)) {
            if(s.charAt(0) == '+') {
                if(s.length() >= 3)
                    number = s.substring(3);
            }
            else if(s.startsWith("00")) {
                if(s.length() >= 4)
                    number = s.substring(4);
            }
        }
        return number;

    }

    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            onCallState(state, incomingNumber);
        }

        private void onCallState(int state, String incomingNumber){
            switch(state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Numbers are tracked in stripped form, the same form processNumber stores and
                    // onCallDone removes.
                    if(!ongoingCalls.contains(stripNumber(incomingNumber))) {
                        boolean process = processNumber(incomingNumber);

                        if(process) {
                            // processNumber has already added this stripped number on success; the
                            // set keeps a single copy.
                            ongoingCalls.add(stripNumber(incomingNumber));
                        }
                    }
                    break;
                default: break;
            }
        }
    }

    /**
     * Server task that parses the reply into a PGListingResponse with
     * PGListingResponse.fromString.
     */
    private static class BackgroundParseMwrapper extends GenericServer<PGListingResponse> {
        public BackgroundParseMwrapper(Class<PGListingResponse> klass) {
            super(Mwrapper.getService(), klass);
        }

        @Override protected PGListingResponse parseResponse(String s) {
            return PGListingResponse.fromString(s);
        }

        @Override
        public AsyncTask<Request, Void, PGListingResponse> process(Request request) {
            // Adds the first two letters of the device language, for example "it", to every
            // request sent by this task.
            request.setParam("lang", Locale.getDefault().getLanguage().substring(0, 2));
            return super.process(request);
        }
    }
}
