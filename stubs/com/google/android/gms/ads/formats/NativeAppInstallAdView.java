// Plain stand-in for the Google Mobile Ads SDK (not served by Maven Central). It serves no ads.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view that holds an app install ad; it also keeps the icon and star rating views.
 */
public class NativeAppInstallAdView extends NativeAdView {
    private View iconView;
    private View starRatingView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        this.iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setStarRatingView(View view) {
        this.starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }
}
