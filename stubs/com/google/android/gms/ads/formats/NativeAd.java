// Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central). It serves no ads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Base of the native ad formats. No instance is ever made here, since no ad is ever loaded.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract CharSequence getHeadline();

    public abstract List<Image> getImages();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();
}
