// Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central). It serves no ads.
package com.google.android.gms.ads;

/**
 * Receives the outcome of an ad request. Here every request ends in onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
