/*
 * Plays the image paths passed in the "stock_list" extra as a slideshow. One ImageView per path is
 * added to a ViewFlipper in list order, and the flipper starts on its own, moving to the next
 * image every 2000 ms and wrapping after the last. Back returns to the gallery screen.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;

import java.io.File;
import java.util.ArrayList;

public class Slide_show extends Activity {
    ViewFlipper flipper;
    ImageView imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), New_Gallery.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.slide_show);
        ArrayList<String> imagePaths = getIntent().getStringArrayListExtra("stock_list");






        flipper = (ViewFlipper) findViewById(R.id.myflipper);

        for (int i = 0; i < imagePaths.size(); i++) {
            imageView = new ImageView(getApplicationContext());
            // Glide shows a copy at one tenth of the size first, then the full image.
            Glide.with(getApplicationContext()).load(new File(imagePaths.get(i))).thumbnail(.1f).into(imageView);
            flipper.addView(imageView);
        }

        flipper.setAutoStart(true);
        flipper.setFlipInterval(2000);
        flipper.startFlipping();



    }
}
