/*
 * Draws a magnifier on demand. drawPreview stores the paints, brush radius and placement, then
 * invalidates. onDraw paints a fixed-size disc in a top corner with the brush outline in its
 * middle. The magnifier shows only while a touch is reported, either through drawPreview or
 * through EraserImageView.touching.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Magnifier drawn over the eraser screen while a finger is on the image: a disc filled with the
 * given (magnifying) paint, centred 75dp from the chosen side and 75dp from the top, with the
 * brush outline at its centre.
 */
public class ShaderPreview extends View {
    private Paint fillPaint;
    private Paint outlinePaint;
    /**
     * Brush radius in pixels, drawn unscaled at the disc centre.
     */
    private int radius;
    private boolean touchDown;
    private boolean onLeft;
    private boolean square;

    public ShaderPreview(Context context) {
        super(context);
    }

    public void drawPreview(Paint fill, Paint outline, int radius, boolean touchDown, boolean onLeft, boolean square) {
        this.fillPaint = fill;
        this.outlinePaint = outline;
        this.radius = radius;
        this.touchDown = touchDown;
        this.onLeft = onLeft;
        this.square = square;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until drawPreview has supplied a fill paint; the outline paint is set
        // in the same call.
        if (fillPaint == null || !(touchDown || EraserImageView.touching)) {
            return;
        }
        // Example: at density 2 the centre is 150 px in and the disc radius is 140 px, leaving a
        // 10 px gap to the edges.
        float centre = BitmapUtils.dpToPx(getContext(), 75);
        float cx = onLeft ? centre : getWidth() - centre;
        float cy = centre;
        float discRadius = BitmapUtils.dpToPx(getContext(), 70);
        canvas.drawCircle(cx, cy, discRadius, fillPaint);
        // The outline is drawn after the fill so the rim stays visible.
        canvas.drawCircle(cx, cy, discRadius, outlinePaint);
        // A square brush shows as a square with sides of 2 x radius; otherwise it shows as a
        // circle.
        if (square) {
            canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, outlinePaint);
        } else {
            canvas.drawCircle(cx, cy, radius, outlinePaint);
        }
    }
}
