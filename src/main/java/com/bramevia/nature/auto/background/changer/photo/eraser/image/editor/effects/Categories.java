/*
 * Holds the category enum that the adapters check before notifying their host.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects;

public class Categories {

    public enum Category {BACKGROUNDS,SHADERS,TEXTS}

}
