/*
 * Forwards the categories-updated broadcast to the sync service, keeping the intent and its action
 * so the service's own check matches.
 */
package it.seat.mobile.pg.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WearSyncBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Phone2WearSyncService.isCategoriesUpdateAction(context, intent)) {
			intent.setClass(context, Phone2WearSyncService.class);
			context.startService(intent);
		}
	}
}
