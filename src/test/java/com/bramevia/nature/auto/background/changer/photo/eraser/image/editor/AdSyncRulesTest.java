/*
 * Runs AdSyncThread synchronously against a local HTTP server. The server hands out a catalogue, a
 * numbers document and icon files built by the test. The test then inspects the files that the
 * sync writes under .PromoData on external storage. Each test sets the documents with serve and
 * calls sync, then polls with await, because the sync writes its files on further threads. Lists
 * are read back through AdSyncThread's own parser, and the listener counts how often each list was
 * reported. Before each test, the server URLs are put into static fields of FrontActivity and
 * LaunchPage.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ads.AdSyncThread;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.listener.AdListener;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model.AdItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The promo sync against a loopback promo server serving documents shaped as AdSyncThread reads them. */
@RunWith(RobolectricTestRunner.class)
public class AdSyncRulesTest {

    /**
     * The five files the sync writes, compared whole in the offline test.
     */
    static final String[] FILES = {"exitAds.txt", "mainAds.txt", "shareAds.txt", "appsnumbers.txt", "allapps.txt"};
    HttpServer server;
    /**
     * Volatile, because the server thread reads them while the test thread changes them.
     */
    volatile String all = "", numbers = "";
    /** Icon bytes by the name the sync asks for under the WebP folder; any other name is not found. */
    final Map<String, byte[]> icons = new HashMap<String, byte[]>();
    /**
     * Callback counts by list: 0 exit, 1 main, 2 share.
     */
    final int[] calls = new int[3];
    final AdListener counter = new AdListener() {
        public void onExitAdsUpdated() { calls[0]++; }
        public void onMainAdsUpdated() { calls[1]++; }
        public void onShareAdsUpdated() { calls[2]++; }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange h) throws IOException {
                String path = h.getRequestURI().getPath();
                // "/ads/WebpImages/" is 16 characters, so "/ads/WebpImages/3.webp" looks up
                // "3.webp". Any other path gets the catalogue if it ends in allapps.json, and the
                // numbers document otherwise.
                byte[] body = path.startsWith("/ads/WebpImages/") ? icons.get(path.substring(16))
                        : (path.endsWith("allapps.json") ? all : numbers).getBytes();
                // A missing icon answers 404 with no body.
                if (body == null) {
                    h.sendResponseHeaders(404, -1);
                    h.close();
                    return;
                }
                // An empty document is sent with length -1, meaning no body at all.
                h.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                h.getResponseBody().write(body);
                h.close();
            }
        });
        server.start();
        // All three URLs share this base, so every request reaches the handler above.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads/";
        FrontActivity.allAdsUrl = base + "allapps.json";
        LaunchPage.selectedAppsUrl = base + "selectedapps.json";
        FrontActivity.iconsUrl = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Catalogue of apps 1..5 (icon name = number) and the three lists' numbers. */
    void serve(int version, String prefix, String exit, String main, String share) {
        // Example: serve(1, "App", ...) yields apps named "App 1" to "App 5", icon links "1" to
        // "5" and catalogue version 1.
        StringBuilder sb = new StringBuilder("{\"version\":{\"number\":" + version + "},\"all_ads\":[");
        for (int i = 1; i <= 5; i++) {
            sb.append(i > 1 ? "," : "").append("{\"app_name\":\"").append(prefix).append(' ').append(i)
                    .append("\",\"app_icon_link\":\"").append(i).append("\",\"app_play_store_link\":\"")
                    .append(StartFlowTest.LINK).append(i).append("\",\"version_number\":1}");
        }
        all = sb.append("]}").toString();
        numbers = "{\"exit_ads\":{\"app_numbers\":\"" + exit + "\"},\"main_ads\":{\"app_numbers\":\"" + main
                + "\"},\"share_ads\":{\"app_numbers\":\"" + share + "\"}}";
    }

    void sync() {
        // run() is called on the test thread rather than start(), so the fetching is over when
        // sync returns and only the file writes may still be pending.
        new AdSyncThread(RuntimeEnvironment.getApplication(), counter).run();
    }

    static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".PromoData/" + name);
    }

    static String read(String name) throws IOException {
        // A missing file reads as empty, so await keeps polling.
        return file(name).exists() ? new String(Files.readAllBytes(file(name).toPath())) : "";
    }

    /** Waits for the sync's writer threads until the file does (or no longer does) hold the text. */
    static void await(String name, String text, boolean present) throws Exception {
        // Up to 250 tries 20 ms apart, about five seconds; requiring the closing brace skips a
        // file caught half written.
        for (int i = 0; i < 250; i++) {
            String s = read(name);
            if (s.endsWith("}") && s.contains(text) == present) return;
            Thread.sleep(20);
        }
        fail(name + (present ? " lacks " : " still has ") + text + ": " + read(name));
    }

    /** A stored list read back with the sync's own parser. */
    static List<String> names(int type) {
        // A null listener is enough for reading back.
        AdSyncThread reader = new AdSyncThread(RuntimeEnvironment.getApplication(), null);
        List<String> names = new ArrayList<String>();
        for (AdItem item : reader.parseAdsByType(reader.readAdsFile(type), type)) names.add(item.getAppName());
        return names;
    }

    void fill() throws Exception {
        serve(1, "App", "1,2", "3,4,5", "1");
        sync();
        awaitFirstFill();
        // Each list is reported exactly once; the counts are then zeroed so the rest of the test
        // sees only its own syncs.
        assertArrayEquals(new int[]{1, 1, 1}, calls);
        Arrays.fill(calls, 0);
    }

    void awaitFirstFill() throws Exception {
        await("exitAds.txt", "App 2", true);
        await("mainAds.txt", "App 5", true);
        await("shareAds.txt", "App 1", true);
        await("appsnumbers.txt", "3,4,5", true);
        await("allapps.txt", "\"number\":1", true);
    }

    /**
     * An 8x8 PNG of one colour, so a single pixel proves which icon was shown.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frontScreenFirstSyncStoresAllListsIconsAndRefreshesGrid() throws Exception {
        serve(1, "App", "1,2", "3,4,5", "1");
        icons.put("3.webp", png(Color.RED));
        icons.put("4.webp", png(Color.BLUE));
        // No sync() here: building the activity starts the sync, and the test only waits for its
        // files.
        FrontActivity a = Robolectric.buildActivity(FrontActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.front_grid);
        awaitFirstFill();
        // Runs the main-thread tasks queued by the sync, so the grid updates.
        shadowOf(Looper.getMainLooper()).idle();
        // Three cells, one for each of the main list's apps 3, 4 and 5.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("App 1", "App 2"), names(0));
        assertEquals(Arrays.asList("App 3", "App 4", "App 5"), names(1));
        assertEquals(Arrays.asList("App 1"), names(2));

        // the icons the server has are stored and shown; the one it lacks leaves an empty path
        AdSyncThread reader = new AdSyncThread(RuntimeEnvironment.getApplication(), null);
        List<AdItem> main = reader.parseAdsByType(reader.readAdsFile(1), 1);
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            // Icons 3 and 4 are saved as apps/3.webp and apps/4.webp and drawn in red and blue.
            assertEquals(file("apps/" + (i + 3) + ".webp").getAbsolutePath(), main.get(i).getLocalPath());
            ImageView image = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_image);
            assertEquals(colors[i], ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(4, 4));
        }
        // Icon 5 answers 404, so its path is empty and no file is written.
        assertEquals("", main.get(2).getLocalPath());
        assertFalse(file("apps/5.webp").exists());
    }

    @Test
    public void higherCatalogueVersionRewritesCatalogueAndLists() throws Exception {
        fill();
        // Version 2 is higher than the stored 1, so the catalogue and the lists are rewritten with
        // the new names.
        serve(2, "New", "1,2", "3,4,5", "1");
        sync();
        await("allapps.txt", "\"number\":2", true);
        await("mainAds.txt", "New 3", true);
        assertTrue(read("allapps.txt").contains("New 5"));
        assertEquals(Arrays.asList("New 3", "New 4", "New 5"), names(1));

        // The same version 2 again: the changed catalogue is ignored, and the sleep gives any
        // write time to happen before checking that none did.
        serve(2, "Same", "1,2", "3,4,5", "1");
        sync();
        Thread.sleep(300);
        assertFalse(read("allapps.txt").contains("Same"));
    }

    @Test
    public void changedNumbersGrowShrinkOrUpdateLists() throws Exception {
        fill();
        // the icons are on the phone, as after a first sync that could download them
        for (int i = 1; i <= 5; i++) {
            file("apps/" + i + ".webp").getParentFile().mkdirs();
            Files.write(file("apps/" + i + ".webp").toPath(), new byte[]{1});
        }
        // Exit grows to 1,2,5, main shrinks to 3,4 and share switches from 1 to 2; each list is
        // reported once.
        serve(1, "App", "1,2,5", "3,4", "2");
        sync();
        await("exitAds.txt", "App 5", true);
        await("mainAds.txt", "App 5", false);
        await("shareAds.txt", "App 1", false);
        await("appsnumbers.txt", "1,2,5", true);
        assertEquals(Arrays.asList("App 1", "App 2", "App 5"), names(0));
        assertEquals(Arrays.asList("App 3", "App 4"), names(1));
        assertEquals(Arrays.asList("App 2"), names(2));
        assertArrayEquals(new int[]{1, 1, 1}, calls);
    }

    @Test
    public void numbersMissingFromCatalogueAreSkippedAndLaterSyncsStillApply() throws Exception {
        // App 9 is not in the catalogue, so the main list keeps only App 3 and App 4.
        serve(1, "App", "1,2", "3,9,4", "1");
        sync();
        await("mainAds.txt", "App 4", true);
        await("appsnumbers.txt", "main_ads", true);
        await("allapps.txt", "\"number\":1", true);
        assertEquals(Arrays.asList("App 3", "App 4"), names(1));
        // A later sync that still lists 9 adds App 5 to the exit list.
        serve(1, "App", "1,9,2,5", "3,9,4", "1");
        sync();
        await("exitAds.txt", "App 5", true);
        assertEquals(Arrays.asList("App 1", "App 2", "App 5"), names(0));
        assertEquals(Arrays.asList("App 3", "App 4"), names(1));
    }

    @Test
    public void offlineOrEmptyAnswerLeavesFilesUntouched() throws Exception {
        fill();
        List<String> before = new ArrayList<String>();
        for (String f : FILES) before.add(read(f));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        // With no active network, the sync changes nothing even though the server has new data.
        serve(2, "New", "5", "5", "5");
        shadowOf(cm).setActiveNetworkInfo(null);
        sync();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online but with empty answers, still nothing changes and no list is reported.
        all = "";
        numbers = "";
        sync();
        // A missing write cannot be polled for, so a fixed pause lets any stray write land.
        Thread.sleep(300);
        List<String> after = new ArrayList<String>();
        for (String f : FILES) after.add(read(f));
        assertEquals(before, after);
        assertArrayEquals(new int[3], calls);
    }
}
