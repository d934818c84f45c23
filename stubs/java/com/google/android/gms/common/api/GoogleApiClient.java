// Stand-in for Google Play services (API client), for local runs and tests: not the real SDK.
// A client connects when every API added with addApi connects (see Api.connect); connect() does so on
// the main looper and then calls the callbacks there, blockingConnect() does so at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Boolean> apis = new LinkedHashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, true);
            return this;
        }

        /**
         * The options are dropped, unlike Play services, which hands them to the API when it
         * connects.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return addApi(api);
        }

        /** The client connects even when this API does not. */
        public Builder addApiIfAvailable(Api<?> api) {
            if (!apis.containsKey(api))
                apis.put(api, false);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The client is connected as soon as it is built. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The activity is ignored, so the client is never disconnected when the activity
            // stops, unlike Play services, which connects and disconnects it with the activity's
            // onStart and onStop.
            autoManage = true;
            return addOnConnectionFailedListener(listener);
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManage)
                client.connect();
            return client;
        }
    }

    private final Context context;
    private final Map<Api<?>, Boolean> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Api<?>, ConnectionResult> results = new HashMap<>();
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public synchronized void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (!connecting)
                        return;
                }
                notifyResult(doConnect());
            }
        });
    }

    /**
     * The timeout is ignored and this may run on the main thread, unlike Play services, which
     * gives up after the timeout and does not allow a blocking connect on the main thread.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        final ConnectionResult result;
        synchronized (this) {
            if (connected)
                return new ConnectionResult(ConnectionResult.SUCCESS);
            connecting = true;
            result = doConnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyResult(result);
            }
        });
        return result;
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
        results.clear();
    }

    public synchronized ConnectionResult getConnectionResult(Api<?> api) {
        ConnectionResult result = results.get(api);
        return result != null ? result : new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
    }

    private synchronized ConnectionResult doConnect() {
        ConnectionResult failure = null;
        for (Map.Entry<Api<?>, Boolean> entry : apis.entrySet()) {
            ConnectionResult result = entry.getKey().connect(this);
            results.put(entry.getKey(), result);
            if (!result.isSuccess() && entry.getValue() && failure == null)
                failure = result;
        }
        connecting = false;
        connected = failure == null;
        return connected ? new ConnectionResult(ConnectionResult.SUCCESS) : failure;
    }

    private void notifyResult(ConnectionResult result) {
        if (result.isSuccess()) {
            for (ConnectionCallbacks callback : callbacks)
                callback.onConnected(null);
        } else {
            for (OnConnectionFailedListener listener : failedListeners)
                listener.onConnectionFailed(result);
        }
    }
}
