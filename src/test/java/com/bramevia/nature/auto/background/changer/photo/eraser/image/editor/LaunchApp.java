/*
 * Drives the app from its launcher intent to the home screen and saves a picture of each screen on
 * the way. A loopback HttpServer serves two JSON documents and one icon, and the static URL fields
 * of FrontActivity and LaunchPage are pointed at it before any activity is built. Each next
 * activity is built from the intent its predecessor started: the splash is pumped until it
 * finishes, the front screen until its promo grid fills, and a click on btn_start yields home. The
 * server is stopped in finally, so its port is released even when a step throws.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from its launcher activity, follows it to the home
 * screen and saves a screenshot of each screen under target/screens/. Run with
 * `mvn -q test -Dtest=LaunchApp`. The promo documents come from a loopback server of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start; a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The promo's app_icon_link value "1" matches the file name of the icon served below.
        serve(server, "/all", ("{\"version\":{\"number\":1},\"all_ads\":[{\"app_name\":\"Promo\","
                + "\"app_icon_link\":\"1\",\"app_play_store_link\":\"market://details?id=promo\",\"version_number\":1}]}").getBytes("UTF-8"));
        serve(server, "/numbers", ("{\"exit_ads\":{\"app_numbers\":\"1\"},\"main_ads\":{\"app_numbers\":\"1\"},"
                + "\"share_ads\":{\"app_numbers\":\"1\"}}").getBytes("UTF-8"));
        // the promo's icon, under the name the sync asks for on this API level
        serve(server, "/icons/WebpImages/1.webp", AdSyncRulesTest.png(Color.rgb(46, 125, 50)));
        // The server starts only after every context is registered.
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // These static URLs must be set before the splash is built, so that its first fetch goes
        // to the loopback server.
        FrontActivity.allAdsUrl = base + "/all";
        LaunchPage.selectedAppsUrl = base + "/numbers";
        FrontActivity.iconsUrl = base + "/icons/";
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // The launch intent resolves the launcher activity from the manifest, so the test
            // follows whichever activity the app declares.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity splash = start(intent);
            // Runs the delayed work posted within the first 800 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            // Polls at most 300 times, 50 ms apart (about 15 seconds), for the splash to finish.
            // The real sleeps give background fetch threads time to progress, while idle runs what
            // they post back. The screenshot at i == 40 is taken about 2 seconds into this loop.
            for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                if (i == 40) {
                    save(splash, "1-splash");
                }
            }
            // The front screen is whatever activity the splash started.
            Activity front = start(shadowOf(splash).getNextStartedActivity());
            GridView promos = (GridView) front.findViewById(R.id.front_grid);
            // Waits at most 5 seconds for the served documents to fill the grid; the screenshot is
            // taken whether or not it fills.
            for (int i = 0; i < 100 && promos.getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            save(front, "2-front");
            // The click starts the home activity, which is then built from that intent and saved.
            front.findViewById(R.id.btn_start).performClick();
            save(start(shadowOf(front).getNextStartedActivity()), "3-home");
        } finally {
            server.stop(0);
        }
    }

    /**
     * HttpServer matches contexts by path prefix, so each handler answers its path with status 200
     * and the fixed bytes. The content length is declared before the body is written.
     */
    private static void serve(HttpServer server, String path, final byte[] bytes) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Robolectric needs the activity class, so it is loaded from the intent's component name;
        // the intent must therefore carry an explicit component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and posted work reach the screen before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out with a non-zero size, since createBitmap rejects
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screens/" + name + ".png");
    }
}
