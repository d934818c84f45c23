/*
 * Performs HTTP requests by relaying them to a paired device over the Wearable MessageApi.
 * createConnection stores the request, and it must run before connect. connect makes sure the
 * shared GoogleApiClient is connected, finds a node advertising the "http" capability and hands
 * the request to a waiter thread. That thread sends the request as a message path and waits for a
 * reply whose path is derived from the send's request id. The reply's DataMap becomes the
 * BridgedHttpResponse stored in httpResponse, and connect returns only its body.
 */
package it.seat.pg.wear.connectivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import it.seat.mobile.pg.shared.BridgedHttpResponse;
import it.seat.mobile.pg.shared.Constants;
import it.seat.pg.PgWearApplication;
import it.seat.pg.wear.utils.WearUtils;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.connector.IHttpConnectionFactory;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;

import java.io.IOException;

public class BridgedHttpConnectionFactory implements IHttpConnectionFactory {
    /**
     * Milliseconds passed to Thread.join, so the default waits up to 20 * 1000 = 20,000 ms, or 20
     * seconds, for the reply.
     */
    private long timeout = 20 * 1000;

    private Request request;
    private String method;
    /**
     * Written by the message listener under messageReceivedLock, and read by sendAndWaitResponse
     * after the join.
     */
    private BridgedHttpResponse httpResponse;
    private GoogleApiClient googleApiClient;

    @Override
    public void createConnection(String method, Request request) throws ConnectorException {
        this.method = method;
        this.request = request;
    }

    @Override
    public void setTimeout(int timeout) throws ConnectorException {
        this.timeout = timeout;
    }

    @Override
    public void setRetries(int retries) throws ConnectorException {

    }

    @Override
    public void setProxy(String host, int port, String username, String password, boolean auth) throws ConnectorException {

    }

    @Override
    public void unsetProxy() throws ConnectorException {

    }

    @Override
    public void setCredentials(String username, String password) throws ConnectorException {

    }

    @Override
    public String connect() throws ConnectorException {
        Ln.v("BridgedHttpConnectionFactory", request.toString());
        try {
            googleClientConnect();

            Node httpNode = discoveryCapableNode(googleApiClient, "http");
            BridgedHttpResponse response = sendAndWaitResponse(httpNode);

            return response.body;
        } catch (WearUtils.GooglePlayException e) {
            Ln.e(e, e.getMessage());

            throw new ConnectorException(e);
        } catch (IOException e) {
            Ln.e(e, e.getMessage());

            throw new ConnectorException(e);
        } catch (InterruptedException e) {
            Ln.e(e, "User canceled net request ");

            throw new ConnectorException(e);
        }
    }

    /**
     * Also keeps the application's client in the field, so the send and the listener both use the
     * same instance. The ConnectionResult's error code travels inside the exception.
     */
    private void googleClientConnect() throws WearUtils.GooglePlayException {
        Ln.v("BridgedHttpConnectionFactory", "googleClientConnect");

        googleApiClient = PgWearApplication.getWearApiClient();
        ConnectionResult connectionResult = PgWearApplication.wearClientConnectBlocking();

        if (!connectionResult.isSuccess())
        {
            WearUtils.GooglePlayException exception = new WearUtils.GooglePlayException(
                    String.format("Failed to connect to GoogleApiClient (error code = %d)", connectionResult.getErrorCode()),
                    connectionResult.getErrorCode()
            );
            throw exception;
        }
    }

    private Node discoveryCapableNode(GoogleApiClient googleApiClient, String httpRequestCapability) throws WearUtils.GooglePlayException {
        Ln.v("BridgedHttpConnectionFactory", "discoveryCapableNode");

        return WearUtils.discoveryCapableNode(googleApiClient, httpRequestCapability);
    }

    /**
     * The request is encoded wholly in the message path, with no payload. The returned request id
     * is what the reply path is later built from.
     */
    private int sendMessage(Node httpNode) throws WearUtils.GooglePlayException {
        String wearRequestPath = Constants.composeRequestWearPath(request);

        // Send a message to the node
        MessageApi.SendMessageResult sendResult =
                Wearable.MessageApi.sendMessage(
                        googleApiClient, httpNode.getId(), wearRequestPath, null
                ).await();
        if (!sendResult.getStatus().isSuccess()) {
            String errMsg = String.format("Error sending data using MessageApi (error code = %d)",
                    sendResult.getStatus().getStatusCode());
            throw new WearUtils.GooglePlayException(errMsg,
                    sendResult.getStatus().getStatusCode());
        }

        return sendResult.getRequestId();
    }

