/*
 * An image view that edits a working copy of a bitmap by touch. It can erase with a round or
 * square brush, paint through a shared bitmap shader, clear a color region by flood fill, or cut
 * along a closed hand-drawn path. onTouch records strokes and paths. onDraw draws the pending
 * stroke into the working bitmap and the cursor onto the screen, and a background task runs the
 * fill. Each finished operation is inserted at historyIndex + 1 into six parallel history lists.
 * undo and redo rebuild from the first bitmap ever set and replay entries 0..historyIndex.
 * Two-finger gestures pan and scale the view, and brush sizes are divided by the zoom so they keep
 * their size on screen.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.KprogressHUD.ProgressHud;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.multitouch.AngleHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class EraserImageView extends AppCompatImageView implements View.OnTouchListener
{
    /**
     * Set true on ACTION_DOWN and false on ACTION_UP in every drawing mode; being static, it is
     * shared by all instances.
     */
    public static boolean touching;
    /**
     * These five animations are reloaded from resources on every touch event in onTouch and are
     * static, so other classes read the latest copies.
     */
    public static Animation fadeOutAnimation;
    public static Animation slideDownAnimation;
    public static Animation slideInRightAnimation;
    public static Animation slideUpAnimation;
    public static Animation slideInRightAnimationCopy;
    /**
     * Pixel color under the fill seed, read on ACTION_UP in fill mode and handed to the
     * FloodFillTask as the color to match.
     */
    private static int seedColor;
    /**
     * Set from each bitmap passed to setImageBitmap; sizes the pixel arrays used by the fill and
     * by fill replay.
     */
    int bitmapWidth;
    private ActionListener actionListener;
    private MultiTouchScaleDetector scaleDetector;
    private Bitmap originalBitmap;
    private ProgressHud progressHud;
    private int screenWidth;
    private UndoRedoListener undoRedoListener;
    Canvas canvas;
    Context context;
    /**
     * Counts ACTION_MOVE events of the current erase or shader stroke; appended to pointCounts on
     * ACTION_UP, then reset to zero.
     */
    int pointCounter;
    int bitmapHeight;
    BitmapShader shader;
    /**
     * Bitmap coordinates where the next flood fill starts; the touch point is used directly as a
     * pixel position.
     */
    public Point seedPoint;
    float startX;
    float startY;
    /**
     * Working bitmap shown by the view; canvas draws into it, and it is replaced on every
     * setImageBitmap call.
     */
    Bitmap bitmap = null;
    /**
     * Copy taken before each flood fill, recycled when the mode changes away from fill.
     */
    Bitmap backupBitmap = null;
    /**
     * Copy of the working bitmap taken at the first commitPath of a drawn path; commitPath
     * restores it when it is called again without a new path.
     */
    Bitmap snapshotBitmap = null;
    /**
     * Mode codes are 1 erase, 2 fill, 3 path and 4 shader; currentMode starts at erase.
     */
    private int modeErase = 1;
    private int modePath = 3;
    private int currentMode = 1;
    private int clearColor = Color.TRANSPARENT;
    private int modeShader = 4;
    private int modeFill = 2;
    /**
     * Largest per-channel RGB difference that still counts as the fill color; alpha is not
     * compared.
     */
    private int fillThreshold = 30;
    /**
     * Cursor position in view coordinates, already moved up by offsetPx from the finger.
     */
    float touchX = 200.0F;
    float touchY = 200.0F;
    /**
     * One of six parallel history lists (paths, strokeWidths, modes, squareFlags, fillPointLists,
     * keepInsideFlags); the same index in each describes one operation. Every append and
     * truncation in this class touches all six so the indices stay aligned.
     */
    private ArrayList<Integer> strokeWidths = new ArrayList<>();
    /**
     * Brush width in view units, equal to baseRadiusPx / zoom; init converts both from dp to px.
     */
    private int radiusPx = 18;
    private int baseRadiusPx = 18;
    private ArrayList<Boolean> squareFlags = new ArrayList<>();
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * Grows by one per finished erase or shader stroke; unlike the history lists it is never
     * trimmed by undo or truncation.
     */
    private ArrayList<Integer> pointCounts = new ArrayList<>();
    /**
     * Index of the last applied history entry; -1 means nothing applied, and entries above it are
     * available for redo.
     */
    private int historyIndex = -1;
    /**
     * True once a path has been closed on ACTION_UP; commitPath refuses to act without it, and
     * undo, redo and leaving path mode clear it.
     */
    private boolean closedPathReady = false;
    /**
     * False while a path is drawn but not applied; onDraw shows the dashed path only in that
     * state.
     */
    private boolean pathCommitted = true;
    Paint outlinePaint = new Paint();
    Paint dashedPaint = new Paint();
    /**
     * Outline width of 2dp in pixels, divided by zoom wherever it is used.
     */
    int outlineWidth = BitmapUtils.dpToPx(getContext(), 2);
    /**
     * Chooses how applyPath treats the path: see applyPath for which pixels each value clears.
     */
    private boolean keepInside = true;
    /**
     * Blocks a second FloodFillTask while one is running; finish clears it.
     */
    private boolean fillRunning = false;
    boolean moved = false;
    /**
     * True from ACTION_DOWN of a path until its first commit; commitPath uses it to tell a first
     * commit from a repeated one.
     */
    private boolean pathStarted = false;
    private boolean squareBrush = false;
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    /**
     * Set on every single-pointer erase or shader event and consumed by the next onDraw, which
     * then draws strokePath into the bitmap.
     */
    private boolean pendingStroke = false;
    public boolean moveEnabled = true;
    Path currentPath = new Path();
    private ArrayList<Boolean> keepInsideFlags = new ArrayList<>();
    /**
     * Bounds for the view scale applied in transformView, so the zoom always stays within 0.5 to 8
     * through gestures.
     */
    public float maxScale = 8.0F;
    public float minScale = 0.5F;
    private ArrayList<Integer> modes = new ArrayList<>();
    /**
     * Vertical gap between finger and cursor in view units; setZoom and setOffset set it to
     * dpToPx(offsetDp) / zoom, while offsetDp keeps the dp value.
     */
    private int offsetPx = 200;
    private int offsetDp = 200;
    /**
     * Side of the screen the magnified preview sits on; drawShaderPreview only changes it when the
     * touch is near the top.
     */
    private boolean shaderOnLeft = true;
    Paint cursorPaint = new Paint();
    Paint strokePaint = new Paint();
    public ProgressDialog progressDialog = null;
    /**
     * Current view scale; scaledValue divides screen sizes by it.
     */
    float zoom = 1.0F;
    private ShaderPreview shaderPreview = null;
    Path strokePath = new Path();
    /**
     * Cursor size of 50dp divided by zoom; the fill cursor uses a quarter of it and the path
     * cursor half.
     */
    private int cursorRadiusPx = 18;
    private int baseCursorRadiusPx = 18;
    /**
     * Set by the brush setters and after a fill; while set, onDraw skips the pending stroke for
     * one frame, then clears it.
     */
    private boolean forceRedraw = false;
    /**
     * For fill entries, the pixels the fill cleared; stroke and path entries store null, which
     * redrawHistory never reads.
     */
    private ArrayList<Vector<Point>> fillPointLists = new ArrayList<>();
    /**
     * Stored by setEraseSmooth; its value is also used as the shadow radius there.
     */
    private int eraseSmoothRadius = 0;

    /**
     * init casts the context to Activity to read display metrics, so the view must be created with
     * an Activity context.
     */
    public EraserImageView(Context  context) {
        super(context);

        init(context);
    }


    /**
     * onTouchAction receives the raw action of every single-pointer event. onModeChanged receives
     * currentMode after each history append, or 5 once a path has been closed.
     */
    public interface ActionListener
    {
        void onTouchAction(int action);

        void onModeChanged(int mode);
    }

    /**
     * The counts are the number of applied entries for undo and the number of entries above
     * historyIndex for redo.
     */
    public interface UndoRedoListener {
        void onRedoStateChanged(boolean canRedo, int redoCount);

        void onUndoStateChanged(boolean canUndo, int undoCount);
    }

    /**
     * Turns detector updates into a TransformParams for transformView. The focus point at gesture
     * start serves as pivot and as origin of the translation.
     */
    private class ScaleListener extends MultiTouchScaleDetector.ScaleGestureListener {
        private float startFocusX;
        private float startFocusY;
        private AngleHelper prevSpanVector = new AngleHelper();

        @Override
        public boolean onScaleBegin(View view, MultiTouchScaleDetector detector) {
            this.startFocusX = detector.getFocusX();
            this.startFocusY = detector.getFocusY();
            // The span vector is stored only at gesture start, so the angle is measured against
            // the starting finger positions.
            this.prevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchScaleDetector detector) {
            TransformParams params = new TransformParams();
            // A disabled gesture contributes a neutral value: scale 1, rotation 0, no translation.
            params.scale = EraserImageView.this.scaleEnabled ? detector.getScaleFactor() : 1.0F;
            params.rotation = EraserImageView.this.rotateEnabled
                    ? AngleHelper.getAngle(this.prevSpanVector, detector.getCurrentSpanVector()) : 0.0F;
            params.translateX = EraserImageView.this.moveEnabled ? detector.getFocusX() - this.startFocusX : 0.0F;
            params.translateY = EraserImageView.this.moveEnabled ? detector.getFocusY() - this.startFocusY : 0.0F;
            params.pivotX = this.startFocusX;
            params.pivotY = this.startFocusY;
            params.minScaleLimit = EraserImageView.this.minScale;
            params.maxScaleLimit = EraserImageView.this.maxScale;
            EraserImageView.this.transformView(view, params);
            return false;
        }
    }

    /**
     * Builds the paint for drawing or replaying one stroke and also stores it in strokePaint. A
     * square brush path is made of rectangles, so it is filled and its width is not set. A round
     * brush is stroked with round caps at the given width. Erase uses CLEAR so covered pixels
     * become transparent; shader mode paints with EraserActivity.bitmapShader. Other modes keep
     * the alpha 0 paint.
     */
    private Paint createStrokePaint(int mode, int strokeWidth, boolean square) {
        strokePaint = new Paint();
        // For erase and shader modes, the later setColor call replaces this alpha.
        strokePaint.setAlpha(0);
        if (square) {
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            strokePaint.setStrokeJoin(Paint.Join.MITER);
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth((float) strokeWidth);
        }

        strokePaint.setAntiAlias(true);
        if (mode == this.modeErase) {
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (mode == this.modeShader) {
            strokePaint.setColor(Color.WHITE);
            shader = EraserActivity.bitmapShader;
            strokePaint.setShader(shader);
        }

        return strokePaint;
    }

    // Shows a magnified preview of the area under the finger, placed on the side away from the touch.
    private void drawShaderPreview(float x, float y, float rawX, float rawY, Paint outline, boolean touchDown) {
        // Nothing is drawn until setShaderView has supplied a preview.
        if (this.shaderPreview != null) {
            Paint previewPaint = new Paint();
            // The side only changes while the touch, less the offset, is within 300dp of the top.
            // Within 180dp of the left edge the preview moves right; within 180dp of the right
            // edge it moves left; otherwise it keeps its last side.
            if (rawY - (float) this.offsetPx < (float) BitmapUtils.dpToPx(this.context, 300)) {
                if (rawX < (float) BitmapUtils.dpToPx(this.context, 180)) {
                    this.shaderOnLeft = false;
                }
                if (rawX > (float) (this.screenWidth - BitmapUtils.dpToPx(this.context, 180))) {
                    this.shaderOnLeft = true;
                }
            }
            Shader previewShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            previewPaint.setShader(previewShader);
            Matrix previewMatrix = new Matrix();
            // Scales the bitmap by zoom * 1.5 about the touch point, then shifts it so the touch
            // point lands on the preview centre at 75dp from the top. That centre is 75dp from the
            // left edge, or 75dp from the right edge. Example: with screenWidth 1080 and 75dp =
            // 225px, the right-side centre is at x 855.
            previewMatrix.postScale(zoom * 1.5F, zoom * 1.5F, x, y);
            previewMatrix.postTranslate(-(x - (float) (this.shaderOnLeft ? BitmapUtils.dpToPx(this.context, 75) : this.screenWidth - BitmapUtils.dpToPx(this.context, 75))), -(y - (float) BitmapUtils.dpToPx(this.context, 75)));
            previewShader.setLocalMatrix(previewMatrix);
            strokePaint.setShader(previewShader);
            // The result is outlineWidth / 2.25; for example, 6px becomes about 2.67px.
            outline.setStrokeWidth(this.scaledValue(this.outlineWidth, 1.5F) / 1.5F);
            ShaderPreview preview = this.shaderPreview;
            // The halving is integer division done before widening, so a base of 55 gives 27, and
            // the preview radius is 27 * 1.5 = 40 after the int cast.
            double halfRadius = (double) (baseRadiusPx / 2);
            preview.drawPreview(previewPaint, outline, (int) (halfRadius * 1.5), touchDown, this.shaderOnLeft, this.squareBrush);
        }

    }

    /**
     * After init, radiusPx, baseRadiusPx and both cursor radii hold pixels, not dp: an 18dp brush
     * and a 50dp cursor. The screen width read here places the magnified preview.
     */
    private void init(Context context) {
        this.scaleDetector = new MultiTouchScaleDetector(new ScaleListener());
        this.context = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.radiusPx = BitmapUtils.dpToPx(this.getContext(), this.radiusPx);
        this.baseRadiusPx = BitmapUtils.dpToPx(this.getContext(), this.baseRadiusPx);
        this.cursorRadiusPx = BitmapUtils.dpToPx(this.getContext(), 50);
        this.baseCursorRadiusPx = BitmapUtils.dpToPx(this.getContext(), 50);
        // Starting paint for erase strokes: round, anti-aliased, with CLEAR so drawn pixels become
        // transparent.
        strokePaint.setAlpha(0);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(this.scaledValue(this.baseRadiusPx, this.zoom));
        this.outlinePaint = new Paint();
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setColor(this.getResources().getColor(R.color.colorAccent));
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeJoin(Paint.Join.MITER);
        this.outlinePaint.setStrokeWidth(this.scaledValue(this.outlineWidth, this.zoom));
        this.dashedPaint = new Paint();
        this.dashedPaint.setAntiAlias(true);
        this.dashedPaint.setColor(this.getResources().getColor(R.color.colorAccent));
        this.dashedPaint.setAntiAlias(true);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setStrokeJoin(Paint.Join.MITER);
        this.dashedPaint.setStrokeWidth(this.scaledValue(this.outlineWidth, this.zoom));
        // Dash pattern of 10 on and 20 off, used for the path outline before it is committed.
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 0.0F));
    }

    /**
     * Converts a size in screen pixels to view-local units under the current view scale. Example:
     * 54 at scale 2 gives 27, which the 2x view draws as 54 on screen.
     */
    public float scaledValue(int value, float scale) {
        return (float) value / scale;
    }

    // Index into the pixel array, which holds the rows one after another.
    public int pixelPos(int x, int y, int width) {
        return y * width + x;
    }

    /**
     * Applies a closed path to the working bitmap. With keepInside true, it draws the path in a
     * fully transparent color under SRC_IN, so pixels the path covers take the source alpha of
     * zero and become transparent. Otherwise it copies the bitmap and clears the canvas. It then
     * fills the path in the default opaque paint and draws the copy back with SRC_IN, so only
     * pixels inside the path survive.
     */
    private void applyPath(Path path, boolean keepInside) {
        Paint paint;
        if (keepInside) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.canvas.drawPath(path, paint);
        }
        else {
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            Canvas copyCanvas = new Canvas(copy);
            copyCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            this.canvas.drawColor(this.clearColor, PorterDuff.Mode.CLEAR);
            paint = new Paint();
            paint.setAntiAlias(true);
            this.canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.canvas.drawBitmap(copy, 0.0F, 0.0F, paint);
            // The copy is only needed for this redraw and is released at once.
            copy.recycle();
        }

        // Hides the dashed outline in onDraw.
        this.pathCommitted = true;
    }

    public void clearPath() {
            strokePath.reset();
    }

    /**
     * Recomputes every size derived from zoom. Example at density 3 and scale 2: a base radius of
     * 54 gives 27, and an offset of 200dp (600px) gives 300.
     */
    public void setZoom(float scale) {
        this.zoom = scale;
        this.radiusPx = (int) this.scaledValue(this.baseRadiusPx, scale);
        this.cursorRadiusPx = (int) this.scaledValue(this.baseCursorRadiusPx, scale);
        this.offsetPx = (int) this.scaledValue(BitmapUtils.dpToPx(this.context, this.offsetDp), scale);
    }

    public boolean isSquareBrush() {
        return this.squareBrush;
    }


    /**
     * mapVectors applies the view matrix without its translation, so a move given in view-local
     * units becomes a parent-space translation. Example: at scale 2, dx 10 adds 20 to
     * translationX.
     */
    private static void translateView(View view, float dx, float dy) {
        float[] vector = new float[]{dx, dy};
        view.getMatrix().mapVectors(vector);
        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    /**
     * Sets the pivot first, so the scale happens about the gesture's start focus. It then
     * translates and scales. The new scale is the current scale times the factor, clamped: 7 * 1.5
     * = 10.5 becomes 8. setZoom follows so brush and cursor keep their screen size.
     */
    private void transformView(View view, TransformParams params) {
        setPivot(view, params.pivotX, params.pivotY);
        translateView(view, params.translateX, params.translateY);
        float scale = Math.max(params.minScaleLimit, Math.min(params.maxScaleLimit, view.getScaleX() * params.scale));
        view.setScaleX(scale);
        view.setScaleY(scale);
        setZoom(scale);
        this.invalidate();
    }

    // Moves the pivot while compensating the translation so the view stays in place.
    private static void setPivot(View view, float pivotX, float pivotY) {
        if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
            // Maps the view origin to parent space before and after moving the pivot and subtracts
            // the shift from the translation. Example at scale 2: raising pivotX by 10 moves the
            // origin by -10, so translationX grows by 10.
            float[] before = new float[]{0.0F, 0.0F};
            view.getMatrix().mapPoints(before);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            float[] after = new float[]{0.0F, 0.0F};
            view.getMatrix().mapPoints(after);
            float offsetY = after[1] - before[1];
            view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

    }

    /**
     * Called right after an entry is appended and historyIndex is incremented. It removes entries
     * above the new index, which is the redo branch the new operation replaces. Afterwards the
     * list size equals historyIndex + 1, so the reported redo count is 0.
     */
    private void truncateHistory() {
        int start = this.historyIndex + 1;

        while (this.paths.size() > start) {
            this.paths.remove(start);
            this.strokeWidths.remove(start);
            this.modes.remove(start);
            this.squareFlags.remove(start);
            this.fillPointLists.remove(start);
            this.keepInsideFlags.remove(start);
        }

        if (this.undoRedoListener != null) {
            this.undoRedoListener.onUndoStateChanged(true, this.historyIndex + 1);
            this.undoRedoListener.onRedoStateChanged(false, this.modes.size() - (this.historyIndex + 1));
        }

        if (this.actionListener != null) {
            this.actionListener.onModeChanged(this.currentMode);
        }
    }

    /**
     * Each redo rebuilds from the original bitmap and replays the whole history up to the new
     * index, not just the one entry.
     */
    public void redo() {
        this.closedPathReady = false;
        if (this.historyIndex + 1 < this.paths.size()) {
            this.setImageBitmap(this.originalBitmap);
            ++this.historyIndex;
            this.redrawHistory();
            if (this.undoRedoListener != null) {
                this.undoRedoListener.onUndoStateChanged(true, this.historyIndex + 1);
                this.undoRedoListener.onRedoStateChanged(true, this.modes.size() - (this.historyIndex + 1));
            }

            // Reaching the last entry sends a second redo update with false.
            if (this.historyIndex + 1 >= this.paths.size() && this.undoRedoListener != null) {
                this.undoRedoListener.onRedoStateChanged(false, this.modes.size() - (this.historyIndex + 1));
            }
        }

    }

    /**
     * Replays entries 0..historyIndex onto the canvas that setImageBitmap has just rebuilt from
     * the original. Strokes are redrawn from their stored width, mode and square flag, with the
     * blur EraserActivity.brushSize has at replay time. Fill entries clear their recorded pixels
     * instead of running the fill again, so a later threshold change does not affect them. Path
     * entries call applyPath with their stored keepInside.
     */
    private void redrawHistory() {
        for (int index = 0; index <= this.historyIndex; ++index)
        {
            if (this.modes.get(index) == this.modeErase || this.modes.get(index) == this.modeShader) {
                this.strokePath = new Path(this.paths.get(index));
                this.strokePaint = this.createStrokePaint(this.modes.get(index), this.strokeWidths.get(index), this.squareFlags.get(index));
                this.strokePaint.setMaskFilter (new BlurMaskFilter(EraserActivity.brushSize, BlurMaskFilter.Blur.NORMAL));
                this.canvas.drawPath(this.strokePath, this.strokePaint);
                this.strokePath.reset();
            }

            if (this.modes.get(index) == this.modeFill) {
                Vector<Point> points = this.fillPointLists.get(index);
                int[] pixels = new int[this.bitmapWidth * this.bitmapHeight];
                bitmap.getPixels(pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);

                for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
                    Point point = points.get(pointIndex);
                    // Setting a pixel to 0 makes it fully transparent.
                    pixels[pixelPos(point.x, point.y, this.bitmapWidth)]=0;
                }
                 bitmap.setPixels(pixels, 0, this.bitmapWidth, 0, 0, this.bitmapWidth, this.bitmapHeight);


            }

            if (this.modes.get(index) == this.modePath) {
                this.applyPath(new Path(this.paths.get(index)), this.keepInsideFlags.get(index));
            }

            int mode = this.modes.get(index);
            int fillMode = this.modeFill;
        }

    }

    /**
     * Shows the original bitmap without touching historyIndex or the history lists.
     */
    public void resetImage() {
        this.setImageBitmap(this.originalBitmap);
    }

    public void setShaderView(ShaderPreview preview) {
        this.shaderPreview = preview;
    }

    public void setSquareBrush(boolean square) {
        this.squareBrush = square;
        // The next onDraw skips drawing the pending stroke.
        this.forceRedraw = true;
    }

    /**
     * Takes dp; getOffset returns that same dp value, not the scaled pixel offset.
     */
    public void setOffset(int offset) {
        this.offsetDp = offset;
        this.offsetPx = (int) this.scaledValue(BitmapUtils.dpToPx(this.context, offset), this.zoom);
        this.forceRedraw = true;
    }

    /**
     * Takes dp and rescales by the current zoom, as setZoom does.
     */
    public void setRadius(int radius) {
        this.baseRadiusPx = BitmapUtils.dpToPx(this.getContext(), radius);
        this.radiusPx = (int) this.scaledValue(this.baseRadiusPx, this.zoom);
        this.forceRedraw = true;
    }

    /**
     * Affects only later fills; replayed fills use their recorded pixels.
     */
    public void setThreshold(int threshold) {
        this.fillThreshold = threshold;
        int index = this.historyIndex;
    }

    @Override
    public void setImageBitmap(Bitmap source) {
        if (source != null) {
            if (this.originalBitmap == null) {
                this.originalBitmap = source.copy(source.getConfig(), true);
            }

            this.bitmapWidth = source.getWidth();
            this.bitmapHeight = source.getHeight();
            this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, source.getConfig());
            this.canvas = new Canvas();
            this.canvas.setBitmap(this.bitmap);
            this.canvas.drawBitmap(source, 0.0F, 0.0F, null);
            // Registers this view as its own touch listener again when touch is enabled.
            if (this.touchEnabled) {
                this.setTouchEnabled(this.touchEnabled);
            }

            super.setImageBitmap(this.bitmap);
        }
    }

    public int getOffset() {
        return this.offsetDp;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        if (enabled) {
            this.setOnTouchListener(this);
        } else {
            this.setOnTouchListener(null);
        }

    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        if (this.canvas != null) {
            if (!this.forceRedraw && this.pendingStroke) {
                this.strokePaint = this.createStrokePaint(this.currentMode, this.radiusPx, this.squareBrush);
                this.strokePaint.setMaskFilter (new BlurMaskFilter(EraserActivity.brushSize, BlurMaskFilter.Blur.NORMAL));

                if (this.strokePath != null) {
                    this.canvas.drawPath(this.strokePath, this.strokePaint);
                }

                this.pendingStroke = false;
            }

            // Fill cursor: a ring a quarter of cursorRadiusPx wide with a crosshair at the edit
            // point, plus a 7dp dot offsetPx lower at the finger. Example: a cursorRadiusPx of 150
            // gives a ring radius of 37.
            if (this.currentMode == this.modeFill) {
                this.cursorPaint = new Paint();
                this.cursorPaint.setColor(this.getResources().getColor(R.color.colorAccent));
                this.outlinePaint.setStrokeWidth(this.scaledValue(this.outlineWidth, this.zoom));
                viewCanvas.drawCircle(this.touchX, this.touchY, (float)(this.cursorRadiusPx / 4), this.outlinePaint);
                viewCanvas.drawCircle(this.touchX, this.touchY + (float)this.offsetPx, this.scaledValue(BitmapUtils.dpToPx(this.getContext(), 7), this.zoom), this.cursorPaint);
                this.cursorPaint.setStrokeWidth(this.scaledValue(BitmapUtils.dpToPx(this.getContext(), 1), this.zoom));
                viewCanvas.drawLine(this.touchX - (float)(this.cursorRadiusPx / 4), this.touchY, this.touchX + (float)(this.cursorRadiusPx / 4), this.touchY, this.cursorPaint);
                viewCanvas.drawLine(this.touchX, this.touchY - (float)(this.cursorRadiusPx / 4), this.touchX, this.touchY + (float)(this.cursorRadiusPx / 4), this.cursorPaint);
                this.pathCommitted = true;
            }

            // Path cursor: like the fill cursor, but ring and crosshair are half of
            // cursorRadiusPx.
            if (this.currentMode == this.modePath) {
                this.cursorPaint = new Paint();
                this.cursorPaint.setColor(this.getResources().getColor(R.color.colorAccent));
                this.outlinePaint.setStrokeWidth(this.scaledValue(this.outlineWidth, this.zoom));
                viewCanvas.drawCircle(this.touchX, this.touchY, (float)(this.cursorRadiusPx / 2), this.outlinePaint);
                viewCanvas.drawCircle(this.touchX, this.touchY + (float)this.offsetPx, this.scaledValue(BitmapUtils.dpToPx(this.getContext(), 7), this.zoom), this.cursorPaint);
                this.cursorPaint.setStrokeWidth(this.scaledValue(BitmapUtils.dpToPx(this.getContext(), 1), this.zoom));
                viewCanvas.drawLine(this.touchX - (float)(this.cursorRadiusPx / 2), this.touchY, this.touchX + (float)(this.cursorRadiusPx / 2), this.touchY, this.cursorPaint);
                viewCanvas.drawLine(this.touchX, this.touchY - (float)(this.cursorRadiusPx / 2), this.touchX, this.touchY + (float)(this.cursorRadiusPx / 2), this.cursorPaint);
                // The path is shown dashed until commitPath applies it.
                if (!this.pathCommitted) {
                    this.dashedPaint.setStrokeWidth(this.scaledValue(this.outlineWidth, this.zoom));
                    viewCanvas.drawPath(this.currentPath, this.dashedPaint);
                }
            }

            if (this.currentMode == this.modeErase || this.currentMode == this.modeShader) {
                this.cursorPaint = new Paint();
                this.cursorPaint.setColor(this.getResources().getColor(R.color.colorAccent));
                // radiusPx is the full stroke width, so half of it outlines the area the brush
                // actually covers.
                int halfRadius = this.radiusPx / 2;
                this.outlinePaint.setStrokeWidth(this.scaledValue(this.outlineWidth, this.zoom));
                if (this.squareBrush) {
                    viewCanvas.drawRect(this.touchX - (float)halfRadius, this.touchY - (float)halfRadius, this.touchX + (float)halfRadius, this.touchY + (float)halfRadius, this.outlinePaint);
                } else {
                    viewCanvas.drawCircle(this.touchX, this.touchY, (float)(this.radiusPx / 2), this.outlinePaint);
                }

                viewCanvas.drawCircle(this.touchX, this.touchY + (float)this.offsetPx, this.scaledValue(BitmapUtils.dpToPx(this.getContext(), 7), this.zoom), this.cursorPaint);
            }

            // Cleared after one frame, so skipping the stroke lasts for only that frame.
            this.forceRedraw = false;
        }
    }

    public void setUndoRedoListener(EraserImageView.UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    /**
     * Runs the fill in doInBackground, which changes the working bitmap and the history lists off
     * the main thread. onPreExecute shows the progress HUD. onPostExecute dismisses it, redraws
     * and clears fillRunning.
     */
    private class FloodFillTask extends AsyncTask<Void, Void, Bitmap> {
        Vector<Point> fillPoints;
        int targetColor;

        public FloodFillTask(int targetColor) {
            this.targetColor = targetColor;
        }

        /**
         * Same truncation as truncateHistory, run after the fill entry is appended.
         */
        private void trimHistory() {
            int removeFrom = paths.size();
            int startIndex = historyIndex + 1;

            // Truncate history after the current index
            while (removeFrom > startIndex) {
                paths.remove(startIndex);
                strokeWidths.remove(startIndex);
                modes.remove(startIndex);
                squareFlags.remove(startIndex);
                fillPointLists.remove(startIndex);
                keepInsideFlags.remove(startIndex);
                removeFrom = paths.size(); // Update count after each removal
            }

            // Notify listeners about the change in state
            if (undoRedoListener != null) {
                undoRedoListener.onUndoStateChanged(true, historyIndex + 1);
                undoRedoListener.onRedoStateChanged(false, modes.size() - (historyIndex + 1));
            }

            if (actionListener != null) {
                actionListener.onModeChanged(currentMode);
            }
        }

        // Scanline flood fill that replaces pixels matching the target color and records the filled points.
        private void floodFill(Bitmap bitmap, Point start, int target, int replacement) {
            // A transparent target never matches, so nothing would be filled.
            if (target != Color.TRANSPARENT) {
                int[] pixels = new int[bitmapWidth * bitmapHeight];
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                Queue<Point> queue = new LinkedList<>();
                queue.add(start);

                // For each queued point that still matches, it scans left from that point and
                // right from the next pixel. Each matching pixel is cleared and recorded, and
                // matching pixels above and below are queued. The replacement is transparent and
                // colorsMatch rejects transparent, so cleared pixels act as visited marks; stale
                // queue entries fail the check at the top.
                while (queue.size() > 0) {
                    Point left = queue.poll();
                    if (this.colorsMatch(pixels[EraserImageView.this.pixelPos(left.x, left.y, bitmapWidth)], target)) {
                        Point right = new Point(left.x + 1, left.y);

                        while (left.x > 0 && this.colorsMatch(pixels[EraserImageView.this.pixelPos(left.x, left.y, bitmapWidth)], target)) {
                            pixels[EraserImageView.this.pixelPos(left.x, left.y, bitmapWidth)] = replacement;
                            fillPoints.add(new Point(left.x, left.y));
                            if (left.y > 0 && this.colorsMatch(pixels[EraserImageView.this.pixelPos(left.x, left.y - 1, bitmapWidth)], target)) {
                                queue.add(new Point(left.x, left.y - 1));
                            }

                            if (left.y < bitmapHeight - 1 && this.colorsMatch(pixels[EraserImageView.this.pixelPos(left.x, left.y + 1, bitmapWidth)], target)) {
                                queue.add(new Point(left.x, left.y + 1));
                            }

                            left.x--;
                        }

                        // The left scan stops before column 0, so this clears the pixel where it
                        // stopped if that pixel still matches; this handles column 0.
                        if (left.y > 0 && left.y < bitmapHeight && this.colorsMatch(pixels[EraserImageView.this.pixelPos(left.x, left.y, bitmapWidth)], target)) {
                            pixels[EraserImageView.this.pixelPos(left.x, left.y, bitmapWidth)] = replacement;
                            fillPoints.add(new Point(left.x, left.y));
                        }

                        while (right.x < bitmapWidth && this.colorsMatch(pixels[EraserImageView.this.pixelPos(right.x, right.y, bitmapWidth)], target)) {
                            pixels[EraserImageView.this.pixelPos(right.x, right.y, bitmapWidth)] = replacement;
                            fillPoints.add(new Point(right.x, right.y));
                            if (right.y > 0 && this.colorsMatch(pixels[EraserImageView.this.pixelPos(right.x, right.y - 1, bitmapWidth)], target)) {
                                queue.add(new Point(right.x, right.y - 1));
                            }

                            if (right.y < bitmapHeight - 1 && this.colorsMatch(pixels[EraserImageView.this.pixelPos(right.x, right.y + 1, bitmapWidth)], target)) {
                                queue.add(new Point(right.x, right.y + 1));
                            }

                            right.x++;
                        }

                        if (right.y > 0 && right.y < bitmapHeight && right.x < bitmapWidth && this.colorsMatch(pixels[pixelPos(right.x, right.y, bitmapWidth)], target)) {
                            pixels[pixelPos(right.x, right.y, bitmapWidth)] = replacement;
                            fillPoints.add(new Point(right.x, right.y));
                        }
                    }
                }

                // Writes all changes back in one call, after the whole fill ran on the array.
                bitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            }

        }

        /**
         * Takes a backup copy and fills from seedPoint, clearing matching pixels. It then records
         * a history entry with an empty Path and a copy of the cleared points. A transparent seed
         * color does nothing and records no entry.
         */
        protected Bitmap fill(Void... params) {
            if (this.targetColor != Color.TRANSPARENT) {
                fillPoints = new Vector<>();
                backupBitmap = bitmap.copy(bitmap.getConfig(), true);
                floodFill(bitmap, new Point(seedPoint.x, seedPoint.y), targetColor, Color.TRANSPARENT);
                paths.add(historyIndex + 1, new Path());
                strokeWidths.add(historyIndex + 1, radiusPx);
                modes.add(historyIndex + 1, modeFill);
                squareFlags.add(historyIndex + 1, squareBrush);
                fillPointLists.add(historyIndex + 1, new Vector<>(fillPoints));
                keepInsideFlags.add(historyIndex + 1, keepInside);
                historyIndex = historyIndex + 1;
                trimHistory();
                // Makes the next onDraw skip a stale pending stroke.
                forceRedraw = true;
            }

            return null;
        }

        protected void finish(Bitmap result) {
            progressHud.dismiss();
            invalidate();
            fillRunning = false;
        }

        /**
         * Color.TRANSPARENT on either side never matches. Otherwise each RGB channel must differ
         * by at most fillThreshold, and alpha is ignored. Example at threshold 30: target
         * (100,100,100) matches (125,70,100), with differences 25, 30 and 0, but not
         * (131,100,100).
         */
        public boolean colorsMatch(int color, int target) {
            if (color != Color.TRANSPARENT && target != Color.TRANSPARENT) {
                if (color == target) {
                    return true;
                } else {
                    int redDiff = Math.abs(Color.red(color) - Color.red(target));
                    int greenDiff = Math.abs(Color.green(color) - Color.green(target));
                    int blueDiff = Math.abs(Color.blue(color) - Color.blue(target));
                    return redDiff <= EraserImageView.this.fillThreshold && greenDiff <= EraserImageView.this.fillThreshold && blueDiff <= EraserImageView.this.fillThreshold;
                }
            } else {
                return false;
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return this.fill(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            this.finish(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHud = ProgressHud.create(getContext()).setStyle(ProgressHud.HudStyle.SPIN_DETERMINATE).setLabel("Erasing image").setDimAmount(0.5f);
            progressHud.show();
        }
    }

    /**
     * Returns a mutable copy, so later edits do not change what the caller holds.
     */
    public Bitmap getFinalBitmap() {
        return this.bitmap.copy(this.bitmap.getConfig(), true);
    }

    /**
     * Leaving fill mode frees the fill backup. Leaving path mode drops the unfinished path and its
     * snapshot, so a later commitPath only shows the warning.
     */
    public void setMode(int mode) {
        currentMode = mode;
        if (mode != modeFill && backupBitmap != null) {
            backupBitmap.recycle();
            backupBitmap = null;
        }

        if (mode != modePath) {
            pathCommitted = true;
            closedPathReady = false;
            if (snapshotBitmap != null) {
                snapshotBitmap.recycle();
                snapshotBitmap = null;
            }
        }
    }

    /**
     * Drawing only reacts to single-pointer events; multi-touch goes to the scale detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Animations are reloaded on every event, and each listener set below attaches to the new
        // instance.
        fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        slideDownAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down);
        slideInRightAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_right);
        slideUpAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_up);
        slideInRightAnimationCopy = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_right);
        // Drawing modes react only to single-pointer events; in each mode the edit point is the
        // finger position moved up by offsetPx.
        if (event.getPointerCount() == 1) {
            if (this.actionListener != null) {
                this.actionListener.onTouchAction(event.getAction());
            }

            if (this.currentMode == this.modeFill) {
                this.pathCommitted = false;
                this.touchX = event.getX();
                this.touchY = event.getY() - (float)this.offsetPx;
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;

                        // In manual mode the header hides on touch. If the auto hint was closed
                        // (autoHintClosed is 1), the case ends here without touching the hint.
                        if(EraserActivity.manualMode) {
                            EraserActivity.headerLayout.setAnimation(fadeOutAnimation);
                            EraserActivity.headerLayout.setVisibility(View.INVISIBLE);
                            if (EraserActivity.autoHintClosed==1) {
                                this.invalidate();
                                break;
                            }
                            EraserActivity.autoHint.setVisibility(View.INVISIBLE);

                            EraserActivity.autoHint.setAnimation(fadeOutAnimation);
                        }
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;

                        if(EraserActivity.manualMode){
                            EraserActivity.headerLayout.startAnimation(slideDownAnimation);
                            if (EraserActivity.autoHintClosed != 1) {
                                EraserActivity.autoHint.startAnimation(slideInRightAnimationCopy);
                                EraserActivity.autoHint.setVisibility(View.VISIBLE);
                            }
                            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    EraserActivity.headerLayout.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        // The seed is taken only on ACTION_UP and only inside the bitmap bounds;
                        // view coordinates are used as pixel coordinates.
                        if (this.touchX >= 0.0F && this.touchY >= 0.0F && this.touchX < (float)bitmap.getWidth() && this.touchY < (float)bitmap.getHeight()) {
                            this.seedPoint = new Point((int)this.touchX, (int)this.touchY);
                            seedColor = bitmap.getPixel((int)this.touchX, (int)this.touchY);
                            // A lift during a running fill is ignored rather than queued.
                            if (!this.fillRunning) {
                                this.fillRunning = true;
                                new FloodFillTask(seedColor).execute();
                            }
                        }
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.invalidate();
                        break;
                    default:
                        break;
                }
            }

            // ACTION_DOWN starts a new path at the edit point, and ACTION_MOVE adds line segments.
            // ACTION_UP adds the last point, closes back to the start and sends mode code 5. Other
            // actions return false before the scale detector sees them.
            if (this.currentMode == this.modePath) {
                this.touchX = event.getX();
                this.touchY = event.getY() - (float)this.offsetPx;
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        this.pathStarted = true;
                        this.pathCommitted = false;
                        this.startX = this.touchX;
                        this.startY = this.touchY;

                        this.currentPath = new Path();
                        this.currentPath.moveTo(this.touchX, this.touchY);
                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;

                        // The path is closed back to its start point, so it encloses an area
                        // before commitPath uses it.
                        this.currentPath.lineTo(this.touchX, this.touchY);
                        this.currentPath.lineTo(this.startX, this.startY);


                        this.closedPathReady = true;

                        this.invalidate();
                        if (this.actionListener != null) {
                            this.actionListener.onModeChanged(5);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.currentPath.lineTo(this.touchX, this.touchY);
                        this.invalidate();
                        break;
                    default:
                        return false;
                }
            }

            // Every event marks a stroke pending and redraws the magnified preview. A square brush
            // adds a rectangle of side radiusPx centred on the edit point at each event; a round
            // brush adds line segments.
            if (this.currentMode == this.modeErase || currentMode == this.modeShader) {
                int halfRadius = radiusPx / 2;
                this.touchX = event.getX();
                this.touchY = event.getY() - (float)this.offsetPx;
                this.pendingStroke = true;
                this.outlinePaint.setStrokeWidth(scaledValue(outlineWidth, this.zoom));
                this.drawShaderPreview(this.touchX, this.touchY, event.getRawX(), event.getRawY(), outlinePaint, true);
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        // The header and erase hint hide while drawing and come back on ACTION_UP,
                        // the header once the slide-down animation ends.
                        EraserActivity.headerLayout.startAnimation(fadeOutAnimation);
                        EraserActivity.headerLayout.setVisibility(View.INVISIBLE);
                        if (EraserActivity.eraseHintClosed != 1) {
                                EraserActivity.autoHint.setAnimation(fadeOutAnimation);
                                EraserActivity.eraseHint.setVisibility(View.INVISIBLE);

                        }
                        this.strokePaint.setStrokeWidth((float)this.radiusPx);
                        this.strokePath = new Path();
                        if (this.squareBrush) {
                            this.strokePath.addRect(this.touchX - (float)halfRadius, this.touchY - (float)halfRadius, this.touchX + (float)halfRadius, this.touchY + (float)halfRadius, Path.Direction.CW);
                        } else {
                            this.strokePath.moveTo(this.touchX, this.touchY);
                        }

                        this.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        EraserActivity.headerLayout.startAnimation(slideDownAnimation);
                        if (EraserActivity.eraseHintClosed != 1) {
                                EraserActivity.eraseHint.startAnimation(slideInRightAnimation);
                                EraserActivity.eraseHint.setVisibility(View.VISIBLE);
                           }
                        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                EraserActivity.headerLayout.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        drawShaderPreview(this.touchX, this.touchY, event.getRawX(), event.getRawY(), outlinePaint, false);
                        if (this.strokePath != null) {

                            if (this.squareBrush) {
                                this.strokePath.addRect(this.touchX - (float)halfRadius, this.touchY - (float)halfRadius, this.touchX + (float)halfRadius, this.touchY + (float)halfRadius, Path.Direction.CW);
                            } else {
                                this.strokePath.lineTo(this.touchX, this.touchY);
                            }


                            this.invalidate();
                            // The stroke is copied into history at historyIndex + 1, and
                            // truncateHistory then drops any redo branch. strokePath itself stays
                            // as it is for further drawing.
                            this.paths.add(this.historyIndex + 1, new Path(this.strokePath));
                            this.strokeWidths.add(this.historyIndex + 1, this.radiusPx);
                            this.modes.add(this.historyIndex + 1, this.currentMode);
                            this.squareFlags.add(this.historyIndex + 1, this.squareBrush);
                            this.fillPointLists.add(this.historyIndex + 1, null);
                            this.keepInsideFlags.add(this.historyIndex + 1, this.keepInside);
                            ++this.historyIndex;
                            this.truncateHistory();
                            pointCounts.add(pointCounter);
                            System.out.println("pathsss"+pointCounter);
                            pointCounter=0;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.strokePath != null) {
                            pointCounter += 1;
                            Log.e("movetest", "In Action Move"+touchX +" "+touchY);
                            if (this.squareBrush) {
                                this.strokePath.addRect(this.touchX - (float)halfRadius, this.touchY - (float)halfRadius, this.touchX + (float)halfRadius, this.touchY + (float)halfRadius, Path.Direction.CW);
                            } else {
                                this.strokePath.lineTo(this.touchX, this.touchY);
                            }
                            this.invalidate();
                            moved = true;
                        }
                        break;
                    default:
                        return false;
                }
            }
        }

        // The scale detector receives every event, multi-pointer ones included, and works in the
        // parent view's coordinates.
        this.scaleDetector.onTouchEvent((View)view.getParent(), event);
        this.invalidate();
        this.drawShaderPreview(this.touchX, this.touchY, event.getRawX(), event.getRawY(), outlinePaint, false);

        return true;
    }

    /**
     * The original is shown even when historyIndex is already -1; then nothing else changes and no
     * listener is called. Otherwise the index drops by one and entries 0..historyIndex are
     * replayed, and entries above stay available for redo.
     */
    public void undo() {
        this.closedPathReady = false;
        this.setImageBitmap(this.originalBitmap);
        if (this.historyIndex >= 0) {
            --this.historyIndex;
            this.redrawHistory();
            if (this.undoRedoListener != null) {
                this.undoRedoListener.onUndoStateChanged(true, this.historyIndex + 1);
                this.undoRedoListener.onRedoStateChanged(true, this.modes.size() - (this.historyIndex + 1));
            }

            // Undoing the last entry sends a second undo update with false.
            if (this.historyIndex < 0 && this.undoRedoListener != null) {
                this.undoRedoListener.onUndoStateChanged(false, this.historyIndex + 1);
            }
        }

    }

    /**
     * Needs a path closed on ACTION_UP, else it shows a warning toast. The first commit snapshots
     * the bitmap, applies the path, records a path entry and clears pathStarted. A later commit of
     * the same path restores that snapshot and applies the path again with the new keepInside
     * value.
     */
    public void commitPath(boolean keepInside) {
        this.keepInside = keepInside;
        if (!this.closedPathReady) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.warn_draw_path), Toast.LENGTH_SHORT).show();
        } else {
            if (this.pathStarted) {
                this.snapshotBitmap = this.bitmap.copy(this.bitmap.getConfig(), true);
                this.applyPath(this.currentPath, this.keepInside);
                this.paths.add(this.historyIndex + 1, new Path(this.currentPath));
                this.strokeWidths.add(this.historyIndex + 1, this.radiusPx);
                this.modes.add(this.historyIndex + 1, this.currentMode);
                this.squareFlags.add(this.historyIndex + 1, this.squareBrush);
                this.fillPointLists.add(this.historyIndex + 1, null);
                this.keepInsideFlags.add(this.historyIndex + 1, this.keepInside);
                ++this.historyIndex;
                this.truncateHistory();
                this.invalidate();
                this.pathStarted = false;
            } else {
                this.setImageBitmap(this.snapshotBitmap);
                this.applyPath(this.currentPath, this.keepInside);
                this.keepInsideFlags.add(this.historyIndex, this.keepInside);
            }

        }
    }

    /**
     * Values for one transform step, built by ScaleListener.onScale and read by transformView.
     */
    private class TransformParams {
        public float rotation;
        public float scale;
        public float translateX;
        public float translateY;
        public float maxScaleLimit;
        public float minScaleLimit;
        public float pivotX;
        public float pivotY;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The radius becomes the shadow blur of the outline and cursor paints, and the current stroke
     * path is discarded.
     */
    public void setEraseSmooth(int radius) {
        this.eraseSmoothRadius = radius;
        this.outlinePaint.setShadowLayer((float)radius, 0.0F, 0.0F, Color.BLACK);
        this.cursorPaint.setShadowLayer((float)radius, 0.0F, 0.0F, Color.BLACK);
        this.strokePath.reset();
        this.clearPath();
        this.invalidate();
    }
}
