// Plain stand-in for the crop view library, which is not served by Maven Central.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. One finger inside the frame moves
 * it, one finger on a corner resizes it; the frame stays on the image and, in RATIO_3_4 mode,
 * keeps a 3:4 shape. The frame is kept in bitmap pixels, so the crop is independent of the view.
 */
public class CropImageView extends ImageView {

    /**
     * Crop modes: a free frame, or one held at width:height = 3:4.
     */
    public enum CropMode {
        /**
         * Only two of the library's crop modes exist here; the public library also offers square,
         * other ratios, fit-image, circle and custom frames.
         */
        FREE, RATIO_3_4
    }

    /**
     * Rotation steps.
     */
    public enum RotateDegrees {
        /**
         * Only a quarter turn exists here; the public library also has half, three-quarter and
         * counter-clockwise turns.
         */
        ROTATE_90D
    }

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;
    /**
     * Sizes in dp: space around the image, corner touch reach, handle half-size, smallest frame.
     */
    private static final float MARGIN = 16;
    private static final float REACH = 24;
    private static final float HANDLE = 5;
    private static final float MIN_FRAME = 40;
    /**
     * Loaded images are subsampled until their longest side is at most this.
     */
    private static final int MAX_SIDE = 2048;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private final RectF frame = new RectF();
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final RectF viewFrame = new RectF();
    private final RectF viewImage = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float density;
    private int touchMode = NONE;
    private float lastX, lastY;
    private float anchorX, anchorY, dirX, dirY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        fitImage();
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    /**
     * Turns the image a quarter clockwise; the frame starts again on the turned image.
     */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        // This stub ignores the degrees argument and always turns 90 degrees clockwise, while the
        // library turns by the step it is given.
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The bitmap's pixels inside the frame, or null when there is no image.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(bitmap.getWidth(), Math.round(frame.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(frame.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /**
     * Loads the image behind uri off the main thread, shows it and tells the callback on the main
     * thread.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = decode(resolver, uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(loaded);
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception | OutOfMemoryError e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Crops, hands the crop to cropCallback, then writes it as PNG to saveUri off the main thread
     * and tells saveCallback on the main thread.
     */
    public void startCrop(final Uri saveUri, CropCallback cropCallback,
                          final SaveCallback saveCallback) {
        final Bitmap cropped;
        try {
            // This stub crops on the calling thread before cropCallback is told, while the library
            // crops on a background thread.
            cropped = getCroppedBitmap();
        } catch (RuntimeException e) {
            cropCallback.onError(e);
            return;
        }
        if (cropped == null) {
            cropCallback.onError(new IllegalStateException("No image to crop"));
            return;
        }
        cropCallback.onSuccess(cropped);
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    OutputStream out = resolver.openOutputStream(saveUri);
                    if (out == null) {
                        throw new FileNotFoundException("Cannot open " + saveUri);
                    }
                    try {
                        if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            throw new IOException("PNG encoding failed");
                        }
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            saveCallback.onSuccess(saveUri);
                        } else {
                            saveCallback.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        in = open(resolver, uri);
        try {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return decoded;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    /**
     * Fits the whole bitmap, centred, in the view less its padding and a margin for the handles.
     */
    private void fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float margin = MARGIN * density;
        RectF area = new RectF(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        if (area.width() <= 0 || area.height() <= 0) {
            area.set(0, 0, getWidth(), getHeight());
        }
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), area, Matrix.ScaleToFit.CENTER);
        toView.invert(toBitmap);
        // ImageView draws the drawable from the padding corner, in the drawable's own size.
        Matrix imageMatrix = new Matrix(toView);
        imageMatrix.postTranslate(-getPaddingLeft(), -getPaddingTop());
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            imageMatrix.preScale((float) bitmap.getWidth() / drawable.getIntrinsicWidth(),
                    (float) bitmap.getHeight() / drawable.getIntrinsicHeight());
        }
        setImageMatrix(imageMatrix);
    }

    /**
     * Free: the whole image. 3:4: the largest centred 3:4 frame.
     */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
        } else {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (cropMode == CropMode.RATIO_3_4) {
                if (width * 4 > height * 3) {
                    width = height * 3 / 4;
                } else {
                    height = width * 4 / 3;
                }
            }
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            frame.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || frame.isEmpty()) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = startTouch(event.getX(), event.getY());
                if (touchMode == NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    moveFrame(point[0] - lastX, point[1] - lastY);
                } else if (touchMode == RESIZE) {
                    resizeFrame(point[0], point[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    /**
     * A touch near a corner resizes from that corner (the opposite one stays put), inside the
     * frame moves it, elsewhere is not taken.
     */
    private int startTouch(float x, float y) {
        toView.mapRect(viewFrame, frame);
        float reach = REACH * density;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                float cornerX = i == 0 ? viewFrame.left : viewFrame.right;
                float cornerY = j == 0 ? viewFrame.top : viewFrame.bottom;
                if (Math.abs(x - cornerX) <= reach && Math.abs(y - cornerY) <= reach) {
                    anchorX = i == 0 ? frame.right : frame.left;
                    anchorY = j == 0 ? frame.bottom : frame.top;
                    dirX = i == 0 ? -1 : 1;
                    dirY = j == 0 ? -1 : 1;
                    return RESIZE;
                }
            }
        }
        return viewFrame.contains(x, y) ? MOVE : NONE;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Puts the dragged corner at (x, y) in bitmap pixels, kept on the image, no smaller than
     * MIN_FRAME dp on screen and, in 3:4 mode, at 3:4.
     */
    private void resizeFrame(float x, float y) {
        float maxWidth = dirX > 0 ? bitmap.getWidth() - anchorX : anchorX;
        float maxHeight = dirY > 0 ? bitmap.getHeight() - anchorY : anchorY;
        float minSize = Math.max(1, toBitmap.mapRadius(MIN_FRAME * density));
        float width = dirX * (x - anchorX);
        float height = dirY * (y - anchorY);
        if (cropMode == CropMode.RATIO_3_4) {
            float widest = Math.min(maxWidth, maxHeight * 3 / 4);
            width = Math.max(width, height * 3 / 4);
            width = Math.max(Math.min(minSize, widest), Math.min(width, widest));
            height = width * 4 / 3;
        } else {
            width = Math.max(Math.min(minSize, maxWidth), Math.min(width, maxWidth));
            height = Math.max(Math.min(minSize, maxHeight), Math.min(height, maxHeight));
        }
        float left = dirX > 0 ? anchorX : anchorX - width;
        float top = dirY > 0 ? anchorY : anchorY - height;
        frame.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        viewImage.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(viewImage);
        toView.mapRect(viewFrame, frame);
        // Dim the image outside the frame, then draw the frame and its corner handles.
        canvas.drawRect(viewImage.left, viewImage.top, viewImage.right, viewFrame.top, dimPaint);
        canvas.drawRect(viewImage.left, viewFrame.bottom, viewImage.right, viewImage.bottom, dimPaint);
        canvas.drawRect(viewImage.left, viewFrame.top, viewFrame.left, viewFrame.bottom, dimPaint);
        canvas.drawRect(viewFrame.right, viewFrame.top, viewImage.right, viewFrame.bottom, dimPaint);
        canvas.drawRect(viewFrame, framePaint);
        float size = HANDLE * density;
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? viewFrame.left : viewFrame.right;
            float y = i < 2 ? viewFrame.top : viewFrame.bottom;
            canvas.drawRect(x - size, y - size, x + size, y + size, handlePaint);
        }
    }
}
