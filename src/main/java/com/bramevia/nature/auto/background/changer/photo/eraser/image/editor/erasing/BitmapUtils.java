/*
 * Static helpers: density conversion for dp sizes, aspect-preserving scaling into a box, and
 * decoding a drawable resource.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap and size helpers of the eraser screen.
 */
public class BitmapUtils {

    public static int dpToPx(Context context, int dp) {
        // Example: density 2.0 turns 75 dp into 150 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap up or down so that it fits inside maxWidth by maxHeight, keeping its
     * aspect ratio. Returns null when there is nothing to scale.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        // The smaller ratio keeps both sides inside the box. Example: 400x200 into 100x100 gives
        // 0.25, so the result is 100x50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // At least 1 px per side: 1000x1 into 100x100 rounds the height of 0.1 to 0, which is
        // raised to 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
