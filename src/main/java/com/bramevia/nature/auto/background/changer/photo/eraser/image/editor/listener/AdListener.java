/*
 * One callback per promo list, so a screen can reload only the list that changed.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.listener;

/**
 * Told by AdSyncThread, on its own thread, after each promo list has been saved.
 */
public interface AdListener {

    void onExitAdsUpdated();

    void onMainAdsUpdated();

    void onShareAdsUpdated();
}
