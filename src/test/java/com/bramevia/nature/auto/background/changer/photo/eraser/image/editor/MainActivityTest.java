/*
 * Drives MainActivity and PhotoShare under Robolectric in native graphics mode, through the static
 * state the screens share: EraserActivity.finalBitmap as the cut-out; MainActivity's
 * stickerContainer, backgroundRecyclerView, preferences and selectedImagePath; and the
 * croppedBitmap and stickerView statics of the crop screens. Each test opens a fresh MainActivity
 * and drives background rows, sticker grids, text input or touch gestures. save then clicks save
 * and decodes the written JPEG so pixels can be checked, and share opens PhotoShare on that saved
 * file. Photos serves MediaStore image rows from an in-memory SQLite table, so pick and list flows
 * resolve to JPEGs written by photo.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper.ImageActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations.ImageViewPager;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.crop.CroppedImages;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing.EraserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor as the eraser opens it, with a red 60 x 60 cut-out, and the share screen after a save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Runs before each test. The cut-out must be in place before the editor opens, because it
     * becomes sticker 0. Clearing FileProvider's private static sCache drops path strategies built
     * for an earlier test's context, so getUriForFile resolves against the current one.
     */
    @Before
    public void setUp() throws Exception {
        EraserActivity.finalBitmap = solid(Color.RED, 60);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void cutOutIsAStickerOneFingerMovesTwoScaleAndTurn() {
        open();
        RelativeLayout container = MainActivity.stickerContainer;
        // Child 0 of the container is the cut-out sticker.
        StickerImageView sticker = (StickerImageView) container.getChildAt(0);
        assertSame(EraserActivity.finalBitmap, bitmapOf(sticker));
        // The point is offset 30 pixels from the sticker's top-left, so it lands on the centre of
        // the 60 x 60 cut-out.
        float x = sticker.getLeft() + 30, y = sticker.getTop() + 30;
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        // A single finger moving by (30, 20) must translate the sticker by the same amount.
        touch(container, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(container, MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(30, sticker.getTranslationX(), 0.01);
        assertEquals(20, sticker.getTranslationY(), 0.01);
        // The touch point follows the sticker, so the next gesture starts on it again.
        x += 30;
        y += 20;
        touch(container, MotionEvent.ACTION_DOWN, x, y);
        // Pointer index 1 is shifted into the action, with the second finger 20 pixels to the
        // right of the first. The MOVE then puts it 40 pixels below the first: the distance
        // doubles from 20 to 40, giving scale 2, and the direction turns from right (0°) to down
        // (90°), giving rotation 90.
        touch(container, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 20, y);
        touch(container, MotionEvent.ACTION_MOVE, x, y, x, y + 40);
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(90, sticker.getRotation(), 0.01);
    }

    @Test
    public void backgroundRowShowsItsDrawableInTheSavedImage() {
        MainActivity activity = open();
        // Row 3 picks a drawable background, and its position is stored under "bgpos".
        row(MainActivity.backgroundRecyclerView, 3).findViewById(R.id.iv).performClick();
        assertEquals(3, MainActivity.preferences.getInt("bgpos", -1));
        Bitmap saved = save(activity);
        Bitmap drawable = BitmapFactory.decodeResource(activity.getResources(), ImageAssets.backgroundIds[3]);
        // Pixel (2, 2) lies near the corner, outside the centred cut-out, so it must match the
        // drawable's own top-left pixel.
        assertColor(drawable.getPixel(0, 0), saved.getPixel(2, 2));
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void saveWritesColourBackgroundAndCutOutThenOpensShare() {
        MainActivity activity = open();
        // Row 1 switches to a plain colour, which makes the colour picker visible.
        row(MainActivity.backgroundRecyclerView, 1).findViewById(R.id.iv).performClick();
        SeekBarColorPicker picker = (SeekBarColorPicker) activity.findViewById(R.id.background_color);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Progress 600 falls in the green-to-cyan segment (512 to 767). It is 600 - 512 = 88 steps
        // in, so blue has risen to 88 and the colour is rgb(0, 255, 88).
        picker.onProgressChanged(picker, 600, true);
        Bitmap saved = save(activity);
        assertColor(Color.rgb(0, 255, 88), saved.getPixel(2, 2));
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void firstRowCropsAPhonePhotoIntoTheBackground() throws Exception {
        String path = photo("phone.jpg", Color.BLUE);
        // The authority "media" matches MediaStore's, so EXTERNAL_CONTENT_URI queries reach
        // Photos, and the photo gets date_added 1.
        Robolectric.setupContentProvider(Photos.class, "media").add(path, 1);
        MainActivity activity = open();
        row(MainActivity.backgroundRecyclerView, 0).findViewById(R.id.iv).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries the content URI for id 1. Photos resolves its digit-only last segment
        // to _id = 1, which yields the path the activity stores.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals(path, MainActivity.selectedImagePath);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), crop.getComponent().getClassName());
        assertNotEquals("startgallery", crop.getStringExtra("datafrom"));
        // croppedBitmap is set before the crop result is delivered, because the activity picks it
        // up on RESULT_OK.
        ImageActivity.croppedBitmap = solid(Color.BLUE, 30);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertSame(ImageActivity.croppedBitmap, bitmapOf((ImageView) activity.findViewById(R.id.background_image)));
    }

    @Test
    public void cancelledCropLeavesTheBackground() throws Exception {
        Robolectric.setupContentProvider(Photos.class, "media").add(photo("phone.jpg", Color.BLUE), 1);
        MainActivity activity = open();
        // The original drawable instance is kept, so that a cancelled crop can be shown to leave
        // the very same object in place.
        Drawable before = ((ImageView) activity.findViewById(R.id.background_image)).getDrawable();
        // applyBackground(0) follows the same path as tapping the first row, which starts the
        // photo pick.
        activity.applyBackground(0);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertSame(before, ((ImageView) activity.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void moreBackgroundsReturnsAnImageOfNatureBackgrounds() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        Nature_backgrounds screen = Robolectric.buildActivity(Nature_backgrounds.class, more).setup().get();
        row((RecyclerView) screen.findViewById(R.id.gif_recycle), 2).findViewById(R.id.iv).performClick();
        // Robolectric does not pass results between separately built activities, so the chooser
        // screen's result code and intent are handed back by hand.
        shadowOf(activity).receiveResult(more, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Bitmap shown = bitmapOf((ImageView) activity.findViewById(R.id.background_image));
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), Nature_backgrounds.images[2])));
    }

    @Test
    public void stickerCategoryGridTapAddsThatSticker() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_stickers).performClick();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.category_strip);
        // The strip holds one child per category name, and child 1 opens the bird stickers, as the
        // count below checks.
        assertEquals(ImageAssets.categoryNames.length, strip.getChildCount());
        strip.getChildAt(1).performClick();
        MyGridView grid = (MyGridView) activity.findViewById(R.id.sticker_grid);
        assertEquals(ImageAssets.birdIds.length, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        // The cut-out is child 0, so the tapped sticker becomes child 1.
        assertEquals(2, MainActivity.stickerContainer.getChildCount());
        Bitmap sticker = bitmapOf((ImageView) MainActivity.stickerContainer.getChildAt(1));
        assertTrue(sticker.sameAs(BitmapFactory.decodeResource(activity.getResources(), ImageAssets.birdIds[2])));
    }

    @Test
    public void photoStickerListsPhonePhotosNewestFirstAndAddsTheTappedOne() throws Exception {
        Photos photos = Robolectric.setupContentProvider(Photos.class, "media");
        String old = photo("old.jpg", Color.GREEN);
        // date_added 1 is older than 2, so the newest-first list puts new.jpg in row 0 and old.jpg
        // in row 1.
        photos.add(old, 1);
        photos.add(photo("new.jpg", Color.BLUE), 2);
        MainActivity activity = open();
        activity.findViewById(R.id.btn_photo).performClick();
        CroppedImages screen = Robolectric.buildActivity(CroppedImages.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.photo_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // a photo deleted since the listing adds nothing and leaves the screen open
        assertTrue(new File(old).delete());
        // Row 1 is the deleted old photo: the tap must add no sticker, so only the cut-out
        // remains.
        row(list, 1).findViewById(R.id.imageView1).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(1, MainActivity.stickerContainer.getChildCount());
        row(list, 0).findViewById(R.id.imageView1).performClick();
        // Row 0 is the blue photo: the tap closes the screen and adds CroppedImages.stickerView as
        // child 1.
        assertTrue(screen.isFinishing());
        assertSame(CroppedImages.stickerView, MainActivity.stickerContainer.getChildAt(1));
        assertColor(Color.BLUE, bitmapOf(CroppedImages.stickerView).getPixel(5, 5));
    }

    @Test
    public void textBecomesAStickerInTheChosenFontAndTexture() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_text).performClick();
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
        // Font row 2 and shader row 1 are stored as "fontpos" and "shaderpos" once the text is
        // added.
        row((RecyclerView) activity.findViewById(R.id.font_list), 2).findViewById(R.id.effect_text).performClick();
        row((RecyclerView) activity.findViewById(R.id.shader_list), 1).findViewById(R.id.effect).performClick();
        activity.findViewById(R.id.btn_add_text).performClick();
        assertEquals(2, MainActivity.preferences.getInt("fontpos", -1));
        assertEquals(1, MainActivity.preferences.getInt("shaderpos", -1));
        Bitmap text = bitmapOf((ImageView) MainActivity.stickerContainer.getChildAt(1));
        // Every fully opaque pixel of the text must take the texture's top-left colour.
        // Anti-aliased edge pixels have partial alpha and are skipped.
        int texture = BitmapFactory.decodeResource(activity.getResources(), ImageAssets.tintIds[1]).getPixel(0, 0);
        int opaque = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                if (Color.alpha(text.getPixel(x, y)) == 255) {
                    assertColor(texture, text.getPixel(x, y));
                    opaque++;
                }
            }
        }
        // More than 50 opaque pixels shows that glyphs were really drawn, not just an empty
        // bitmap.
        assertTrue(opaque > 50);
    }

    @Test
    public void emptyTextAddsNothingAndSaysSo() {
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.text_input)).setText("  ");
        activity.findViewById(R.id.btn_add_text).performClick();
        // Only the cut-out remains in the container.
        assertEquals(1, MainActivity.stickerContainer.getChildCount());
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToAnAppNotInstalledSaysSo() {
        PhotoShare share = share();
        tap(share.findViewById(R.id.whatsapp));
        assertEquals("WhatsApp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        tap(share.findViewById(R.id.facebook));
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailAndMoreOpenAChooserWithTheSavedImage() {
        PhotoShare share = share();
        // Builds the URI the chooser must carry, using the authority package + ".provider" and the
        // path that save stored under "gtgt".
        Uri image = FileProvider.getUriForFile(share, share.getPackageName() + ".provider", new File(MainActivity.preferences.getString("gtgt", null)));
        share.findViewById(R.id.mail).performClick();
        tap(share.findViewById(R.id.more));
        // Mail and more each start one chooser, popped in order. Each wraps a send intent whose
        // EXTRA_STREAM is the saved image's URI.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(image, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void viewOpensTheSavedImageInTheViewer() {
        PhotoShare share = share();
        share.findViewById(R.id.view_button).performClick();
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(ImageViewPager.class.getName(), view.getComponent().getClassName());
        // The extra is a URI, so only the file name of the saved path is compared.
        assertTrue(view.getParcelableExtra("filepath").toString().endsWith(new File(MainActivity.preferences.getString("gtgt", null)).getName()));
    }

    @Test
    public void homeReturnsToLaunchPage() {
        PhotoShare share = share();
        share.findViewById(R.id.home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(LaunchPage.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Saves, checks the share screen opens on a JPEG in the creations folder, and decodes it.
     */
    private static Bitmap save(MainActivity activity) {
        activity.findViewById(R.id.btn_save).performClick();
        // The save must start PhotoShare, and "gtgt" then holds the absolute path of the written
        // file.
        assertEquals(PhotoShare.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File saved = new File(MainActivity.preferences.getString("gtgt", null));
        // The file must sit in the "Photo Background Eraser" folder at the root of external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser"), saved.getParentFile());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    private static PhotoShare share() {
        MainActivity activity = open();
        save(activity);
        return Robolectric.buildActivity(PhotoShare.class, new Intent(activity, PhotoShare.class)).setup().get();
    }

    /**
     * Idles, scrolls and forces a measure and layout at the list's current size so the holder for
     * the position is bound. Without the layout pass, findViewHolderForAdapterPosition returns
     * null for a row that has not been laid out.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        // Sends a down/up pair at (1, 1) inside the view, instead of calling performClick.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * One event with a pointer at each x, y pair.
     */
    private static void touch(View view, int action, float... xy) {
        // Integer division pairs the values into n pointers, so an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so an ACTION_POINTER_DOWN carrying index 1 refers
            // to id 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time and event time are both 0, the pressure and size are 1, and the source is
        // the touchscreen.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static Bitmap bitmapOf(ImageView view) {
        // The view's drawable must be a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap solid(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG is lossy even at quality 100, which is why assertColor allows a tolerance.
        solid(color, 40).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getPath();
    }

    /**
     * Compares red, green and blue within 8 each to absorb JPEG and scaling error; alpha is not
     * compared.
     */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 8);
        assertEquals(message, Color.green(expected), Color.green(actual), 8);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 8);
    }

    /**
     * The phone's MediaStore images: _data and date_added rows, queried as the system provider is.
     */
    public static class Photos extends ContentProvider {
        /**
         * Passing a null path to SQLiteDatabase.create gives an in-memory database that lives as
         * long as this provider instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        void add(String path, long dateAdded) {
            // _id is assigned automatically as 1, 2 and so on, in insert order, matching the ids
            // used in the content URIs.
            db.execSQL("INSERT INTO images (_data, date_added) VALUES (?, ?)", new Object[]{path, dateAdded});
        }

        /**
         * A URI ending in digits is a single-row lookup by _id that ignores the caller's
         * selection. Any other URI passes the caller's projection, selection, args and sort order
         * straight through, as a listing sorted by date_added needs.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = uri.getLastPathSegment();
            boolean one = TextUtils.isDigitsOnly(id);
            return db.query("images", projection, one ? "_id = ?" : selection, one ? new String[]{id} : args, null, null, sortOrder);
        }

        /**
         * The remaining operations do nothing and return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
