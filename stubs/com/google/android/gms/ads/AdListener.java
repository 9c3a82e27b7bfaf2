// Stand-in for Google's Mobile Ads SDK, not served here: no network, no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
