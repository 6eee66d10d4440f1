/*
 * Drives the app's opening screens under Robolectric, from the splash through the promo front
 * screen, the home page, the cropper and the exit dialog, and checks which activity each screen
 * starts next. The static helpers are shared across tests. idle advances the main looper's clock
 * so delayed tasks run, and classOf turns a started intent into its target class. writeList plants
 * a stored promo list on external storage before a screen reads it, and crop builds the cropper on
 * a given bitmap. crop is public so the eraser tests can reach the eraser through the real
 * cropper. Static fields such as LaunchPage.sourceBitmap carry images between screens, so each
 * test sets them before building an activity.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper.ImageActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations.New_Gallery;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing.EraserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The screens from the launcher to the eraser, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Prefix of every planted promo's store link; item i links to this prefix followed by i, so a
     * test can check the exact link that was opened.
     */
    static final String LINK = "https://play.google.com/store/apps/details?id=app.";

    /**
     * Moves the main looper's clock forward by ms and runs every task posted or delayed up to
     * then; idle(0) runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Works only for explicit intents: an intent without a component gives a null from
     * getComponent and the call fails. A class that cannot be loaded fails the test.
     */
    static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A stored promo list as AdSyncThread writes it, items without a saved icon. */
    static void writeList(String file, String key, int n) throws Exception {
        // For key "main_ads" and n = 2 this builds {"main_ads":[{...App 1...},{...App 2...}]},
        // each item with icon name i.webp, link LINK + i and version 1.
        StringBuilder sb = new StringBuilder("{\"" + key + "\":[");
        for (int i = 1; i <= n; i++) {
            // The comma goes before every item except the first, which keeps the array valid JSON.
            sb.append(i > 1 ? "," : "").append("{\"app_name\":\"App ").append(i).append("\",\"app_icon_link\":\"")
                    .append(i).append(".webp\",\"app_play_store_link\":\"").append(LINK).append(i)
                    .append("\",\"version_number\":1}");
        }
        // The file goes in a hidden folder under external storage, where the screens look for
        // stored lists; mkdirs creates that folder in the fresh test storage.
        File f = new File(Environment.getExternalStorageDirectory(), ".PromoData/" + file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sb.append("]}").toString().getBytes());
    }

    /**
     * When started with datafrom "startgallery", the cropper reads its image from
     * LaunchPage.sourceBitmap, so the field must be set before setup runs; null gives a cropper
     * with no image.
     */
    public static ImageActivity crop(Bitmap source) {
        LaunchPage.sourceBitmap = source;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("datafrom", "startgallery");
        return Robolectric.buildActivity(ImageActivity.class, i).setup().get();
    }

    /**
     * The 1.5 s idle lets delayed work posted by the click run before the test looks, such as
     * closing a progress dialog or starting the next screen.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(1500);
    }

    /**
     * Native graphics make text measuring and shaders behave as they do on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashFitsTitlesTurnsFlipperCountsTo100ThenOpensFront() throws Exception {
        SplashScreenActivity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(0);
        // Each title must carry a shader, and its measured text must fit its content width with
        // one pixel of rounding slack.
        for (int id : new int[]{R.id.tv1, R.id.tv2}) {
            TextView t = a.findViewById(id);
            assertNotNull(t.getPaint().getShader());
            assertTrue(t.getPaint().measureText(t.getText().toString())
                    <= t.getWidth() - t.getPaddingLeft() - t.getPaddingRight() + 1);
        }
        ViewFlipper flipper = a.findViewById(R.id.view_flipper);
        int first = flipper.getDisplayedChild();
        boolean turned = false;
        // Back is ignored during the splash, so the activity keeps running.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // The splash finishes by itself. The loop allows at most 20 s of real time, stepping the
        // looper 100 ms at a time and sleeping so background threads can progress, and records
        // whether the flipper ever left its first child.
        long end = System.currentTimeMillis() + 20000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            idle(100);
            turned |= flipper.getDisplayedChild() != first;
            Thread.sleep(10);
        }
        assertTrue(turned);
        // Once the splash finishes, the flipper has stopped, the counter reads 100 %, and the next
        // screen is FrontActivity.
        assertFalse(flipper.isFlipping());
        assertEquals("100 %", ((TextView) a.findViewById(R.id.progress_status)).getText().toString());
        assertEquals(FrontActivity.class, classOf(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void frontShowsStoredPromosOpensStoreLinkAndStart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the front screen has to show the list already stored on disk.
        shadowOf(cm).setActiveNetworkInfo(null);
        writeList("mainAds.txt", "main_ads", 2);
        final FrontActivity a = Robolectric.buildActivity(FrontActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.front_grid);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        // The planted items have no saved icon, so cell 1 falls back to the bundled drawable e2.
        assertEquals(R.drawable.e2,
                shadowOf(((ImageView) cell.findViewById(R.id.grid_image)).getDrawable()).getCreatedFromResId());

        // Grid positions count from zero while planted items count from 1, so position 1 opens the
        // link ending in 2.
        grid.performItemClick(cell, 1, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(LINK + 2, store.getDataString());

        writeList("mainAds.txt", "main_ads", 3);
        // onMainAdsUpdated is called from a separate thread, as a sync would call it. After join,
        // idle(0) runs the UI update it posted, and the grid then shows the new three-item list.
        Thread sync = new Thread(new Runnable() {
            @Override
            public void run() {
                a.onMainAdsUpdated();
            }
        });
        sync.start();
        sync.join();
        idle(0);
        assertEquals(3, grid.getAdapter().getCount());

        a.findViewById(R.id.btn_start).performClick();
        assertEquals(LaunchPage.class, classOf(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePicksPhotoDownsampledIntoCropperAndOpensCreations() throws Exception {
        // The static field outlives earlier tests, so it is cleared first to prove that a
        // cancelled pick leaves it unset.
        LaunchPage.sourceBitmap = null;
        LaunchPage a = Robolectric.buildActivity(LaunchPage.class).setup().get();
        a.findViewById(R.id.btn_start).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick starts nothing and stores no bitmap.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(LaunchPage.sourceBitmap);

        File photo = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 2400 x 1200 photo arrives as 600 x 300, a quarter of each side, and the cropper
            // then opens with datafrom "startgallery".
            Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(600, LaunchPage.sourceBitmap.getWidth());
        assertEquals(300, LaunchPage.sourceBitmap.getHeight());
        Intent cropper = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageActivity.class, classOf(cropper));
        assertEquals("startgallery", cropper.getStringExtra("datafrom"));

        // The creations button opens New_Gallery.
        a.findViewById(R.id.btn_creations).performClick();
        assertEquals(New_Gallery.class, classOf(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropRotatesCancelsAndDonePadsIntoEraser() {
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ImageActivity cancelled = crop(source);
        // Cancel finishes the cropper without opening the eraser.
        click(cancelled, R.id.buttonCancle);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // with no image to crop, Done closes its progress dialog and stays, opening nothing
        ImageActivity empty = crop(null);
        click(empty, R.id.buttonDone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Rotating the 400 x 300 image right makes it 300 x 400. Done returns 450 x 600,
        // transparent at the corner (10, 10) and red at the centre (225, 300), so the image sits
        // inside a transparent border. The result leaves through the static
        // ImageActivity.resultBitmap, and the eraser starts with imagefrom "startgallery".
        ImageActivity c = crop(source);
        click(c, R.id.buttonRotateRight);
        click(c, R.id.buttonDone);
        Bitmap result = ImageActivity.resultBitmap;
        assertEquals(450, result.getWidth());
        assertEquals(600, result.getHeight());
        assertEquals(Color.TRANSPARENT, result.getPixel(10, 10));
        assertEquals(Color.RED, result.getPixel(225, 300));
        Intent eraser = shadowOf(c).getNextStartedActivity();
        assertEquals(EraserActivity.class, classOf(eraser));
        assertEquals("startgallery", eraser.getStringExtra("imagefrom"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void backOnHomeShowsExitPromosNoStaysYesCloses() throws Exception {
        // Back on the home page shows the exit dialog with the stored exit list. No closes the
        // dialog and keeps the page; Yes finishes the page.
        writeList("exitAds.txt", "exit_ads", 2);
        LaunchPage a = Robolectric.buildActivity(LaunchPage.class).setup().get();
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, ((GridView) dialog.findViewById(R.id.exit_grid)).getAdapter().getCount());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cropPermissionResultsPickOrSaveOnlyWhenGranted() throws Exception {
        // Request code 0 carries the read permission, which leads to a pick; code 1 carries the
        // write permission, which leads to a save into the cache file "cropped".
        ImageActivity c = crop(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        File saved = new File(c.getCacheDir(), "cropped");
        int[] refused = {PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        c.onRequestPermissionsResult(0, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, refused);
        c.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, refused);
        // The sleep and idle give any background save time to appear, so the asserts show that a
        // refusal produces neither a pick nor a file.
        Thread.sleep(200);
        idle(0);
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(saved.exists());

        c.onRequestPermissionsResult(0, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, granted);
        Intent pick = shadowOf(c).getNextStartedActivity();
        // A granted read opens the system document picker for images.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        c.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, granted);
        // The save runs in the background, so this polls up to 100 times at 20 ms for the file to
        // gain content.
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(saved.length() > 0);
    }
}
