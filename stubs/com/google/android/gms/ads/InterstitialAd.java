/*
 * Stand-in for the Google Mobile Ads interstitial, which is not served here: it takes the unit id
 * and requests, never has an ad loaded and so never shows one.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
