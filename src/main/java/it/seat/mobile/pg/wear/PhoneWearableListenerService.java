/*
 * Receives messages from the watch and routes them by path: paths starting with "/httpreq/" are
 * handed to the sync service, and the exact path "/intent" starts a phone activity described by
 * the message; any other path is ignored.
 */
package it.seat.mobile.pg.wear;

import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.shared.BridgedIntent;
import it.seat.mobile.pg.shared.ParcelableMessageEvent;

public class PhoneWearableListenerService extends WearableListenerService {
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if (isHttpRequest(messageEvent.getPath())) {
			doHttpRequest(messageEvent);
		} else if(isIntentRequest(messageEvent.getPath())) {
			doIntentRequest(messageEvent);
		}
	}

	private void doIntentRequest(MessageEvent messageEvent) {
		byte[] data = messageEvent.getData();
		DataMap dataMap = DataMap.fromByteArray(data);
		// The message payload is a DataMap that BridgedIntent turns back into an Intent.
		Intent intent = BridgedIntent.from(dataMap);
		intent.putExtra("source", "wear");
		// NEW_TASK is needed because the activity is started from a service, which has no task of
		// its own.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_HISTORY
		);
		startActivity(intent);
	}

	private boolean isIntentRequest(String messagePath) {
		return "/intent".equals(messagePath);
	}

	/**
	 * The HTTP call blocks, so it is moved to the IntentService instead of running in this
	 * callback.
	 */
	private void doHttpRequest(MessageEvent messageEvent) {
		// we'll do the request in a background service
		Intent service = new Intent(this, Phone2WearSyncService.class);
		service.setAction(getString(R.string.pg_intent_action_wear_httprequest));
		service.putExtra("http_message_event", new ParcelableMessageEvent(messageEvent));
		startService(service);
	}

	private boolean isHttpRequest(String path) {
		return (path.startsWith("/httpreq/"));
	}
}
