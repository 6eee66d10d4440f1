/*
 * Wraps one promo list's app numbers as a single string, stored and returned whole without
 * parsing.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model;

/**
 * The comma-separated app numbers of one promo list, e.g. "12,7,30".
 */
public class AdNumbers {

    private String numbers;

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }
}
