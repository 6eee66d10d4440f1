/*
 * Front screen that keeps a grid of main promos in step with the background sync. onCreate first
 * reads the stored main list into mainAds, then binds the grid adapter to that same list, and only
 * then starts AdSyncThread. When the thread reports new main promos through AdListener, the list
 * is reread in place on the UI thread and the adapter is notified. A tap on a promo opens its
 * store link, and the start button moves on to LaunchPage.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter.FrontGridAdapter;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ads.AdSyncThread;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.listener.AdListener;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model.AdItem;

import java.util.ArrayList;

/**
 * Front screen after the splash. It starts the promo sync, shows the stored main promos in a grid
 * (a tap opens the promo's store page) and leads on to LaunchPage with the start button.
 */
public class FrontActivity extends AppCompatActivity implements AdListener {

    /**
     * Where AdSyncThread reads the promo catalogue (the "all_ads" document).
     */
    public static String allAdsUrl = "https://assets.example/ads/allapps.json";

    /**
     * Where AdSyncThread fetches the promo icons, from its PngImages/ or WebpImages/ folder by API level.
     */
    public static String iconsUrl = "https://assets.example/ads/";

    GridView gridView;
    FrontGridAdapter adapter;
    /**
     * The adapter holds this same instance. loadMainAds clears and refills it rather than
     * replacing it, so the adapter sees the new items once notifyDataSetChanged runs.
     */
    ArrayList<AdItem> mainAds = new ArrayList<AdItem>();
    AdSyncThread adSyncThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front);

        // This activity is both the context and the listener, so the sync's callbacks arrive here.
        adSyncThread = new AdSyncThread(this, this);
        // The stored list is read before the thread is started at the end of onCreate.
        loadMainAds();
        gridView = (GridView) findViewById(R.id.front_grid);
        adapter = new FrontGridAdapter(this, mainAds, 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A promo link that no app can open is logged and ignored, and the screen stays
                // up.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mainAds.get(position).getPlayStoreLink())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FrontActivity.this, LaunchPage.class));
            }
        });

        // Started last, once adapter is assigned, because onMainAdsUpdated uses adapter as soon as
        // the thread reports.
        adSyncThread.start();
    }

    /**
     * Reads the stored main list (type 1) with the sync's own parser.
     */
    private void loadMainAds() {
        mainAds.clear();
        String data = adSyncThread.readAdsFile(1);
        // An empty stored file leaves mainAds empty and the grid blank.
        if (data.length() > 0) {
            mainAds.addAll(adSyncThread.parseAdsByType(data, 1));
        }
    }

    @Override
    public void onMainAdsUpdated() {
        // runOnUiThread moves the reread and the notify onto the UI thread, which is where the
        // adapter's backing list may be changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMainAds();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Exit and share promos are not shown on this screen, so their updates are ignored.
     */
    @Override
    public void onExitAdsUpdated() {
    }

    @Override
    public void onShareAdsUpdated() {
    }
}
