/*
 * Home screen that turns a picked photo into input for the cropper. The start button asks any
 * image picker for content. onActivityResult decodes the returned URI at a reduced size into the
 * static sourceBitmap, then opens ImageActivity, which reads that field. The back key goes to
 * ExitAdHelper, and confirming there closes the task with finishAffinity.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper.ImageActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations.New_Gallery;

import java.io.IOException;
import java.io.InputStream;

/**
 * Home screen: "Start" picks a photo and opens the cropper with it, "My Creations" opens the saved
 * images, and back asks through the exit dialog before the app closes.
 */
public class LaunchPage extends AppCompatActivity {

    /**
     * Where AdSyncThread reads the numbers of the exit, main and share promo lists.
     */
    public static String selectedAppsUrl = "https://assets.example/ads/selectedapps.json";

    /**
     * The picked photo, read by ImageActivity when it is started with datafrom "startgallery".
     */
    public static Bitmap sourceBitmap;

    /**
     * Request code checked in onActivityResult, so only the picker's result is handled there.
     */
    static final int PICK_IMAGE = 100;
    /**
     * Longest side, in pixels, above which the picked photo is decoded subsampled.
     */
    final int maxSize = 1024;
    ExitAdHelper exitAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_page);

        exitAdHelper = new ExitAdHelper(this);
        exitAdHelper.setExitListener(new ExitAdHelper.ExitListener() {
            @Override
            public void onExitConfirmed() {
                // Finishes this activity and the activities below it in the task that share its
                // affinity, such as FrontActivity.
                finishAffinity();
            }

            // Declining leaves the home screen as it was.
            @Override
            public void onExitCancelled() {
            }
        });

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        findViewById(R.id.btn_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LaunchPage.this, New_Gallery.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are all dropped quietly.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = decodeSampled(data.getData());
        // When the photo cannot be read nothing opens, and sourceBitmap keeps its previous value.
        if (bitmap != null) {
            sourceBitmap = bitmap;
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("datafrom", "startgallery");
            startActivity(intent);
        }
    }

    /**
     * Decodes the photo halving its size until the longer side is at most maxSize; null when it
     * cannot be read.
     */
    private Bitmap decodeSampled(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions into bounds, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Integer division on the longer side. For a 4000x3000 photo: 4000/1 and 4000/2 = 2000
            // are both above 1024, while 4000/4 = 1000 is not. So inSampleSize is 4 and the bitmap
            // is 1000x750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            // Decoded from a second stream, because the bounds pass has already consumed the
            // first.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen by itself; the exit dialog decides.
        exitAdHelper.showExitDialog();
    }
}
