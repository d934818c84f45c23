/*
 * Runs the phone-side work for the wearable link on a background thread, handling two intent
 * actions: pushing the selected categories to the data layer, or running an HTTP request that a
 * watch sent as a message and replying to it. Both paths first open a Google API client with the
 * Wearable API, blocking until it connects, then use it for a blocking send; onDestroy disconnects
 * it. The HTTP reply goes back to the node that sent the request, under a path derived from the
 * request id, so the watch can pair the answer with its call.
 */
package it.seat.mobile.pg.wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;
import it.seat.mobile.pg.shared.BridgedHttpResponse;
import it.seat.mobile.pg.shared.Constants;
import it.seat.mobile.pg.shared.ParcelableMessageEvent;
import it.seat.mobile.pg.shared.R;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.HttpResponseException;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.connector.HttpConnector;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Phone2WearSyncService extends IntentService {

	/**
	 * Client shared by the handler methods and onDestroy; it is replaced on every connect.
	 */
	private GoogleApiClient mGoogleClientApi;

	public Phone2WearSyncService() {
		super("Phone2WearSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents whose action matches neither check are dropped without any work.
		if (isCategoriesUpdateAction(this, intent)) {
			sendSelectedCategoriesToWearable();
		} else if (isHttpRequestAction(this, intent)) {
			// The event arrives as a parcelable copy of the wearable message, put here by the
			// listener service under this same key.
			ParcelableMessageEvent httpMessageEvent = intent.getParcelableExtra("http_message_event");
			doHttpRequest(httpMessageEvent);
		}
	}

	/**
	 * Always builds a fresh client and blocks for up to 10 seconds; this is allowed because
	 * IntentService calls onHandleIntent off the main thread.
	 */
	private ConnectionResult connectApiClientIfNecessary () {
		mGoogleClientApi = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		return mGoogleClientApi.blockingConnect(10, TimeUnit.SECONDS);
	}

	@Override
	public void onDestroy() {
		// disconnect from GoogleApiClient
		if (mGoogleClientApi != null && mGoogleClientApi.isConnected()) {
			mGoogleClientApi.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * If the connection fails, no reply is sent and nothing is logged, so the watch gets no answer
	 * for this request id.
	 */
	private void doHttpRequest(ParcelableMessageEvent messageEvent) {
		// be sure that mGoogleAPIClient is connected
		ConnectionResult connectionResult = connectApiClientIfNecessary();

		// connection is ok
		if (connectionResult.isSuccess() && mGoogleClientApi.isConnected()) {
			Ln.v("Phone2WearSyncService", String.format("onMessageReceived %s", messageEvent.getPath()));
			String node = messageEvent.getSourceNodeId();
			Uri url = Uri.parse(messageEvent.getPath().replaceFirst("/httpreq/", ""));
			// Only path and query are kept, so scheme and host come from the connector's own
			// configuration: the example becomes "/search?q=x".
			Request request = Request.fromUrl(url.getPath() + "?" + url.getQuery());
			BridgedHttpResponse bridgedHttpResponse = new BridgedHttpResponse();
			// 200 is assumed up front and only replaced when the connector throws.
			bridgedHttpResponse.code = 200;
			try {
				bridgedHttpResponse.body = new HttpConnector(Config.getInstance(), Mwrapper.getService()).process(request);
			} catch (ConnectorException e) {
				Throwable cause = e;
				// Walks the cause chain until it reaches an HttpResponseException or runs out of
				// causes, so an HTTP status wrapped inside other exceptions is still found.
				while (cause.getCause() != null && !(cause instanceof HttpResponseException))
					cause = cause.getCause();
				if (cause instanceof HttpResponseException) {
					bridgedHttpResponse.code = ((HttpResponseException) cause).getStatusCode();
				} else {
					// 599 marks a failure that carried no HTTP status, such as a network error.
					bridgedHttpResponse.code = 599;
					e.printStackTrace();
				}
			}

			sendHttpAnswer(node, messageEvent.getRequestId(), bridgedHttpResponse);
		}
	}

	private void sendHttpAnswer(String httpNode, int requestId, BridgedHttpResponse answer) {
		String wearRequestPath = Constants.composeResponseWearPath(requestId);
		// The response is sent as the bytes of a DataMap; await blocks until the send completes,
		// and a failure is only logged, with no retry.
		MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(mGoogleClientApi, httpNode, wearRequestPath, answer.toDataMap().toByteArray()).await();

		if (!sendMessageResult.getStatus().isSuccess())
		{
			String errMsg = String.format("Error answering %s using MessageApi (error code = %d)", wearRequestPath, sendMessageResult.getStatus().getStatusCode());
			Ln.e("Phone2WearSyncService", errMsg);
		}
	}

	/**
	 * Publishes the categories as a data item rather than a message, so the watch can read the
	 * latest value from the data layer.
	 */
	private void sendSelectedCategoriesToWearable() {
		// Connect to the Google API client...
		ConnectionResult connectionResult = connectApiClientIfNecessary();

		if (connectionResult.isSuccess() && mGoogleClientApi.isConnected()) {
			// Get the current set of selected categories...
			List<Categories.Category> categories = SettingsManager.settingsManager().getSelectedCategories();
			String categoriesData = SettingsManager.toStringCategory(categories);

			// Create a DataMap object and send it to the data layer
			PutDataMapRequest dataMap = PutDataMapRequest.create("/categories");
			dataMap.getDataMap().putString("extra_categories", categoriesData);
			PutDataRequest request = dataMap.asPutDataRequest();
			// send it without delay
			request.setUrgent();
			DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(mGoogleClientApi, request).await();

			if (!dataItemResult.getStatus().isSuccess())
			{
				Ln.e("Phone2WearSyncService", String.format("Error sending data using DataApi (error code = %d)", dataItemResult.getStatus().getStatusCode()));
			}
		}
		else
		{
			// Log an error
			Ln.e("Phone2WearSyncService", String.format("Failed to connect to GoogleApiClient (error code = %d)", connectionResult.getErrorCode()));
		}
	}

	/**
	 * Public so the broadcast receiver can apply the same action check before forwarding.
	 */
	public static boolean isCategoriesUpdateAction(Context ctx, Intent intent) {
		return ctx.getString(R.string.pg_intent_action_categories_updated).equals(intent.getAction());
	}

	private static boolean isHttpRequestAction(Context ctx, Intent intent) {
		return ctx.getString(com.lorrinor.paginegialle.dream.R.string.pg_intent_action_wear_httprequest).equals(intent.getAction());
	}
}
