/*
 * Collects helpers for Wear screens and connectivity. They compute insets that keep a square
 * layout inside a round display, check Wi-Fi, pick a connected node that advertises a capability,
 * and finish an activity after a delay. Node discovery blocks while it waits for Play services and
 * reports failures through the nested checked exception, which carries a status code.
 */
package it.seat.pg.wear.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Display;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import it.evrelio.core.CoreApplication;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WearUtils {

    /**
     * Calculate the bottom inset and the matching left/right insets for the UI
     * when a square layout runs on a round screen.
     */
    public static Rect calculateBottomInsetsOnRoundDevice(Display display, Rect rect) {
        Point displaySize = new Point();
        display.getSize(displaySize);
        int w = displaySize.x + rect.left + rect.right;
        int h = displaySize.y + rect.top + rect.bottom;
        // The default bottom inset is 12% of the full height; a larger system bottom inset
        // replaces it.
        int inset = (int) (0.12f * h);
        if (rect.bottom > inset) {
            inset = rect.bottom;
        }
        // The circle radius is half the width, and y is the chord width at the inset height above
        // the bottom, from half chord = sqrt(r² − (r − inset)²). For a 320x290 display with zero
        // insets: the inset is 34, r is 160 and the leg is 126. The chord is about 197, so xInset
        // is 61 and the result is (61, 0, 61, 34).
        double hypotenuse = w / 2;
        double leg = hypotenuse - inset;
        double y = Math.sqrt(Math.pow(hypotenuse, 2) - Math.pow(leg, 2)) * 2;
        int xInset = (int) ((w - y) / 2);
        return new Rect(xInset, 0, xInset, inset);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) CoreApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static Node discoveryCapableNode(GoogleApiClient googleApiClient, String capability) throws GooglePlayException {
        Node bestNode = null;

        // Discover the reachable nodes with the capability
        CapabilityApi.GetCapabilityResult result = Wearable.CapabilityApi.getCapability(
                googleApiClient, capability, CapabilityApi.FILTER_REACHABLE).await(10, TimeUnit.SECONDS);

        // The capability query waits up to 10 seconds for reachable nodes and blocks the calling
        // thread meanwhile. A failed or timed-out status becomes a GooglePlayException with that
        // status code.
        if (!result.getStatus().isSuccess())
            throw new GooglePlayException("discoveryCapableNode() Failed to get capabilities, status: "
                    + result.getStatus().getStatusMessage(), result.getStatus().getStatusCode());

        Set<Node> connectedNodes = result.getCapability().getNodes();
        // When no node matches, the method throws with code 0 rather than returning null.
        if (connectedNodes == null || connectedNodes.size() == 0)
            throw new GooglePlayException(String.format("discoveryCapableNode() No: %s node found", capability), 0);

        // Returns the first nearby node in the set's iteration order; if none is nearby, it
        // returns the first node found.
        for (Node node : connectedNodes) {
            // Prefer a nearby node, otherwise keep the first one found
            if (node.isNearby()) {
                bestNode = node;
                break;
            } else if (bestNode == null) {
                bestNode = node;
            }
        }

        return bestNode;
    }

    public static void finishDelayed(Handler h, final Activity activity) {
        // Finish the activity after 2 seconds
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() || !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        }, 2000);
    }

    public static class GooglePlayException extends Exception {

        /**
         * Holds the Play services status code passed in, or 0 when discovery found no node.
         */
        private final int errorCode;

        public GooglePlayException(String googleApiClientErrorMsg, int googleApiClientErrorCode) {
            super(googleApiClientErrorMsg);
            this.errorCode = googleApiClientErrorCode;
        }
    }
}
