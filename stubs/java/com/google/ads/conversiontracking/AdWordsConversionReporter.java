// Stand-in for the AdWords conversion tracking SDK, for local runs and tests: not the real SDK. Reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public final class AdWordsConversionReporter {
    private AdWordsConversionReporter() {
    }

    public static void registerReferrer(Context context, Uri uri) {
    }
}
