/*
 * Shows the images saved in the "Photo Background Eraser" folder on external storage as a
 * two-column grid, newest first, with native ad slots placed among them when a network is
 * available. onCreate fills the static imagePaths through loadImages, mirrors it into three
 * parallel lists (items, itemTypes, itemIndexes) that the adapter reads, then inserts ad slots and
 * starts loading ads slot by slot. A tap opens the image viewer, possibly after an interstitial. A
 * long press starts a selection mode whose menu deletes, shares or plays a slideshow of the chosen
 * images. Back and the toolbar's home arrow both return to the launch page.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.LaunchPage;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.SplashScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the adapter's click listener, so the adapter reports taps and long presses here by
 * grid position, and those positions count ad slots as well as images.
 */
public class New_Gallery extends AppCompatActivity implements GalleryAdapter.ClickListeners.ItemClickListener {
    private GalleryAdapter adapter;
    /**
     * Listing from the latest loadImages call that found the folder; being static, it outlives any
     * one instance of this activity.
     */
    static File[] galleryFiles;
    TextView emptyView;
    Point thumbSize;
    public final String prefsName = "rate_dailog_";
    // Static ArrayList of type string is called imagePaths
    public static ArrayList<String> imagePaths = new ArrayList<>();
    GridView gridView;
    /**
     * One callback instance reused for every selection mode that a long press starts.
     */
    private ActionModeCallback actionCallback = new New_Gallery.ActionModeCallback();
    /**
     * Non-null only while a selection mode is showing; onDestroyActionMode resets it, and
     * onItemClick checks it to choose between selecting and opening.
     */
    private ActionMode actionMode;
    /**
     * Number of paths gathered on the latest action-menu click; it sets the delete message wording
     * and the slideshow minimum.
     */
    private int selectedCount;
    private Uri shareUri;
    private RecyclerView recyclerView;
    /**
     * Reused across shares and emptied before each one.
     */
    ArrayList<Uri> shareUris = new ArrayList<>();
    /**
     * Grid content by position: an image path, null for an ad slot not yet filled, or a loaded
     * native ad. items, itemTypes and itemIndexes always grow together, so one position means the
     * same entry in all three.
     */
    private List<Object> items;
    /**
     * null for images, 200 for an empty ad slot, then 0 or 1 once an install ad or a content ad
     * fills that slot.
     */
    private List<Object> itemTypes;
    /**
     * For image positions this holds the image's index in imagePaths; every ad slot holds 1000,
     * filled or not, and loadAd uses that marker to find slots.
     */
    private List<Object> itemIndexes;
    SharedPreferences prefs;

    /**
     * The three lists start empty and are only filled in onCreate, never cleared, so the delete
     * action rebuilds them by restarting the activity.
     */
    public New_Gallery() {
        items = new ArrayList<>();
        itemTypes = new ArrayList<>();
        itemIndexes = new ArrayList<>();
    }

