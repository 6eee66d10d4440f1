/*
 * Passes a layout's touches to the first EraserImageView among its children, shifting each copied
 * event by that child's position, and returns the child's result. Views that are not layouts, and
 * layouts without such a child, leave the event unconsumed.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Zoom tool: two fingers pan and pinch-scale the layout this listener is set on. The gesture is
 * handed to the EraserImageView inside that layout, whose scale detector moves and scales its
 * parent (this layout) with the same limits as when editing, and keeps the brush at that scale.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup layout = (ViewGroup) view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof EraserImageView) {
                // The event is in this layout's coordinates; the image view reads its own.
                MotionEvent local = MotionEvent.obtain(event);
                // Example: a child at left 20 and top 40 turns a touch at (120,140) into
                // (100,100).
                local.offsetLocation(-child.getLeft(), -child.getTop());
                boolean handled = ((EraserImageView) child).onTouch(child, local);
                // The copy is recycled here; the original still belongs to the caller.
                local.recycle();
                return handled;
            }
        }
        return false;
    }
}
