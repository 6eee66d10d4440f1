/*
 * Drives EraserActivity on a known image and checks the pixels of the image it edits. Before each
 * test, the static hint counters and output are reset, a 200 x 100 image is placed in
 * ImageActivity.resultBitmap for the screen to read, and the screen is opened. The image's
 * position on the layout-sized canvas is then worked out into ax, bx and cy. Touch helpers send
 * events straight to the eraser view, and frame draws the view once, because a stroke reaches the
 * image only on a draw. settle lets real time and looper time pass together, since fills, undo and
 * saving run on worker threads that post back.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.Hint_Act;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper.ImageActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.LaunchPage;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.StartFlowTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The eraser screen as ImageActivity opens it, on an image of two red regions 40 apart in red. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    /**
     * Colour of the left half; its red channel is 40 above B's, so the fill threshold decides
     * whether a fill from one half spreads into the other.
     */
    private static final int A = Color.rgb(200, 40, 40);
    private static final int B = Color.rgb(160, 40, 40);
    private EraserActivity activity;
    /**
     * The view whose final bitmap the tests read, child 1 of main_rel.
     */
    private EraserImageView eraser;
    /**
     * Height of the transparent band above the centred image, which makes top the first image row
     * on the canvas.
     */
    private int top;
    /**
     * ax and bx are the centres of the A half and the B half on the canvas, and cy is the image's
     * middle row.
     */
    private int ax;
    private int bx;
    private int cy;

    @Before
    public void openScreen() {
        // These statics survive between tests. Zeroed counters let the help dialogs show again,
        // and clearing finalBitmap lets the done test see a fresh result.
        EraserActivity.autoHintClosed = 0;
        EraserActivity.eraseHintClosed = 0;
        EraserActivity.finalBitmap = null;
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(B);
        Paint paint = new Paint();
        paint.setColor(A);
        canvas.drawRect(0, 0, 100, 100, paint);
        ImageActivity.resultBitmap = image;
        open();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_rel);
        // Child 0 is the overlay shown while restoring; child 1 is the eraser view.
        eraser = (EraserImageView) main.getChildAt(1);
        Bitmap shown = eraser.getFinalBitmap();
        // The image is centred in a larger canvas. For example, a 320 x 160 image on a 320 x 400
        // canvas gives left 0 and top 120, so ax is 80, bx is 240 and cy is 200.
        int left = (shown.getWidth() - EraserActivity.imageWidth) / 2;
        top = (shown.getHeight() - EraserActivity.imageHeight) / 2;
        ax = left + EraserActivity.imageWidth / 4;
        bx = left + EraserActivity.imageWidth * 3 / 4;
        cy = top + EraserActivity.imageHeight / 2;
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .putExtra("imagefrom", "startgallery");
        activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        settle(400);
    }

    /** Runs the main looper while the screen's worker threads and fill tasks finish. */
    private static void settle(int millis) {
        // Each 20 ms step moves both the looper clock and wall time, so worker threads run and
        // their posted results are handled; 400 ms makes 20 steps.
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // A one-pointer event at (x, y), dispatched through the view so its real touch handling
        // runs.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the view as a screen frame does; a frame paints a pending stroke into the image. */
    private void frame() {
        eraser.draw(new Canvas(Bitmap.createBitmap(eraser.getWidth(), eraser.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        // The first frame readies the view before the stroke, and the second paints the stroke
        // into the bitmap; the move to the midpoint makes the stroke a line, not a dot.
        frame();
        touch(eraser, MotionEvent.ACTION_DOWN, x1, y1);
        touch(eraser, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(eraser, MotionEvent.ACTION_UP, x2, y2);
        frame();
        settle(100);
    }

    private void tap(float x, float y) {
        frame();
        touch(eraser, MotionEvent.ACTION_DOWN, x, y);
        touch(eraser, MotionEvent.ACTION_UP, x, y);
        frame();
        // A tap may start a fill on a worker thread, so it gets longer to settle than a drag.
        settle(500);
    }

    private int alpha(int x, int y) {
        // The final bitmap is fetched again on every call, since edits and undo can replace it.
        return Color.alpha(eraser.getFinalBitmap().getPixel(x, y));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void stopTracking(SeekBar bar, int progress) {
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // to make the screen act on the new value as it would after a real drag.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void importFitsImageToScreenAndCentresItOnLayoutSizedCanvas() {
        // The canvas is as wide as its parent layout. The image is scaled to fit both the screen
        // width and the screen height less 120 dp: on a 320 x 470 px screen at density 1 the scale
        // is min(1.6, 3.5) = 1.6, giving 320 x 160.
        Bitmap shown = eraser.getFinalBitmap();
        View parent = activity.findViewById(R.id.main_rel_parent);
        assertEquals(parent.getWidth(), shown.getWidth());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels
                - Math.round(120 * activity.getResources().getDisplayMetrics().density);
        float scale = Math.min(screenWidth / 200f, maxHeight / 100f);
        assertEquals(Math.round(200 * scale), EraserActivity.imageWidth);
        assertEquals(Math.round(100 * scale), EraserActivity.imageHeight);
        assertEquals(A, shown.getPixel(ax, cy));
        assertEquals(B, shown.getPixel(bx, cy));
        // Two rows above the image lie in the transparent margin, and one row inside is image.
        assertEquals(0, shown.getPixel(ax, top - 2));
        assertEquals(A, shown.getPixel(ax, top + 1));
    }

    @Test
    public void tallCropFromCropperLandsWholeOnCanvas() {
        // a photo taller than wide: a blue top band and a green bottom band around red
        Bitmap photo = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 0, 300, 30, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 570, 300, 600, paint);
        // Goes through the real cropper, which pads the photo into a transparent border, then
        // opens the eraser with the intent the cropper started.
        ImageActivity cropper = StartFlowTest.crop(photo);
        cropper.findViewById(R.id.buttonDone).performClick();
        settle(1500);
        activity = Robolectric.buildActivity(EraserActivity.class, shadowOf(cropper).getNextStartedActivity())
                .setup().get();
        settle(400);
        Bitmap shown = ((EraserImageView) ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(1))
                .getFinalBitmap();
        // Scans the middle column for fully opaque rows. first above 0 and last below the bottom
        // row mean there is transparent margin at both ends; blue first and green last mean
        // neither band was cut off.
        int x = shown.getWidth() / 2;
        int first = -1;
        int last = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            if (Color.alpha(shown.getPixel(x, y)) == 255) {
                last = y;
                first = first < 0 ? y : first;
            }
        }
        assertTrue(first > 0 && last < shown.getHeight() - 1);
        assertEquals(Color.BLUE, shown.getPixel(x, first));
        assertEquals(Color.GREEN, shown.getPixel(x, last));
    }

    @Test
    public void importWithoutBitmapReturnsToLaunchPage() {
        // With no result bitmap, the screen shows a toast, finishes, and starts LaunchPage.
        ImageActivity.resultBitmap = null;
        open();
        assertTrue(ShadowToast.showedToast("Image is not Avalaible"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void autoTapClearsTouchedRegionWithinThresholdAndIgnoresTransparent() {
        Bitmap before = eraser.getFinalBitmap();
        // a tap on the region's top row clears the region and no pixel out of the threshold of 30
        tap(ax, top);
        assertEquals(0, alpha(ax, cy));
        assertEquals(0, alpha(ax, top + 2));
        Bitmap after = eraser.getFinalBitmap();
        // Every pixel whose red differs from A's by more than 30 must be unchanged; that covers
        // all of B, which is 40 away, and the transparent margin.
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                if (Math.abs(Color.red(before.getPixel(x, y)) - Color.red(A)) > 30) {
                    assertEquals(x + "," + y, before.getPixel(x, y), after.getPixel(x, y));
                }
            }
        }
        assertEquals(B, eraser.getFinalBitmap().getPixel(bx, cy));
        assertEquals("1", text(R.id.txt_undo));
        // A transparent pixel starts no fill and records no edit.
        tap(ax, cy);
        assertEquals("1", text(R.id.txt_undo));
        assertEquals(B, eraser.getFinalBitmap().getPixel(bx, cy));
        // At threshold 50 (bar 40 + 10) the second region, 40 away in red, matches as well.
        stopTracking((SeekBar) activity.findViewById(R.id.threshold_seekbar), 40);
        // Undo brings region A back before the wider fill is tried. At threshold 50, B's
        // difference of 40 is in range, so both halves clear.
        click(R.id.btn_undo);
        settle(600);
        tap(ax, cy);
        assertEquals(0, alpha(ax, cy));
        assertEquals(0, alpha(bx, cy));
    }

    @Test
    public void cursorTargetsPointOffsetAboveTheFinger() {
        click(R.id.erase_btn_rel);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(150 + 30);
        // Progress 180 moves the target 30 px above the finger: the drag runs along cy + 30, which
        // stays opaque, while cy is cleared.
        int y = cy + 30;
        drag(ax - 20, y, ax + 20, y);
        assertTrue(alpha(ax, cy) < 40);
        assertEquals(255, alpha(ax, y));
    }

    @Test
    public void eraseDragClearsRoundOrSquareStrokeOfRadiusBarSize() {
        click(R.id.erase_btn_rel);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(58);
        drag(ax - 20, cy, ax + 20, cy);
        // With progress 58, cy - 20 is mostly cleared and cy - 45 is untouched, so the brush
        // radius lies between those distances.
        assertTrue(alpha(ax, cy) < 40);
        assertTrue(alpha(ax, cy - 20) < 100);
        assertTrue(alpha(ax, cy - 45) > 250);
        assertEquals(255, alpha(bx, cy));
        // A stroke ends in a disc with the round brush and in a square with the square one
        // (brush button): their corners differ.
        drag(bx - 40, cy - 35, bx - 20, cy - 35);
        click(R.id.btn_brush);
        drag(bx - 40, cy + 35, bx - 20, cy + 35);
        assertTrue(alpha(bx + 4, cy - 35 - 24) > 150);
        assertTrue(alpha(bx + 4, cy + 35 + 24) < 120);
    }

    @Test
    public void eraseOnClosedBarPicksEraseAndLeavesPanelClosed() {
        // rel_down closes the tool panel, and the erase button on the closed bar picks erase
        // without reopening the panel.
        click(R.id.rel_down);
        settle(1000);
        click(R.id.erase_btn_lay1);
        settle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.rel_up_btns).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_down_btns).getVisibility());
        drag(ax - 20, cy, ax + 20, cy);
        assertTrue(alpha(ax, cy) < 40);
        // the stroke alone is cleared, not the whole region as the auto tool would
        assertEquals(255, alpha(ax, top + 2));
        assertEquals(255, alpha(bx, cy));
    }

    @Test
    public void restoreDragPaintsOriginalPixelsBack() {
        click(R.id.erase_btn_rel);
        drag(ax - 20, cy, ax + 20, cy);
        assertTrue(alpha(ax, cy) < 40);
        click(R.id.restore_btn_rel);
        // The overlay, child 0 of main_rel, shows while restore is the active tool, and switching
        // back to erase hides it again.
        View overlay = ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        drag(ax - 20, cy, ax + 20, cy);
        // Restored pixels come back near A, red 200 and green 40, within 8 per channel and with
        // alpha above 200.
        int pixel = eraser.getFinalBitmap().getPixel(ax, cy);
        assertTrue(Color.alpha(pixel) > 200);
        assertTrue(Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 40) < 8);
        click(R.id.erase_btn_rel);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void lassoCutsInsideOrOutsideOfDrawnPathAndWarnsWithoutPath() {
        // With no path drawn, the inside cut only warns and changes nothing.
        click(R.id.lasso_btn);
        click(R.id.inside_cut_lay);
        assertEquals(activity.getString(R.string.warn_draw_path), ShadowToast.getTextOfLatestToast());
        assertEquals(A, eraser.getFinalBitmap().getPixel(ax, cy));
        // Draws a 60 x 60 square around (ax, cy) clockwise from its top-left corner; no frame is
        // drawn, so the path comes from the touches alone.
        touch(eraser, MotionEvent.ACTION_DOWN, ax - 30, cy - 30);
        touch(eraser, MotionEvent.ACTION_MOVE, ax + 30, cy - 30);
        touch(eraser, MotionEvent.ACTION_MOVE, ax + 30, cy + 30);
        touch(eraser, MotionEvent.ACTION_UP, ax - 30, cy + 30);
        click(R.id.inside_cut_lay);
        assertEquals(0, alpha(ax, cy));
        assertEquals(A, eraser.getFinalBitmap().getPixel(ax - 40, cy));
        assertEquals(B, eraser.getFinalBitmap().getPixel(bx, cy));
        // After the outside cut the centre is A again, so the second cut starts from the pixels as
        // they were before the inside cut instead of adding to it. It clears everything outside
        // the square, including the B half.
        click(R.id.outside_cut_lay);
        assertEquals(A, eraser.getFinalBitmap().getPixel(ax, cy));
        assertEquals(0, alpha(ax - 40, cy));
        assertEquals(0, alpha(bx, cy));
    }

    @Test
    public void zoomPansAndScalesLayoutAndToolsWorkAtThatScale() {
        // In zoom mode, two-finger gestures move and scale main_rel itself.
        click(R.id.zoom_btn_rel);
        View main = activity.findViewById(R.id.main_rel);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        // The action carries pointer index 1 in its high bits, marking the second finger as the
        // one going down.
        pinch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100, 200);
        // Both fingers move 30 px right and keep their 100 px gap, so the layout shifts 30 px and
        // its scale stays 1.
        pinch(main, MotionEvent.ACTION_MOVE, ids, 130, 230);
        assertEquals(30f, main.getTranslationX(), 0.01f);
        assertEquals(1f, main.getScaleX(), 0.01f);
        pinch(main, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 130, 230);
        touch(main, MotionEvent.ACTION_UP, 130, 100);
        touch(main, MotionEvent.ACTION_DOWN, 130, 100);
        pinch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 130, 230);
        // The gap grows from 100 px (130 to 230) to 200 px (80 to 280), which doubles the scale.
        pinch(main, MotionEvent.ACTION_MOVE, ids, 80, 280);
        assertEquals(2f, main.getScaleX(), 0.01f);
        // At scale 2 the brush (radius bar 60) covers half as many image pixels.
        click(R.id.erase_btn_rel);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(58);
        drag(ax - 20, cy, ax + 20, cy);
        assertTrue(alpha(ax, cy) < 40);
        // At scale 2 the same brush reaches fewer image pixels: cy - 25 stays mostly opaque,
        // whereas at scale 1 cy - 20 was cleared.
        assertTrue(alpha(ax, cy - 25) > 200);
    }

    /**
     * Builds a two-pointer event with both fingers on row 100, at x0 and x1, with pointer ids 0
     * and 1.
     */
    private static void pinch(View view, int action, MotionEvent.PointerProperties[] ids, float x0, float x1) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = 100;
        coords[1].x = x1;
        coords[1].y = 100;
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void undoRedoAndResetFollowHistoryWithCounters() {
        click(R.id.erase_btn_rel);
        // Two strokes, 30 px above and below the centre, make two history entries; redo stays
        // disabled until something is undone.
        drag(ax - 20, cy - 30, ax + 20, cy - 30);
        drag(ax - 20, cy + 30, ax + 20, cy + 30);
        assertEquals("2", text(R.id.txt_undo));
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
        // Undo reverses only the newest stroke and moves one count from the undo counter to the
        // redo counter.
        click(R.id.btn_undo);
        settle(600);
        assertEquals(255, alpha(ax, cy + 30));
        assertTrue(alpha(ax, cy - 30) < 40);
        assertEquals("1", text(R.id.txt_undo));
        assertEquals("1", text(R.id.txt_redo));
        assertTrue(activity.findViewById(R.id.btn_redo).isEnabled());
        click(R.id.btn_redo);
        settle(600);
        assertTrue(alpha(ax, cy + 30) < 40);
        assertEquals("0", text(R.id.txt_redo));
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
        // Reset brings back the whole starting image, with both strokes gone.
        click(R.id.btn_reset);
        settle(600);
        assertEquals(A, eraser.getFinalBitmap().getPixel(ax, cy - 30));
        assertEquals(A, eraser.getFinalBitmap().getPixel(ax, cy + 30));
    }

    @Test
    public void newEditAfterUndoDropsRedoTail() {
        click(R.id.erase_btn_rel);
        drag(ax - 20, cy - 30, ax + 20, cy - 30);
        drag(ax - 20, cy + 30, ax + 20, cy + 30);
        // lay_undo, the layout around the undo button, also undoes.
        click(R.id.lay_undo);
        settle(600);
        // A new edit after an undo drops the redo entry: redo becomes disabled, and pressing it
        // leaves the undone stroke undone.
        drag(bx - 20, cy, bx + 20, cy);
        assertEquals("2", text(R.id.txt_undo));
        assertEquals("0", text(R.id.txt_redo));
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
        click(R.id.lay_redo);
        settle(600);
        assertEquals(255, alpha(ax, cy + 30));
        // Undo then removes the new stroke on B and keeps the first stroke.
        click(R.id.btn_undo);
        settle(600);
        assertEquals(255, alpha(bx, cy));
        assertTrue(alpha(ax, cy - 30) < 40);
    }

    @Test
    public void doneOpensEditorWithEditedBitmap() {
        click(R.id.erase_btn_rel);
        drag(ax - 20, cy, ax + 20, cy);
        // Done places the edited image in the static EraserActivity.finalBitmap and starts
        // MainActivity.
        click(R.id.btn_done);
        settle(1500);
        assertNotNull(EraserActivity.finalBitmap);
        assertTrue(Color.alpha(EraserActivity.finalBitmap.getPixel(ax, cy)) < 40);
        assertEquals(B, EraserActivity.finalBitmap.getPixel(bx, cy));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void hintsShowOncePerToolUntilClosedOrTickedOff() {
        // The auto help dialog shows at start; ticked off, it does not come back.
        CheckBox tick = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkds);
        // The tick marks the auto help as seen. After OK the dialog closes, and the on-screen auto
        // hint shows until hint_close hides it.
        tick.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, EraserActivity.autoHint.getVisibility());
        click(R.id.hint_close);
        assertEquals(View.INVISIBLE, EraserActivity.autoHint.getVisibility());
        // The erase tool has its own help dialog on first use; after OK, its on-screen hint shows.
        click(R.id.erase_btn_rel);
        settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, EraserActivity.eraseHint.getVisibility());
        // Back on the auto tool, no dialog opens and its closed hint stays hidden.
        click(R.id.auto_btn_rel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, EraserActivity.autoHint.getVisibility());
        // The tool panel closes after a tool is picked and opens again with the up button.
        assertEquals(View.GONE, activity.findViewById(R.id.rel_up_btns).getVisibility());
        click(R.id.btn_up);
        settle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_up_btns).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel_down_btns).getVisibility());
        // Help opens the hint screen, whose close button returns.
        click(R.id.help);
        // Help starts Hint_Act, whose close button finishes it.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Hint_Act.class.getName(), help.getComponent().getClassName());
        Hint_Act hints = Robolectric.buildActivity(Hint_Act.class, help).setup().get();
        hints.findViewById(R.id.closeacth).performClick();
        assertTrue(hints.isFinishing());
    }
}
