/*
 * Plain holder of one promo entry's five values, with getters, setters and a field-by-field copy.
 * AdSyncThread fills it when reading stored lists, and AdSyncRulesTest reads names and local paths
 * from it.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model;

/**
 * One promo entry as AdSyncThread reads and stores it: app name, icon name, store link, version
 * and the path of the icon saved on the phone.
 */
public class AdItem {

    private String appName;
    private String iconLink;
    private String playStoreLink;
    /**
     * 0 until set.
     */
    private int version;
    /**
     * Empty when the icon could not be fetched, as AdSyncRulesTest checks.
     */
    private String localPath;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns a new item with the same values as the given one.
     */
    public AdItem copy(AdItem item) {
        // Reads only the argument's values; the fields of the instance it is called on play no
        // part.
        AdItem copy = new AdItem();
        copy.setAppName(item.getAppName());
        copy.setIconLink(item.getIconLink());
        copy.setPlayStoreLink(item.getPlayStoreLink());
        copy.setVersion(item.getVersion());
        copy.setLocalPath(item.getLocalPath());
        return copy;
    }
}
