/*
 * Answers, through the platform's connectivity service, whether ad slots may be filled right now.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ad slots are shown only while a network is connected.
 */
public class AdsHelper {

    public static boolean canShowAds(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting already counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
