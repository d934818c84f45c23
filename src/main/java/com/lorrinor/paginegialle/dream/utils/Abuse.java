/*
 * Asks the user to confirm reporting a review, then sends the report. showDialog makes this object
 * the positive button's handler. Its onClick records the action in ShinyStat under the given page,
 * builds the "mypg/abuse" request with the user's access token and the review's ids, and hands the
 * request to a GenericServer that reports back to this same object. Both a completed and a failed
 * task reach the optional AbuseListener as a single boolean.
 */
package com.lorrinor.paginegialle.dream.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Review;

/**
 * Reports a review as abusive: asks the user to confirm, sends the report (action "mypg/abuse")
 * and tells the listener whether the server took it.
 */
public class Abuse implements DialogInterface.OnClickListener, GenericTaskListener<Response> {

    public interface AbuseListener {
        void onRequestCompleted(boolean success);
    }

    private final Context context;
    private final Review review;
    /**
     * Page name sent with the statistics event.
     */
    private final String pag;
    /**
     * Optional; when it is null, the result of the request is dropped.
     */
    private AbuseListener listener;

    public Abuse(Context context, Review review, String pag) {
        this.context = context;
        this.review = review;
        this.pag = pag;
    }

    /**
     * Returns this so it can be chained before showDialog. It must be set before the answer
     * arrives to receive it.
     */
    public Abuse listener(AbuseListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog() {
        // The cancel button has no handler, so cancelling only closes the dialog and sends
        // nothing.
        new AlertDialog.Builder(context)
                .setTitle(R.string.lbl_report_abuse)
                .setMessage(R.string.abuse_message)
                .setPositiveButton(R.string.lbl_report_abuse, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button uses this handler, so which is not checked.
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag(pag).action("SEGNALA_ABUSO").build());
        Request request = new Request("mypg/abuse");
        request.setParam("accesstoken", UserManager.getInstance().getAccessToken());
        // A review without an oid passes null for this parameter.
        request.setParam("oid", review.getOid() != null ? review.getOid().toString() : null);
        request.setParam("cid", review.getId());
        GenericServer<Response> server = new GenericServer<>(Mwrapper.getService(), Response.class);
        server.addListener(this);
        server.process(request);
    }

    @Override
    public void onTaskCompleted(Request request, Response response) {
        // Success needs a non-null response that reports itself ok.
        if (listener != null) listener.onRequestCompleted(response != null && response.isOk());
    }

    @Override
    public void onTaskFailed(Request request) {
        if (listener != null) listener.onRequestCompleted(false);
    }
}
