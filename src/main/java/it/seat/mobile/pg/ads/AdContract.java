/*
 * Contract for a view that can load a prepared ad request.
 */
package it.seat.mobile.pg.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public interface AdContract {

    interface AdBubbleView {

        void loadAd(PublisherAdRequest builder);
    }
}
