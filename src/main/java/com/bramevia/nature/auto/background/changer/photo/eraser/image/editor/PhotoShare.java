/*
 * Shows the last saved image and offers ways to share or view it. onCreate reads the image path
 * from default SharedPreferences and turns it into shareUri: a FileProvider content URI on API 23
 * and above, a plain file URI below. It then loads a thumbnail with Glide and wires every button.
 * The Facebook, WhatsApp, mail and "more" actions all send shareUri through ACTION_SEND intents,
 * and the Facebook and WhatsApp paths must first pass isPackageInstalled, which also needs a live
 * network. Both view buttons open ImageViewPager with the same URI and the home button returns to
 * LaunchPage, and each of these three finishes this activity.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations.ImageViewPager;
import com.bumptech.glide.Glide;

import java.io.File;

public class PhotoShare extends Activity {

    ImageView facebookButton, whatsappButton, mailButton, homeButton;
    LinearLayout backButton;
    DisplayMetrics displayMetrics;
    int screenWidth;
    CardView viewButtonCard;
    LinearLayout viewLayout;
    RelativeLayout moreLayout;
    String shareAdsFilePath = Environment.getExternalStorageDirectory() + "/.BrameVia/shareAds.txt";
    /**
     * Built once in onCreate and read by every share and view action; nothing else in the class
     * assigns it.
     */
    private Uri shareUri;
    private Uri pendingUri;
    private SharedPreferences preferences;
    private CardView imageCard;
    private ImageView savedImageView;

    // Also requires a network connection; shows a toast and returns false when offline
    private boolean isPackageInstalled(String packageName) {
        // Connectivity is checked before the package lookup, and a null active network counts as
        // offline.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo active = conn.getActiveNetworkInfo();
        if (active != null && active.isConnectedOrConnecting()) {
            PackageManager pack = getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when no package has that name, so
                // reaching the return means it is installed; the GET_ACTIVITIES flag only limits
                // what is fetched.
                pack.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        Toast.makeText(getApplicationContext(), "Internet Connection is Required", Toast.LENGTH_SHORT).show();
        return false;

    }

    public void shareContent(String type, String subject) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.bramevia.nature.auto.background.changer.photo.eraser.image.editor");
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The image path is read only once here, so shareUri reflects the value stored under "gtgt"
     * when the activity is created and is not refreshed afterwards.
     */
    @TargetApi(14)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_share);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Only the width is used, to size the thumbnail card further down.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;


        facebookButton = (ImageView) findViewById(R.id.facebook);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        mailButton = (ImageView) findViewById(R.id.mail);
        moreLayout = (RelativeLayout) findViewById(R.id.more);
        homeButton = (ImageView) findViewById(R.id.home);
        backButton = (LinearLayout) findViewById(R.id.back);
        imageCard = (CardView) findViewById(R.id.image_card);
        savedImageView = (ImageView) findViewById(R.id.saved_image);
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The string comes from the default SharedPreferences and is treated as a file system
        // path, both for the File here and for Glide below.
        String imagePath = preferences.getString("gtgt", null);
        File photoFile = null;
        if (imagePath != null) {
            photoFile = new File(imagePath);
        }
        // SDK_INT above LOLLIPOP_MR1 (22) means API 23 or later, where a content URI from
        // FileProvider is used, and the authority string must match the provider declared for the
        // app. Older versions share a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.provider", photoFile);
        } else {
            shareUri = Uri.fromFile(photoFile);
        }
        // Glide loads the path string itself, not shareUri, and decodes it into the thumbnail
        // view.
        Glide.with(getApplicationContext()).load(imagePath).into(savedImageView);
        viewLayout = (LinearLayout) findViewById(R.id.view_layout);
        viewLayout.setVisibility(View.VISIBLE);

        viewButtonCard = (CardView) findViewById(R.id.view_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer receives the URI as a Parcelable extra under "filepath" with
                // isCreation set to false. finish() removes this screen, so pressing back in the
                // viewer does not return here.
                Intent intent = new Intent(PhotoShare.this, ImageViewPager.class);
                intent.putExtra("filepath", shareUri);
                intent.putExtra("isCreation", false);
                startActivity(intent);
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), LaunchPage.class);
                // With CLEAR_TOP, an existing LaunchPage in the task comes to the front and the
                // activities above it are closed; the extra fromshare=yes is passed along to it.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("fromshare", "yes");
                startActivity(it);
                finish();
            }
        });

        // Makes the thumbnail square at 20% of the screen width; for example, a screen 1080 px
        // wide gives 216 x 216 px. Changing the params in onCreate takes effect because the first
        // layout pass has not run yet.
        imageCard.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.2);
        imageCard.getLayoutParams().height = (int) (displayMetrics.widthPixels * 0.2);

        imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the thumbnail does exactly what the view button does.
                Intent intent = new Intent(PhotoShare.this, ImageViewPager.class);
                intent.putExtra("filepath", shareUri);
                intent.putExtra("isCreation", false);
                startActivity(intent);
                finish();
            }
        });
        // Returning true consumes the whole gesture, which is what lets this listener receive
        // ACTION_UP after ACTION_DOWN, and it also means no click listener fires. DOWN darkens the
        // icon with a semi-transparent black overlay (alpha 0x77) drawn over its own pixels, and
        // both UP and CANCEL clear it.
        facebookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        facebookButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // When the check passes, the code launches the Facebook app and then opens
                        // a chooser limited to that package, carrying the image and the promo
                        // text.
                        if (isPackageInstalled("com.facebook.katana")) {

                            Intent intent = getPackageManager().getLaunchIntentForPackage
                                    ("com.facebook.katana");
                            startActivity(intent);

                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_STREAM, shareUri);
                            i.setType("image/jpeg");
                            i.setPackage("com.facebook.katana");
                            i.putExtra(Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.bramevia.nature.auto.background.changer.photo.eraser.image.editor");
                            startActivity(Intent.createChooser(i, "Share Image"));
                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();

                        }
                        facebookButton.getDrawable().clearColorFilter();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        facebookButton.getDrawable().clearColorFilter();
                        break;
                }
                return true;
            }
        });

        whatsappButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        whatsappButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isPackageInstalled("com.whatsapp")) {

                            // Sends straight to WhatsApp by package with no chooser, attaching the
                            // promo text, a subject and the image.
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setPackage("com.whatsapp");
                            share.putExtra(Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.bramevia.nature.auto.background.changer.photo.eraser.image.editor");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Your Art");
                            share.putExtra(Intent.EXTRA_STREAM, shareUri);
                            share.setType("image/jpeg");
                            // Grants the receiving app read access to shareUri, which on API 23
                            // and later is a content URI.
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(share);
                        } else {
                            Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        whatsappButton.getDrawable().clearColorFilter();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        whatsappButton.getDrawable().clearColorFilter();
                        break;

                }
                return true;
            }

        });
        // Acts only on ACTION_UP and gives no pressed feedback. Returning true is still needed so
        // the UP event arrives after DOWN.
        moreLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {


                    case MotionEvent.ACTION_UP:

                        shareContent("image/*", "Your Art");
                        break;
                }
                return true;
            }

        });
        // Uses a click listener rather than the touch pattern above. Any Throwable thrown while
        // building or starting the chooser is caught and shown in a toast with its text.
        mailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    // The "plain/text" type is passed as written, and the stream is attached only
                    // when shareUri is non-null.
                    emailIntent.setType("plain/text");

                    if (shareUri != null)
                        emailIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                    emailIntent.putExtra(Intent.EXTRA_TEXT, "My Art");

                    startActivity(Intent.createChooser(emailIntent,

                            "Sending email..."));

                } catch (Throwable t) {

                    Toast.makeText(

                            getApplicationContext(),

                            "Request failed try again: " + t.toString(),

                            Toast.LENGTH_LONG).show();

                }
            }

        });


    }
}