    private BridgedHttpResponse sendAndWaitResponse(Node httpNode) throws IOException, ConnectorException, WearUtils.GooglePlayException, InterruptedException {
        Ln.v("BridgedHttpConnectionFactory", "sendAndWaitResponse");

        // Send the request and wait for the reply on a separate thread, up to the timeout.
        HttpResponseWaiterRunnable httpResponseWaiterRunnable = new HttpResponseWaiterRunnable(httpNode);
        Thread waiterThread = new Thread(httpResponseWaiterRunnable);

        try {
            waiterThread.start();

            // join returns when the waiter ends or after timeout ms. If the waiter is still alive,
            // cancel wakes it so it removes its listener and exits. An interrupt of this thread
            // also cancels the waiter before the exception propagates.
            waiterThread.join(timeout);
            if (waiterThread.isAlive())
                httpResponseWaiterRunnable.cancel();
        } catch (InterruptedException e) {
            httpResponseWaiterRunnable.cancel();
            throw e;
        }

        // A send failure recorded by the waiter is reported first. Otherwise a missing response
        // means the wait timed out, and a response that is not ok is reported with its status
        // code.
        if (httpResponseWaiterRunnable.failReason != null)
            throw httpResponseWaiterRunnable.failReason;

        if (httpResponse == null) {
            throw new IOException("Timeout waiting for http response. 2");
        } else if (!httpResponse.isOk()) {
            throw new ConnectorException(new Exception(
                    String.format("Http Request failed with code (%s)", httpResponse.code)
            ));
        }

        Ln.v("BridgedHttpConnectionFactory", "sendAndWaitResponse ...responded");

        return httpResponse;
    }

    /**
     * Acts both as the waiter thread's body and as the MessageListener callback. The two sides
     * coordinate through messageReceivedLock, with messageReceived and cancelled as the wait
     * loop's two exit conditions.
     */
    private class HttpResponseWaiterRunnable implements MessageApi.MessageListener, Runnable {
        private boolean messageReceived = false;
        private boolean cancelled = false;
        private final Object messageReceivedLock = new Object();
        /**
         * Stays -1 until sendMessage returns, so any message that arrives before the id is known
         * is ignored.
         */
        private int messageId = -1;
        private Node httpNode;
        WearUtils.GooglePlayException failReason;

        public HttpResponseWaiterRunnable(Node httpNode) {
            this.httpNode = httpNode;
        }

        @Override
        public void run() {
            // Init listener.
            Wearable.MessageApi.addListener(googleApiClient, this);

            try {
                // Send msg.
                messageId = sendMessage(httpNode);
                Ln.v("BridgedHttpConnectionFactory", String.format("message sent %d...", messageId));
            } catch (WearUtils.GooglePlayException e) {
                // The error is left for sendAndWaitResponse to throw, and the thread ends without
                // waiting, so the join returns at once.
                failReason = e;
                Wearable.MessageApi.removeListener(googleApiClient, this);
                return;
            }

            // Wait until response is received.
            synchronized (messageReceivedLock) {
                while (!messageReceived && !cancelled) {
                    try {
                        // Waits under the lock and loops on the flag, so spurious wakeups and
                        // interrupts keep it waiting until a reply is stored or it is cancelled.
                        messageReceivedLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            Wearable.MessageApi.removeListener(googleApiClient, this);
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            if (messageId < 0)
                return;

            // Only a message on the path built from this request's id counts as the reply;
            // messages for other requests are skipped.
            String responseWearPath = Constants.composeResponseWearPath(messageId);
            if (messageEvent.getPath().equals(responseWearPath)) {
                Ln.v("BridgedHttpConnectionFactory", String.format("onMessageReceived %s", messageEvent.getPath()));

                DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());

                synchronized (messageReceivedLock) {
                    httpResponse = BridgedHttpResponse.from(dataMap);

                    messageReceived = true;
                    messageReceivedLock.notify();
                }
            }
        }

        /**
         * Setting the flag and notifying under the lock ends the wait loop even if no reply ever
         * comes. Removing the listener then stops further callbacks for this request.
         */
        void cancel() {
            synchronized (messageReceivedLock) {
                cancelled = true;
                messageReceivedLock.notify();
            }
            Wearable.MessageApi.removeListener(googleApiClient, this);
        }
    }
}
