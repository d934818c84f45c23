/*
 * Forwards one or more requests to the paired device as deep-link intents in the background, then
 * shows a wear confirmation screen. doInBackground connects the shared client, finds the node with
 * the "http" capability and sends each request on the "/intent" path. onPostExecute shows success
 * or failure. On success the confirmation is started for a result, which the activity passes to
 * onActivityResult so that ListingResultActivity is notified.
 */
package it.seat.pg.wear.connectivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.shared.BridgedIntent;
import it.seat.mobile.pg.shared.Constants;
import it.seat.pg.PgWearApplication;
import it.seat.pg.wear.search.ui.ListingResultActivity;
import it.seat.pg.wear.utils.WearUtils;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Request;

public class SendRequest2PhoneAppTask extends AsyncTask<Request, Void, Boolean> {
    private ListingResultActivity mListingActivity;
    /**
     * Passed on to onActionSuccessfullySent once the success confirmation returns.
     */
    private final boolean mTerminateActivityOnActionEnd;

    public SendRequest2PhoneAppTask(ListingResultActivity listingActivity, boolean terminateActivityOnActionEnd) {
        mListingActivity = listingActivity;
        mTerminateActivityOnActionEnd = terminateActivityOnActionEnd;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Request... params) {
        if (isCancelled())
            return false;

        String wearRequestPath = "/intent";
        ConnectionResult connectionResult = PgWearApplication.wearClientConnectBlocking();

        if (!connectionResult.isSuccess()) {
            return false;
        }

        Node phoneNode;
        try {
            phoneNode = WearUtils.discoveryCapableNode(PgWearApplication.getWearApiClient(), "http");
        } catch (WearUtils.GooglePlayException e) {
            return false;
        }

        // Requests are sent in order, and the first failed send stops the loop with false, so
        // earlier requests may already have reached the device.
        for (Request request : params) {
            Intent intent = new Intent();

            // The URI is the deep-link scheme, then "://", then the request's toString text.
            Uri newUri = Uri.parse(Constants.DEEPLINK_SCHEME + "://" + request);
            intent.setData(newUri);

            // send and wait for the send result
            if (!sendIntent(wearRequestPath, phoneNode, intent)) {
                return false;
            }
        }

        return true;
    }

    private boolean sendIntent(String wearRequestPath, Node phoneNode, Intent intent) {
        // Send the intent to the phone as a MessageApi message.
        BridgedIntent bridgedIntent = new BridgedIntent(intent);
        MessageApi.SendMessageResult sendResult = Wearable.MessageApi.sendMessage(
                PgWearApplication.getWearApiClient(), phoneNode.getId(), wearRequestPath, bridgedIntent.toDataMap()
                        .toByteArray()).await();
        if (!sendResult.getStatus().isSuccess()) {
            String errMsg = String.format("Error %s using MessageApi (error code = %d)", wearRequestPath, sendResult.getStatus().getStatusCode());
            Ln.e("SendRequest2PhoneAppTask", errMsg);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean messageSent) {
        super.onPostExecute(messageSent);

        if (!isCancelled()) {
            Intent intent = new Intent(mListingActivity, ConfirmationActivity.class);
            intent.putExtra("android.support.wearable.activity.extra.MESSAGE",
                    messageSent ?
                            "" : mListingActivity.getString(R.string.pg_wear_cant_reach_device));
            // 2: open-on-phone animation, 3: failure animation
            intent.putExtra("android.support.wearable.activity.extra.ANIMATION_TYPE",
                    messageSent ?
                            2 :
                            3);

            // RESULT_OK is set whether or not sending worked. Only a success opens the
            // confirmation for a result, with request code 0, which onActivityResult matches; a
            // failure is shown with no callback.
            mListingActivity.setResult(Activity.RESULT_OK);
            if (messageSent != null && messageSent) {
                mListingActivity.startActivityForResult(intent, 0);
            }
            else {
                mListingActivity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Dropping the activity reference makes any later onActivityResult call do nothing.
        mListingActivity = null;
    }

    /**
     * The activity must call this from its own onActivityResult. Only request code 0, the success
     * confirmation, triggers the callback, whatever the result code is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mListingActivity != null) {
            switch (requestCode) {
                case 0:
                    mListingActivity.onActionSuccessfullySent(mTerminateActivityOnActionEnd);
                    break;
            }
        }
    }
}