    /**
     * Sets the layout again and installs the toolbar as the action bar with home, up and title
     * shown. The back arrow is tinted white with SRC_ATOP, so it keeps its shape but takes the
     * colour.
     */
    private void setupToolbar() {
        setContentView(R.layout.activity_camera_capture2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }


    /**
     * Inserts an empty ad slot after every twelve images, so slots sit at positions 12, 25, 38 and
     * so on; the bound is re-read as items grows. With 30 images there is a slot at 12 (size 31),
     * then one at 25 (size 32), and 38 exceeds 32, so the loop ends. It runs after buildItemList,
     * since it inserts into the lists that method fills.
     */
    private void insertAds() {

        for (int i = 12; i <= items.size(); i += 13) {
            // With exactly 12 images this check skips the slot that would otherwise be appended
            // after the last image.
            if (i <= this.imagePaths.size() && this.imagePaths.size() != 12) {
                itemIndexes.add(i, 1000);
                this.items.add(i, null);
                this.itemTypes.add(i, 200);
            }
        }

    }


    /**
     * Fills ad slots one at a time. Each success or failure requests the slot 13 positions on,
     * matching the spacing used by insertAds. The chain ends once the position reaches the end of
     * items or holds an image rather than a slot.
     */
    private void loadAd(final int position) {
        // A filled slot keeps its 1000 marker, since the callbacks replace only items and
        // itemTypes.
        if (position >= this.items.size() || (Integer) this.itemIndexes.get(position) != 1000) {
            return;
        }
        // One loader per slot, built for the content ad unit named in resources; whichever of the
        // two native formats arrives fills the slot.
        AdLoader.Builder builder = new AdLoader.Builder(
                this, getString(R.string.admob_content_unit_id));

        AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd installAd) {
                // Setting in place keeps every list the same length, so only this position needs a
                // change notification.
                items.set(position, installAd);
                itemTypes.set(position, 0);
                adapter.notifyItemChanged(position);
                loadAd(position + 13);
                Log.e("llllllll success insta", "13");
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                items.set(position, contentAd);
                itemTypes.set(position, 1);
                adapter.notifyItemChanged(position);
                Log.e("llllllllsuccess content", "13");
                loadAd(position + 13);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                Log.e("llllllll fail", "" + position);
                // A failure still moves on, so one empty slot does not stop later slots from
                // loading; the failed slot keeps a null item and type 200.
                loadAd(position + 13);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Defers the first request to the recycler's message queue, so it runs after onCreate has
     * assigned adapter, which the load callbacks notify. The chain starts at 12, the first
     * position insertAds can use.
     */
    private void scheduleAds() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadAd(12);
            }
        });
    }

    /**
     * Toggles the cell through the adapter and keeps the mode's subtitle in step with the count,
     * so 1 gives "1 item selected" and 3 gives "3 items selected". Dropping to zero finishes the
     * mode, and onDestroyActionMode then clears the selections and nulls actionMode.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setSubtitle(String.valueOf(count) + (count == 1 ? " item selected" : " items selected"));
            actionMode.invalidate();
        }
    }

    /**
     * Copies imagePaths into the parallel lists one to one, so before ads are inserted, position i
     * is image i, itemIndexes holds i and the type is null.
     */
    private void buildItemList() {
        for (int i = 0; i < imagePaths.size(); i++) {
            this.itemIndexes.add(i, i);
            this.items.add(this.imagePaths.get(i));
            this.itemTypes.add(null);
        }
    }

    //	Sort all the files in the directory using inner function
    //	And add their absolute paths to our imagePaths ArrayList
    public void loadImages() {
        // Cleared first so repeated calls do not duplicate paths; if the folder is missing, the
        // list stays empty and onCreate shows the empty view.
        imagePaths.removeAll(imagePaths);
        final File parentDir = new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser");
        if (parentDir.isDirectory()) {
            galleryFiles = parentDir.listFiles();
            // Orders by last-modified time, descending, so the newest file comes first; equal
            // times compare as 0.
            Arrays.sort(galleryFiles, new Comparator() {
                public int compare(Object o1, Object o2) {
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Every entry of the folder is added, with no filter on file type.
            for (File galleryFile : galleryFiles) {
                String path = galleryFile.getAbsolutePath();
                this.imagePaths.add(path);

            }
        }
    }

    @Override
    public void onItemClick(final int position) {
        if (actionMode != null) {
            if (adapter.getItemViewType(position) == 0) {
                toggleSelection(position);
            }
        } else {
            if (adapter.getItemViewType(position) != 1) {
                if (adapter.getItemViewType(position) == 0) {


                    // Open the image once the interstitial is closed
                    if (SplashScreenActivity.interstitialAd != null) {
                        // The close listener is set before deciding whether to show the
                        // interstitial. If it is shown below, closing it opens the viewer, counts
                        // the showing, restarts the shared countdown and requests the next
                        // interstitial.
                        SplashScreenActivity.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();

                                Intent image = new Intent(getApplicationContext(), ImageViewPager.class);
                                image.putExtra("position", ((Integer) itemIndexes.get(position)).intValue());
                                image.putExtra("isCreation", true);
                                startActivity(image);
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                SplashScreenActivity.adShowCount++;
                                SplashScreenActivity.countdownTimer.start();
                                AdRequest adRequest = new AdRequest.Builder()

                                        .addTestDevice("25D5DE4B486D900555B8A25F54FFCE38")
                                        .build();
                                SplashScreenActivity.interstitialAd.loadAd(adRequest);
                            }
                        });

                    }
                    else {
                        // With no interstitial the viewer opens at once, and the return skips the
                        // show logic.
                        Intent image = new Intent(getApplicationContext(), ImageViewPager.class);
                        image.putExtra("position", ((Integer) itemIndexes.get(position)).intValue());
                        image.putExtra("isCreation", true);
                        startActivity(image);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        return;
                    }


                    // The ad may be shown while the countdown runs if none has been shown yet, or
                    // after the countdown finishes once at least one has been; in every other case
                    // the viewer opens without an ad.
                    if ((!SplashScreenActivity.countdownFinished && SplashScreenActivity.adShowCount == 0) || (SplashScreenActivity.countdownFinished && SplashScreenActivity.adShowCount > 0)) {

                        if (SplashScreenActivity.interstitialAd == null) {
                            return;
                        }

                        // Returns after show(); the close listener set above opens the viewer
                        // later.
                        if (SplashScreenActivity.interstitialAd.isLoaded()) {
                            SplashScreenActivity.interstitialAd.show();
                            return;
                        }

                        // Not loaded yet, so the viewer opens directly instead of waiting.
                        Intent image = new Intent(getApplicationContext(), ImageViewPager.class);
                        image.putExtra("position", ((Integer) itemIndexes.get(position)).intValue());
                        image.putExtra("isCreation", true);

                        startActivity(image);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        Intent image = new Intent(getApplicationContext(), ImageViewPager.class);
                        image.putExtra("position", ((Integer) itemIndexes.get(position)).intValue());
                        image.putExtra("isCreation", true);
                        startActivity(image);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        if (adapter.getItemViewType(position) == 0) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionCallback);
            }
            toggleSelection(position);
        }

        return true;
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * @return The {@link ActionBar} for this activity.
     */
    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Jump back to the launch page
        Intent intent = new Intent(getApplicationContext(), LaunchPage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


        finish();
    }

    /**
     * Drives the selection mode: it hides the toolbar while active, runs the delete, slideshow and
     * share actions on the selected images, and restores the toolbar and selection state when the
     * mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        private final String TAG = ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            // Starts at one because the mode is only begun from a long press that then selects
            // that cell.
            mode.setSubtitle("1 item selected");
            // Hidden so the mode bar takes the toolbar's place; onDestroyActionMode shows it
            // again.
            getSupportActionBar().hide();
            mode.getMenuInflater().inflate(R.menu.multi, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false reports the menu as unchanged; toggleSelection's invalidate leads back here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // In this class selections are only toggled for type-0 cells, so each selected item is
            // cast to a String path. The paths are gathered before the switch so every action sees
            // the same list.
            final ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                selectedPaths.add((String) adapter.getItem(adapter.getSelectedItems().get(i)));
            }
            selectedCount = selectedPaths.size();

            switch (item.getItemId()) {

                case R.id.delete1:


                    // The dialog cannot be cancelled by back, so only its two buttons close it.
                    final Dialog dialog = new Dialog(New_Gallery.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.custom_dialog);

                    dialog.setCancelable(false);


                    TextView message = (TextView) dialog.findViewById(R.id.message);


                    // The wording follows the count: one image gets the singular sentence, more
                    // get the number inserted.
                    if (selectedCount == 1) {
                        message.setText(Html.fromHtml("<font color='#000000'>Are you sure you want to delete this image?</font>"));

                    } else {
                        message.setText(Html.fromHtml("<font color='#000000'> Are you sure you want to delete this </font></font><font color='#000000'>" + selectedCount + "<font color='#000000'> images? </font>"));

                    }

                    // A transparent window background lets the custom layout's own shape show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


                    View positiveBtn = dialog.findViewById(R.id.positive_button);

                    View negativeBtn = dialog.findViewById(R.id.negative_button);


                    negativeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                            dialog.dismiss();

                        }

                    });


                    positiveBtn.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {
                            // Deletes each selected file and asks the media scanner to rescan its
                            // path; the scan path is read from the adapter at the same index,
                            // which gives the same path. It then reloads and restarts this
                            // activity, because the parallel lists are only built in onCreate.
                            dialog.cancel();

                            for (int i = 0; i < selectedPaths.size(); i++) {
                                (new File(selectedPaths.get(i))).delete();
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File((String) adapter.getItem(adapter.getSelectedItems().get(i))))));
                            }
                            loadImages();
                            Intent intent = new Intent(getApplicationContext(), New_Gallery.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();

                        }

                    });


                    dialog.show();


                    break;

                case R.id.slideshow:


                    // A slideshow needs at least two images; fewer shows a padded custom toast
                    // instead.
                    if (selectedCount >= 2) {
                        Intent intent = new Intent(getApplicationContext(), Slide_show.class);
                        intent.putStringArrayListExtra("stock_list", selectedPaths);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Minimum two images to show", Toast.LENGTH_SHORT);
                        View toastView = toast.getView();

                        toastView.setPadding(30, 30, 30, 30);
                        toastView.setBackgroundResource(R.drawable.custom_toast);

                        toast.show();
                    }


                    break;

                case R.id.share1:


                    // Emptied so URIs from an earlier share do not carry over.
                    shareUris.removeAll(shareUris);

                    for (int i = 0; i < selectedPaths.size(); i++) {
                        // Above API 22 a content URI from the FileProvider with this authority is
                        // shared; on API 22 and below a plain file URI is used.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.provider", new File(selectedPaths.get(i)));


                        } else {
                            shareUri = Uri.fromFile(new File(selectedPaths.get(i)));
                        }

                        shareUris.add(shareUri);
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.bramevia.nature.auto.background.changer.photo.eraser.image.editor");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                    shareIntent.setType("image/*");
                    // One chooser covers all the images; the mode ends afterwards, which clears
                    // the selection.
                    startActivity(Intent.createChooser(shareIntent, "Share images to.."));
                    mode.finish();

                default:
                    break;

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every exit from the mode: toggleSelection reaching zero, a share, or the
            // user closing the bar. Nulling actionMode makes taps open images again.
            adapter.clearSelections();
            getSupportActionBar().show();
            actionMode = null;
        }
    }

    /**
     * Builds the screen once: it loads paths, then, when any exist, the item lists, the ad slots
     * when online, and the adapter. With no images only the empty text is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture2);
        setTitle("My Creations");
        loadImages();
        setupToolbar();


        gridView = (GridView) findViewById(R.id.sdcard);
        emptyView = (TextView) findViewById(R.id.textempty);

        gridView.invalidateViews();

        thumbSize = new Point();
        thumbSize.set(200, 200);
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (imagePaths.size() != 0) {

            emptyView.setVisibility(View.INVISIBLE);

            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            buildItemList();
            // Ad slots are inserted and loaded only if a network is connected or connecting at
            // creation, and the adapter gets the same flag.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                insertAds();
                scheduleAds();
            }
            recyclerView.setHasFixedSize(true);
            // The RecyclerView is shown in place of the GridView, which is hidden.
            gridView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            adapter = new GalleryAdapter(this, this, itemIndexes, items, itemTypes, screenWidth, networkInfo != null && networkInfo.isConnectedOrConnecting());

            // Type-0 cells take one of the two columns and type-1 cells the whole row; any other
            // type returns -1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            this.onBackPressed();
        }



        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
