/*
 * Exercises the My Creations gallery and the screens it leads to: the grid of saved images with ad
 * slots, the multi-select action mode with delete, slideshow and share, the single-image viewer,
 * and the live wallpaper service. Test images are real PNG files in the app's "Photo Background
 * Eraser" folder on external storage. The gallery reports the list it built through the static
 * New_Gallery.imagePaths. Screens are reached the way a user reaches them, through the intent the
 * home page sends. Selection state is read from the gallery's private actionMode field, and the
 * FileProvider's static cache is emptied before each test because shares go through it.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.LaunchPage;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.SplashScreenActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.Wallpaper_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {
    /**
     * Authority of the app's FileProvider; shared URIs must carry it instead of a bare file path.
     */
    private static final String AUTHORITY = "com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.provider";
    /**
     * The folder the gallery lists and the viewer deletes from.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser");

    @Before
    public void clearFileProviderCache() throws Exception {
        // FileProvider keeps resolved path roots per authority in this static map. If it stayed
        // filled, a test would resolve share URIs against a previous test's storage directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** n PNGs; image i is 10 + i px wide and i minutes older than image 0, named so listing order is oldest first. */
    private List<String> images(int n) throws Exception {
        // For n = 3: "03.png" is 10 px wide and newest, "02.png" is 11 px, and "01.png" is 12 px
        // and oldest. The returned paths are newest first, the order the gallery must show.
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Names count down as i rises, so the oldest file sorts first by name; the gallery
            // therefore has to order by modification time, not by name.
            File f = new File(dir, String.format("%02d.png", n - i));
            Bitmap b = Bitmap.createBitmap(10 + i, 8, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each image is one minute older than the one before it, counting back from a fixed
            // time.
            f.setLastModified(1_600_000_000_000L - i * 60_000L);
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** My Creations, opened from the home screen. */
    private static New_Gallery gallery() {
        // Opening through the home button uses the exact intent LaunchPage sends.
        LaunchPage home = Robolectric.buildActivity(LaunchPage.class).setup().get();
        home.findViewById(R.id.btn_creations).performClick();
        return Robolectric.buildActivity(New_Gallery.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static View cell(New_Gallery gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        // Scrolling and then idling make the RecyclerView lay out and bind the holder; a position
        // that is still off screen would have no holder and fail here.
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ActionMode mode(New_Gallery gallery) throws Exception {
        // Null when no selection is active; the tests use this to check that selection has ended.
        Field f = New_Gallery.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(gallery);
    }

    private static Intent chosen(Intent chooser) {
        // Shares go through a chooser, and the real intent is the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void galleryListsNewestFirstWithFullWidthAdSlotEveryThirteen() throws Exception {
        // With 26 images an ad slot follows every 12 images, at positions 12 and 25, so the
        // adapter holds 28 items.
        List<String> paths = images(26);
        New_Gallery gallery = gallery();
        assertEquals(paths, New_Gallery.imagePaths);
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.textempty).getVisibility());
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(28, adapter.getItemCount());
        // image advances only on non-ad positions, so position 13 maps to image 12. Ad slots are
        // view type 1 and span 2 columns; images are type 0 and span 1.
        for (int p = 0, image = 0; p < 28; p++) {
            boolean ad = p == 12 || p == 25;
            assertEquals(ad ? 1 : 0, adapter.getItemViewType(p));
            assertEquals(ad ? 2 : 1, spans.getSpanSize(p));
            if (!ad) {
                assertEquals(paths.get(image++), adapter.getItem(p));
            }
        }
        // No ad is loaded here, so the slot has no children.
        assertEquals(0, ((ViewGroup) cell(gallery, 12)).getChildCount());
        ImageView first = cell(gallery, 0).findViewById(R.id.gallery_image);
        // Thumbnails load off the main thread, so the loop waits up to about 2 s for the first
        // one.
        for (int i = 0; i < 200 && first.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(first.getDrawable());
    }

    @Test
    public void noImagesShowsEmptyText() {
        New_Gallery gallery = gallery();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textempty).getVisibility());
    }

    @Test
    public void tapAfterAdSlotOpensThatImageInViewerOnce() throws Exception {
        // With 14 images, position 12 is the ad slot and position 13 shows image 12.
        images(14);
        New_Gallery gallery = gallery();
        // no interstitial, and the ad countdown ran out with none shown
        SplashScreenActivity.interstitialAd = null;
        // These statics decide whether a tap shows an interstitial first; set this way, the tap
        // opens the viewer directly. countdownFinished is put back afterwards because it outlives
        // the test.
        SplashScreenActivity.countdownFinished = true;
        SplashScreenActivity.adShowCount = 0;
        cell(gallery, 13).performClick();
        SplashScreenActivity.countdownFinished = false;
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // The tap starts exactly one activity.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The viewer gets the image index, 12, not the adapter position, 13, so it shows the image
        // that is 10 + 12 = 22 px wide.
        assertEquals(12, open.getIntExtra("position", -1));
        ImageViewPager viewer = Robolectric.buildActivity(ImageViewPager.class, open).setup().get();
        ImageView shown = viewer.findViewById(R.id.viwe_image);
        assertEquals(10 + 12, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void selectionCountsAndDeleteRemovesSelectedFiles() throws Exception {
        List<String> paths = images(3);
        New_Gallery gallery = gallery();
        // A long click starts selection with cell 0, a plain click adds cell 2, and the subtitle
        // counts both.
        cell(gallery, 0).performLongClick();
        cell(gallery, 2).performClick();
        assertEquals("2 items selected", mode(gallery).getSubtitle());
        assertEquals(View.VISIBLE, cell(gallery, 2).findViewById(R.id.gallery_selected).getVisibility());
        // Delete asks for confirmation. After confirming, only the selected files are gone and the
        // gallery restarts itself.
        mode(gallery).getMenu().performIdentifierAction(R.id.delete1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(new File(paths.get(0)).exists());
        assertTrue(new File(paths.get(1)).exists());
        assertFalse(new File(paths.get(2)).exists());
        assertEquals(New_Gallery.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric's text toasts have no view; the app targets API 28, where makeText gives one. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Delegates to ShadowToast so the text is still recorded for getTextOfLatestToast.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    @Test
    @Config(shadows = ToastWithView.class)
    public void slideshowNeedsTwoAndUnselectingAllEndsSelection() throws Exception {
        List<String> paths = images(3);
        New_Gallery gallery = gallery();
        cell(gallery, 1).performLongClick();
        assertEquals("1 item selected", mode(gallery).getSubtitle());
        // With one image selected, slideshow refuses with a toast and starts nothing.
        mode(gallery).getMenu().performIdentifierAction(R.id.slideshow, 0);
        assertEquals("Minimum two images to show", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Clicking the only selected cell unselects it, which ends the action mode and hides its
        // tick.
        cell(gallery, 1).performClick();
        assertNull(mode(gallery));
        assertEquals(View.GONE, cell(gallery, 1).findViewById(R.id.gallery_selected).getVisibility());

        // Although selected as 2 then 0, the images reach the slideshow under "stock_list" in
        // gallery order, 0 then 2. The slideshow's flipper gets one child per image and flips on
        // its own.
        cell(gallery, 2).performLongClick();
        cell(gallery, 0).performClick();
        mode(gallery).getMenu().performIdentifierAction(R.id.slideshow, 0);
        Intent show = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), show.getStringArrayListExtra("stock_list"));
        ViewFlipper flipper = Robolectric.buildActivity(Slide_show.class, show).setup().get().findViewById(R.id.myflipper);
        assertEquals(2, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
    }

    @Test
    public void shareSendsSelectedThroughAppProvider() throws Exception {
        images(3);
        New_Gallery gallery = gallery();
        cell(gallery, 0).performLongClick();
        cell(gallery, 1).performClick();
        // Sharing two images sends ACTION_SEND_MULTIPLE with one content URI per image; with three
        // images, index 1 is "02.png". Sharing also ends the action mode.
        mode(gallery).getMenu().performIdentifierAction(R.id.share1, 0);
        Intent send = chosen(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals(AUTHORITY, uris.get(0).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("/Photo Background Eraser/02.png"));
        assertNull(mode(gallery));
    }

    @Test
    public void viewerSharesSetsWallpaperAndDeletes() throws Exception {
        List<String> paths = images(2);
        // Opens the viewer directly at index 1 of the two images, file "01.png", with isCreation
        // set.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageViewPager.class)
                .putExtra("position", 1).putExtra("isCreation", true);
        ImageViewPager viewer = Robolectric.buildActivity(ImageViewPager.class, open).setup().get();

        viewer.findViewById(R.id.share).performClick();
        Uri shared = chosen(shadowOf(viewer).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, shared.getAuthority());

        // Setting the wallpaper finishes in the background, so the loop polls up to about 2 s for
        // the picker. By then the image path is saved under "wallimage", and the picker names
        // Wallpaper_Service as the live wallpaper.
        viewer.findViewById(R.id.setwall).performClick();
        Intent picker = null;
        for (int i = 0; i < 200 && picker == null; i++) {
            Thread.sleep(10);
            idle();
            picker = shadowOf(viewer).getNextStartedActivity();
        }
        assertEquals(paths.get(1), PreferenceManager.getDefaultSharedPreferences(viewer).getString("wallimage", null));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(viewer, Wallpaper_Service.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // A confirmed delete removes the shown file and returns to the gallery.
        viewer.findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(new File(paths.get(1)).exists());
        assertEquals(New_Gallery.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperFillsSurfaceCentreCroppedAndRedrawsWhenVisible() throws Exception {
        dir.mkdirs();
        // 40 x 20: red quarter, green half, red quarter; a 20 x 20 surface must show only the green half.
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        Canvas half = new Canvas(wide);
        half.clipRect(10, 0, 30, 20);
        half.drawColor(Color.GREEN);
        File file = new File(dir, "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The wallpaper service reads the image path from this preference; commit writes it before
        // the engine starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wallimage", file.getAbsolutePath()).commit();
        final Bitmap surface = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        WallpaperService.Engine engine = Robolectric.setupService(Wallpaper_Service.class).onCreateEngine();
        // The holder lends a canvas over the surface bitmap, so whatever the engine draws can be
        // read back pixel by pixel.
        engine.onSurfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(surface);
            }
        }, 0, 20, 20);
        // Scaled to the 20 px surface height, the 40 x 20 image stays 40 wide. Centred on 20
        // columns it shows source x 10 to 29, which is all green, at both edges.
        assertEquals(Color.GREEN, surface.getPixel(0, 10));
        assertEquals(Color.GREEN, surface.getPixel(19, 10));

        // The surface is painted blue so a redraw can be told apart: hiding draws nothing, and
        // showing again draws the image.
        surface.eraseColor(Color.BLUE);
        engine.onVisibilityChanged(false);
        assertEquals(Color.BLUE, surface.getPixel(10, 10));
        engine.onVisibilityChanged(true);
        assertEquals(Color.GREEN, surface.getPixel(10, 10));
    }
}
