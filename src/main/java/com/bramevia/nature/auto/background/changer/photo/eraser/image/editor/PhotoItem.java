/*
 * Holds the file path of one gallery photo, fixed when built and only read back.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

/**
 * One photo of the phone's gallery, listed by CroppedImages.
 */
public class PhotoItem {

    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
