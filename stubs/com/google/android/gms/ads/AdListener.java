// Stand-in for Google's Mobile Ads SDK, which the registries here do not serve: no network, no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
