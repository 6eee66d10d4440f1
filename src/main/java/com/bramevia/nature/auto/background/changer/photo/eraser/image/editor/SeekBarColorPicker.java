/*
 * A horizontal SeekBar that works as a colour picker. Its progress from 0 to 1791 maps onto seven
 * 256-step blends running black, blue, green, cyan, red, magenta, yellow and white, and the track
 * is painted with a gradient of the same colours. onSizeChanged redraws that gradient at the new
 * size. The seek callbacks turn the progress into a colour, store it in currentColor and forward
 * it to the listener set through setOnSeekBarColorChangedListener.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

public class SeekBarColorPicker extends SeekBar implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * Stays 0 until a touch starts or the user drags, because progress changes made from code do
     * not update it.
     */
    private int currentColor;

    private OnColorChangedListener colorListener;

    /**
     * Progress captured at the latest start or stop of tracking; drags in between do not change
     * it.
     */
    int lastProgress;

    public SeekBarColorPicker(Context context) {
        super(context);
        initPicker();
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPicker();
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPicker();
    }

    /**
     * The second argument of each callback receives the raw progress value (0 to 1791), not a
     * fraction.
     */
    public interface OnColorChangedListener {
        public void onColorChanged(int color, int percent);
        public void onColorChangeStarted(int color, int percent);
        public void onColorChangeStopped(int color, int percent);
    }

    /**
     * The segment is progress / 256 and the position inside it is progress % 256. For example, 900
     * falls in 768–1023 (cyan to red), so r = 132 and g = b = 123, giving argb(255, 132, 123,
     * 123).
     */
    private int colorForProgress(int progress) {

        Log.d("progress", "progress: " + progress);

        // Each 256-step segment blends between two neighbouring colours of the gradient
        int r = 0, g, b;
        if (progress < 256) {
            g = 0;
            b = progress;
        } else if (progress < 512) {
            g = progress % 256;
            b = 255 - g;
        } else if (progress < 768) {
            g = 255;
            b = progress % 256;
        } else if (progress < 1024) {
            r = progress % 256;
            g = 255 - r;
            b = g;
        } else if (progress < 1280) {
            r = 255;
            g = 0;
            b = progress % 256;
        } else if (progress < 1536) {
            r = 255;
            g = progress % 256;
            b = 255 - g;
        } else if (progress >= 1792) {
            g = 0;
            b = 0;
        } else {
            r = 255;
            g = 255;
            b = progress % 256;
        }
        //returns color with 100% opacity
        return android.graphics.Color.argb(255, r, g, b);
    }

    ///////////////////////
    // INIT ///////////////
    ///////////////////////

    private void initPicker() {
        // 1791 is 7 × 256 − 1, so every progress value lands in one of the seven segments of
        // colorForProgress.
        setMax(1791);
        setOnSeekBarChangeListener(this);
    }

    /**
     * LinearGradient with null positions spaces the eight colours evenly across the width, which
     * lines them up with the seven equal progress segments. A corner radius of half the height
     * rounds the ends into a pill shape.
     */
    private void setupProgressGradient(int width, int height) {
        int colors[] = {Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE};
        float r = height/2;
        float[] outerR = new float[] {r, r, r, r, r, r, r, r};

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);

        Shader shader = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);
        sd.getPaint().setShader(shader);

        this.setProgressDrawable(sd);
    }

    ///////////////////////
    // Interface //////////
    ///////////////////////

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags recompute and report the colour, so setProgress called from code fires
        // no onColorChanged.
        if (fromUser) {
            this.currentColor = colorForProgress(progress);
            if (this.colorListener != null) {
                this.colorListener.onColorChanged(currentColor, progress);
            }
        }
    }


    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupProgressGradient(w, h);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.currentColor = colorForProgress(seekBar.getProgress());
        this.lastProgress = seekBar.getProgress();
        if (this.colorListener != null) {
            this.colorListener.onColorChangeStarted(currentColor, lastProgress);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.currentColor = colorForProgress(seekBar.getProgress());
        this.lastProgress = seekBar.getProgress();
        if (this.colorListener != null) {
            this.colorListener.onColorChangeStopped(currentColor, lastProgress);
        }
    }

    /**
     * Replaces any previous listener; null turns the callbacks off, since each call site checks
     * for it.
     */
    public void setOnSeekBarColorChangedListener(OnColorChangedListener listener) {
        this.colorListener = listener;
    }

}
