/*
 * Combines the listing response with a geo bubble lookup and asks the attached view to load an ad
 * once both are ready. setResponse starts a bubble request, and onComplete stores its answer. The
 * view may attach before or after that answer arrives: whichever of onViewAttached or onComplete
 * comes last triggers the load.
 */
package it.seat.mobile.pg.ads;

import com.lorrinor.paginegialle.dream.PagineGialle;

import it.seat.geoadv.client.GeoAdvContract;
import it.seat.geoadv.client.GeoAdvFactory;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Response;

public class AdBubblePresenter implements GeoAdvContract.Callback {

    private Response mPgResponse;

    private GeoAdvContract.Api mServer;

    private AdContract.AdBubbleView mAdView;
    private String mAdBubbleResponse;
    private boolean mBubbleCompleted;

    /**
     * The ad is built when the bubble request answers (onComplete), with its zones.
     */
    public void setResponse(Response response) {
        mPgResponse = response;
        sendBallRequest();
    }

    public void onViewAttached(AdContract.AdBubbleView adView) {
        mAdView = adView;
        buildAdRequest();
    }

    public void onViewDetached() {
        mAdView = null;
    }

    private void buildAdRequest() {
        if (mPgResponse != null && mServer != null && mAdView != null && mBubbleCompleted) {
            // Clearing this field marks the request as used, so a later reattach does not load
            // again until setResponse starts a new request.
            mServer = null;
            mAdView.loadAd(AdsUtils.getAdsBuilder(mPgResponse, mAdBubbleResponse));
        }
    }

    private void sendBallRequest() {
        // Resetting the flag stops a completion from an earlier request from satisfying the check
        // in buildAdRequest.
        mBubbleCompleted = false;
        mServer = GeoAdvFactory.createApiClient(PagineGialle.getContext());
        mServer.request(MyLocation.getInstance().getLocation(), this);
    }

    @Override
    public void onComplete(String adBubbleResponse) {
        Ln.d("AdBubblePresenter", "onComplete() called with: adBubbleResponse = [" + adBubbleResponse + "]");
        mAdBubbleResponse = adBubbleResponse;
        mBubbleCompleted = true;
        buildAdRequest();
    }
}
