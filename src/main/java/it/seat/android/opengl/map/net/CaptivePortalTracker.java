/*
 * Keeps one process-wide flag telling whether the active connection is behind a captive portal,
 * and answers isWalledGardenConnection() from it. A raised flag means check again: register() and
 * every broadcast reporting a connected or connecting network raise it. The next query then makes
 * a blocking HTTP request, and its result becomes the cached value. While registered, a false
 * result is reused without network traffic until the flag is raised again.
 */
package it.seat.android.opengl.map.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.seat.android.opengl.map.utils.Ln;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tracks whether the current connection is behind a captive portal (walled garden).
 */
public class CaptivePortalTracker extends BroadcastReceiver {
	// Logcat tag
	private static final String TAG = "CaptivePortalTracker";

	private static final String WALLET_GARGEN_CHECK_URL = "http://clients3.google.com/generate_204";

	private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

	private boolean mIsWalledGardenConnection = true;

	private boolean mIsResumed = false;

	private static final CaptivePortalTracker instance = new CaptivePortalTracker();
	protected CaptivePortalTracker(){}
	public static CaptivePortalTracker get(){ return instance; }

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True whenever a network is up, and its only effect is to request a recheck. A lost
		// network changes nothing, because setAsWalletGarden can only raise the flag.
		boolean isWalledGardenConnection = (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());
		setAsWalletGarden(isWalledGardenConnection);
	}
	
	public void register(Context context) {
		mIsResumed = true;
		setAsWalletGarden(true); // Forces a new check on the next isWalledGardenConnection() call
		
		IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, mIntentFilter);
	}
	
	public void unregister(Context context) {
		context.unregisterReceiver(this);
		mIsResumed = false;
	}
	
	public boolean isWalledGardenConnection() {
		synchronized (this) {
			// When unregistered, every call checks; when registered with a false flag, false
			// returns at once. The request runs inside the lock, so concurrent callers wait for
			// it, up to the connect and read timeouts of 10 seconds each.
			if (mIsWalledGardenConnection || !mIsResumed) {
				mIsWalledGardenConnection = check4WalletGarden();
			}
			return mIsWalledGardenConnection;
		}
	}
	
	private void setAsWalletGarden(boolean isWallet) {
		synchronized (this) {
			Ln.d(TAG, "setAsWalletGarden() called with: isWallet = [" + isWallet + "]");
			mIsWalledGardenConnection |= isWallet;
		}
	}
	
	private boolean check4WalletGarden() {
		Ln.d(TAG, "check4WalletGarden() called");
		boolean isWalletGarden = true;
		HttpURLConnection urlc = null;
		try {
			URL url = new URL(WALLET_GARGEN_CHECK_URL);
			urlc = (HttpURLConnection) url.openConnection();
			// With redirects off, a portal's redirect shows up as a non-204 code.
			urlc.setInstanceFollowRedirects(false);
			urlc.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
			urlc.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
			urlc.setUseCaches(false);
			// Any response other than 204 means the request did not reach the real check server
			isWalletGarden = (urlc.getResponseCode() != 204);
		} catch (IOException e) {
			Ln.d("GlMap", "Walled garden check - probably not a portal: exception " + e);
			isWalletGarden = false;
		} finally {
			if (urlc != null) urlc.disconnect();
		}
		return isWalletGarden;
	}
}
