/*
 * Moves, scales and turns a picture by touch, writing every change into the view's own
 * translation, scale and rotation properties rather than into its image. Each event is copied and
 * mapped through the view's matrix, and the finger centroid, span and angle are measured. A move
 * event then applies the difference from the values stored by the previous event. The stored
 * values are renewed on every event except a finger lift, which zeroes the finger count so that
 * the next move only records a fresh baseline.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker inside MainActivity.stickerContainer: one finger drags it, two fingers also pinch-scale
 * and turn it. The changes are kept as the view's translation, scale and rotation.
 */
public class StickerImageView extends ImageView {

    /**
     * Finger count of the last recorded event; 0 after a lift, so no move is applied until a
     * baseline with the same count exists.
     */
    private int lastCount;
    private float lastX, lastY, lastSpan, lastAngle;

    public StickerImageView(Context context) {
        super(context);
        // The view's bounds follow the scaled picture, so only touches on the picture grab it.
        setAdjustViewBounds(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Into the container's coordinates, which do not move with the sticker.
        MotionEvent e = MotionEvent.obtain(event);
        // transform changes the event in place, which is why a copy from obtain is used and
        // recycled at the end, leaving the caller's event untouched.
        e.transform(getMatrix());
        int action = e.getActionMasked();
        // A new touch raises the sticker above its siblings in the container.
        if (action == MotionEvent.ACTION_DOWN) {
            bringToFront();
        }
        int count = e.getPointerCount();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            // The lifted finger is still in this event: start afresh on the next move.
            lastCount = 0;
        } else {
            // Centroid of all fingers; e.g. fingers at (100,200) and (300,400) give (200,300).
            float x = 0, y = 0;
            for (int i = 0; i < count; i++) {
                x += e.getX(i) / count;
                y += e.getY(i) / count;
            }
            float span = 0, angle = 0;
            // Span and angle need two fingers, and with more only the first two pointers count;
            // e.g. dx 60 and dy 80 give span 100.
            if (count > 1) {
                float dx = e.getX(1) - e.getX(0), dy = e.getY(1) - e.getY(0);
                span = (float) Math.hypot(dx, dy);
                angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            }
            // Applied only when the finger count matches the last event, so a finger landing does
            // not make the sticker jump to the new centroid.
            if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
                setTranslationX(getTranslationX() + x - lastX);
                setTranslationY(getTranslationY() + y - lastY);
                // lastSpan > 0 avoids a division by zero when the two fingers were on one point.
                // Example: span 100 to 150 scales by 1.5, and angle 30 to 45 adds 15 degrees.
                if (count > 1 && lastSpan > 0) {
                    setScaleX(getScaleX() * span / lastSpan);
                    setScaleY(getScaleY() * span / lastSpan);
                    setRotation(getRotation() + angle - lastAngle);
                }
            }
            lastCount = count;
            lastX = x;
            lastY = y;
            lastSpan = span;
            lastAngle = angle;
        }
        e.recycle();
        // Consuming every event, ACTION_DOWN included, keeps the later move events coming to this
        // view.
        return true;
    }
}
