/*
 * Builds an ad request with custom targeting taken from the listing response and the bubble
 * answer. Every targeting group is optional and is added only when its data exists.
 */
package it.seat.mobile.pg.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import it.evrelio.mobile.core.model.BannerParam;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

public class AdsUtils {

    public static PublisherAdRequest getAdsBuilder(Response response, String adBubbleResponse) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        if (response != null) {
            // Category keys are added only when the response carries banner parameters.
            BannerParam bannerParam = response.getNeoDataParam();
            if (bannerParam != null) {
                builder.addCustomTargeting("seat_categoria", bannerParam.getCategoria())
                        .addCustomTargeting("seat_commercetype", bannerParam.getCatgeo2())
                        .addCustomTargeting("seat_settore", bannerParam.getCatgeo());
            }
            if (!Utils.isEmpty(response.getPlaces())) {
                // Only the first place supplies the geographic and keyword targeting.
                Place place = response.getPlaces().get(0);
                // A missing region, province or search term is sent as an empty string rather than
                // being skipped.
                builder.addCustomTargeting("seat_geo1", place.getRegion() != null ? place.getRegion().getDescription() : "")
                        .addCustomTargeting("seat_geo2", place.getProvince() != null ? place.getProvince().getDescription() : "")
                        .addCustomTargeting("seat_geo3", place.getCodLoc())
                        .addCustomTargeting("seat_keyword", response.getWhat() != null ? response.getWhat().toLowerCase() : "");
            }
        }
        // The bubble key is left out entirely whenever Utils.isEmpty reports the answer as empty.
        if (!Utils.isEmpty(adBubbleResponse)) {
            builder.addCustomTargeting("geo_bubble", adBubbleResponse);
        }
        return builder.build();
    }
}
