// Stand-in for Play services' wearable data layer, for local runs and tests: not the real SDK.
// A process-wide in-memory link between two nodes, PHONE and WATCH, that carries messages and data
// items as a paired phone and watch would, with both apps' code in this one process.
// register(node, classes...) puts an app's classes on a node; the app's start or test code calls it
// (under Robolectric only one app's manifest is loaded, so the manifests' listener entries are not read).
// - A GoogleApiClient belongs to the node on which the class of its context, or else of its
//   application context, is registered (or a superclass of it); a client on no node does not connect
//   to Wearable.API (API_UNAVAILABLE).
// - sendMessage hands a MessageEvent to the WearableListenerService classes registered on the target
//   node and to the MessageListeners added on that node's clients; putDataItem hands a TYPE_CHANGED
//   DataEvent to the services of the other node. Both are posted to the main looper; each service is
//   a new instance on the application context, created, called and destroyed.
// - getCapability answers with the registered nodes other than the caller's whose app declares the
//   capability in its "android_wear_capabilities" array (both apps share one resource set here).
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class WearableLink implements MessageApi, DataApi, CapabilityApi {
    public static final String PHONE = "phone";
    public static final String WATCH = "watch";
    static final int API_NOT_CONNECTED = 17;
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    static final WearableLink LINK = new WearableLink();

    private static final Map<Class<?>, String> nodeOfClass = new HashMap<>();
    private final Map<MessageListener, String> messageListeners = new LinkedHashMap<>();
    private final AtomicInteger lastRequestId = new AtomicInteger();

    private WearableLink() {
    }

    public static synchronized void register(String nodeId, Class<?>... appClasses) {
        if (!PHONE.equals(nodeId) && !WATCH.equals(nodeId))
            throw new IllegalArgumentException("No such node: " + nodeId);
        for (Class<?> appClass : appClasses)
            nodeOfClass.put(appClass, nodeId);
    }

    static synchronized String nodeOf(Context context) {
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            for (Class<?> k = c != null ? c.getClass() : null; k != null; k = k.getSuperclass()) {
                String node = nodeOfClass.get(k);
                if (node != null)
                    return node;
            }
        }
        return null;
    }

    private static synchronized List<Class<?>> servicesOn(String nodeId) {
        List<Class<?>> services = new ArrayList<>();
        for (Map.Entry<Class<?>, String> entry : nodeOfClass.entrySet())
            if (entry.getValue().equals(nodeId) && WearableListenerService.class.isAssignableFrom(entry.getKey()))
                services.add(entry.getKey());
        return services;
    }

    private static synchronized boolean isOnLink(String nodeId) {
        return nodeOfClass.containsValue(nodeId);
    }

    private static String nodeOfConnected(GoogleApiClient client) {
        return client.isConnected() ? nodeOf(client.getContext()) : null;
    }

    private void deliver(final Context context, final String nodeId, final Delivery delivery) {
        // Services are called on the main looper here; Play services calls a
        // WearableListenerService on a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every registered service gets every message and data event whatever its path;
                // Play services delivers only to services whose manifest intent filter matches the
                // event's action and path.
                for (Class<?> serviceClass : servicesOn(nodeId)) {
                    WearableListenerService service;
                    try {
                        service = (WearableListenerService) serviceClass.newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    service.attach(context.getApplicationContext());
                    service.onCreate();
                    delivery.to(service, null);
                    service.onDestroy();
                }
                List<MessageListener> listeners = new ArrayList<>();
                synchronized (messageListeners) {
                    for (Map.Entry<MessageListener, String> entry : messageListeners.entrySet())
                        if (entry.getValue().equals(nodeId))
                            listeners.add(entry.getKey());
                }
                for (MessageListener listener : listeners)
                    delivery.to(null, listener);
            }
        });
    }

    private interface Delivery {
        void to(WearableListenerService service, MessageListener listener);
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        String from = nodeOfConnected(client);
        if (from == null)
            return answer(new Status(API_NOT_CONNECTED, "Client not connected to the link"), -1, null);
        if (!isOnLink(nodeId))
            return answer(new Status(TARGET_NODE_NOT_CONNECTED, "Node not on the link: " + nodeId), -1, null);
        final MessageEvent event = new MessageEvent(lastRequestId.incrementAndGet(), path, data, from);
        deliver(client.getContext(), nodeId, new Delivery() {
            @Override
            public void to(WearableListenerService service, MessageListener listener) {
                if (service != null)
                    service.onMessageReceived(event);
                else
                    listener.onMessageReceived(event);
            }
        });
        return answer(Status.SUCCESS, event.getRequestId(), null);
    }

    @Override
    public void addListener(GoogleApiClient client, MessageListener listener) {
        String node = nodeOf(client.getContext());
        if (node != null) {
            synchronized (messageListeners) {
                messageListeners.put(listener, node);
            }
        }
    }

    @Override
    public void removeListener(GoogleApiClient client, MessageListener listener) {
        synchronized (messageListeners) {
            messageListeners.remove(listener);
        }
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        String from = nodeOfConnected(client);
        if (from == null)
            return answer(new Status(API_NOT_CONNECTED, "Client not connected to the link"), -1, null);
        Uri uri = new Uri.Builder().scheme("wear").authority(from).path(request.getPath()).build();
        // Every put fires onDataChanged, even when the bytes equal those of the last put; Play
        // services fires it only when the item's data changes.
        final DataEventBuffer events = new DataEventBuffer(Collections.singletonList(
                new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(uri, request.getData()))));
        String to = PHONE.equals(from) ? WATCH : PHONE;
        deliver(client.getContext(), to, new Delivery() {
            @Override
            public void to(WearableListenerService service, MessageListener listener) {
                if (service != null)
                    service.onDataChanged(events);
            }
        });
        return answer(Status.SUCCESS, -1, null);
    }

    @Override
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        String from = nodeOfConnected(client);
        if (from == null)
            return answer(new Status(API_NOT_CONNECTED, "Client not connected to the link"), -1, null);
        // nodeFilter is never read, so FILTER_REACHABLE keeps every registered node, where Play
        // services leaves out nodes not in reach.
        Set<Node> nodes = new LinkedHashSet<>();
        Resources res = client.getContext().getResources();
        int id = res.getIdentifier("android_wear_capabilities", "array", client.getContext().getPackageName());
        if (id != 0 && Arrays.asList(res.getStringArray(id)).contains(capability)) {
            for (String node : new String[]{PHONE, WATCH})
                if (!node.equals(from) && isOnLink(node))
                    nodes.add(new Node(node));
        }
        return answer(Status.SUCCESS, -1, new CapabilityInfo(nodes));
    }

    @SuppressWarnings("unchecked")
    private static <R extends com.google.android.gms.common.api.Result> PendingResult<R> answer(
            Status status, int requestId, CapabilityInfo capability) {
        return new PendingResult<>((R) new Answer(status, requestId, capability));
    }

    private static final class Answer implements SendMessageResult, DataItemResult, GetCapabilityResult {
        private final Status status;
        private final int requestId;
        private final CapabilityInfo capability;

        Answer(Status status, int requestId, CapabilityInfo capability) {
            this.status = status;
            this.requestId = requestId;
            this.capability = capability;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public CapabilityInfo getCapability() {
            return capability;
        }
    }
}
