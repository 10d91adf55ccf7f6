// Stand-in for the Google Mobile Ads SDK's interstitial ad, which can't be had here (see README).
// No ad service is reached: a load never fills, so the ad is never loaded and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /**
     * The context is ignored, and unlike the SDK there is no setAdUnitId or setAdListener.
     */
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
