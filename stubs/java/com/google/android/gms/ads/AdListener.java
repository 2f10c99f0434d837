// Stand-in for Google Mobile Ads' AdListener: callbacks with empty bodies. The stand-in ads never
// fill, so these are never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
