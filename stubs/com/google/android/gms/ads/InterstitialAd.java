// Stand-in for Google's Mobile Ads SDK, not served here: no network, no ads.
// Loading marks the ad loaded; showing it closes it at once and tells the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Calls the listener even if never loaded; the SDK shows nothing then.
        listener.onAdClosed();
    }
}
