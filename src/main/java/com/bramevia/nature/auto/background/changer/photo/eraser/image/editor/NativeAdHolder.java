/*
 * Holds the two native ad kinds a single load can deliver, an app install ad and a content ad,
 * each kept beside a flag saying it arrived.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Keeps the native ads one splash ad load hands over, with a flag for each that has arrived.
 */
public class NativeAdHolder {

    private NativeAppInstallAd appInstallAd;
    /**
     * Set separately from the ad itself, so an ad and its flag are not kept in step here.
     */
    private boolean appInstallAdLoaded;
    private NativeContentAd contentAd;
    private boolean contentAdLoaded;

    public void setAppInstallAd(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public void setAppInstallAdLoaded(boolean appInstallAdLoaded) {
        this.appInstallAdLoaded = appInstallAdLoaded;
    }

    public void setContentAd(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public void setContentAdLoaded(boolean contentAdLoaded) {
        this.contentAdLoaded = contentAdLoaded;
    }
}
