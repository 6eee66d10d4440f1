/*
 * Follows two fingers through a MotionEvent stream and tells a ScaleGestureListener when a gesture
 * begins, moves and ends. Between events it keeps the chosen pair's focus, span vector and spans
 * for the getters that the listener reads. Any change in finger count ends the current gesture. If
 * two fingers remain, a new gesture begins in the same event, so the callbacks always see one
 * fixed pair.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import android.view.MotionEvent;
import android.view.View;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.multitouch.AngleHelper;

/**
 * Two-finger gesture detector. It reports the focus (midpoint of the two fingers), the span vector
 * between them and the span ratio to the reference span. The reference is taken when the gesture
 * begins and renewed whenever onScale returns true, so a listener that returns false gets the
 * factor since the gesture began.
 */
public class MultiTouchScaleDetector {

    /**
     * By default the gesture is accepted at its start, and onScale keeps the reference span.
     */
    public static abstract class ScaleGestureListener {
        public boolean onScaleBegin(View view, MultiTouchScaleDetector detector) {
            return true;
        }

        public boolean onScale(View view, MultiTouchScaleDetector detector) {
            return false;
        }

        public void onScaleEnd(View view, MultiTouchScaleDetector detector) {
        }
    }

    private final ScaleGestureListener listener;
    private final AngleHelper currentSpanVector = new AngleHelper();
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private float currentSpan;
    /**
     * Reference span for getScaleFactor, reset at gesture start and after each onScale that
     * returns true.
     */
    private float previousSpan;

    public MultiTouchScaleDetector(ScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // The two fingers of the gesture: the first two pointers, leaving out one that is lifting.
        int first = -1;
        int second = -1;
        // Example: three fingers with index 0 lifting give first 1 and second 2.
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        boolean fingersChanged = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
        // A pair change ends the gesture; for POINTER_DOWN or POINTER_UP with two fingers left,
        // the code below then begins a new one with the new pair.
        if (inProgress && (second < 0 || fingersChanged || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            listener.onScaleEnd(view, this);
            inProgress = false;
        }
        // Too few fingers, or a finished touch, leaves nothing to measure.
        if (second < 0 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return true;
        }

        float dx = event.getX(second) - event.getX(first);
        float dy = event.getY(second) - event.getY(first);
        focusX = (event.getX(first) + event.getX(second)) / 2.0F;
        focusY = (event.getY(first) + event.getY(second)) / 2.0F;
        currentSpanVector.set(dx, dy);
        currentSpan = (float) Math.hypot(dx, dy);
        // If onScaleBegin returns false, inProgress stays false and the next event asks again.
        if (!inProgress) {
            previousSpan = currentSpan;
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE && listener.onScale(view, this)) {
            previousSpan = currentSpan;
        }
        // Always true, so the caller keeps passing the stream.
        return true;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public AngleHelper getCurrentSpanVector() {
        return currentSpanVector;
    }

    public float getScaleFactor() {
        // Example: a reference of 200 and a current span of 300 give 1.5; a zero reference, with
        // the fingers on one point, gives 1.
        return previousSpan > 0.0F ? currentSpan / previousSpan : 1.0F;
    }
}
