// Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central). It serves no ads.
package com.google.android.gms.ads.formats;

/**
 * A content ad. No instance is ever made here, since no ad is ever loaded.
 */
public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract NativeAd.Image getLogo();
}
