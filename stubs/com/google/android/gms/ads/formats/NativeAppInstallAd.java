// Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central). It serves no ads.
package com.google.android.gms.ads.formats;

/**
 * An app install ad. No instance is ever made here, since no ad is ever loaded.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();
}
