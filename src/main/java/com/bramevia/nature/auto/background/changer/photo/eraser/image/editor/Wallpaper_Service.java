/*
 * Draws one saved image as a live wallpaper. Each engine keeps the surface holder and size from
 * the last surface change, and redraws when the surface changes or becomes visible. Every draw
 * rereads the stored path, decodes the file at a reduced sample size and paints it centre-cropped
 * onto a locked canvas. Nothing is drawn until both a surface and a stored path exist.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper showing the image whose path ImageViewPager stores under "wallimage" in the
 * default preferences, scaled to fill the surface and cropped at the centre.
 */
public class Wallpaper_Service extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {
        /**
         * Set by onSurfaceChanged; null before the first surface, which makes draw return at once.
         */
        private SurfaceHolder holder;
        private int width, height;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            this.width = width;
            this.height = height;
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The path may have changed while another wallpaper or app was in front.
            if (visible) {
                draw();
            }
        }

        private void draw() {
            String path = PreferenceManager.getDefaultSharedPreferences(Wallpaper_Service.this).getString("wallimage", null);
            if (path == null || holder == null) {
                return;
            }
            // A file that cannot be decoded gives null, and then nothing is drawn.
            Bitmap bitmap = decode(path, width, height);
            if (bitmap == null) {
                return;
            }
            // lockCanvas gives null when the surface cannot be drawn on.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                drawCentreCrop(canvas, bitmap, width, height);
            } finally {
                // In finally, so the canvas is posted even if drawing throws and the surface is
                // not left locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** Decodes at the largest power-of-two reduction that still covers width x height. */
    private static Bitmap decode(String path, int width, int height) {
        // This pass fills only outWidth and outHeight and allocates no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half the current size still covers the target. Example:
        // 4000x4000 for 1000x1000 passes for 2 and 4, then stops at 8 because 500 < 1000, so it
        // decodes at 1000x1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // Fresh options so the second pass decodes pixels, with only the sample size set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the bitmap so it covers the whole width x height area and centres it there. */
    private static void drawCentreCrop(Canvas canvas, Bitmap bitmap, int width, int height) {
        // The larger ratio makes both sides cover the target. Example: 1000x500 on 1080x1920 gives
        // max(1.08, 3.84) = 3.84, drawn 3840x1920 with left (1080-3840)/2 = -1380 and top 0, so
        // the sides are cut off evenly.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float drawnWidth = bitmap.getWidth() * scale;
        float drawnHeight = bitmap.getHeight() * scale;
        float left = (width - drawnWidth) / 2f;
        float top = (height - drawnHeight) / 2f;
        // A null source rectangle draws the whole bitmap into the destination; the filter flag
        // smooths the scaling.
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + drawnWidth, top + drawnHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
