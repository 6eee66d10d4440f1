package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Keeps the native ads one splash ad load hands over, with a flag for each that has arrived.
 */
public class NativeAdHolder {

    private NativeAppInstallAd unifiedNativeAd;
    private boolean unifiedNativeAdLoaded;
    private NativeContentAd appInstallAd;
    private boolean appInstallAdLoaded;

    public void setUnifiedNativeAd(NativeAppInstallAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public void setUnifiedNativeAdLoaded(boolean unifiedNativeAdLoaded) {
        this.unifiedNativeAdLoaded = unifiedNativeAdLoaded;
    }

    public void setAppInstallAd(NativeContentAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public void setAppInstallAdLoaded(boolean appInstallAdLoaded) {
        this.appInstallAdLoaded = appInstallAdLoaded;
    }
}
