/*
 * Lets the user crop one image and passes the result on through static bitmap fields. onCreate
 * picks the source from the "datafrom" extra. The "startgallery" value shows
 * LaunchPage.sourceBitmap with a free crop frame; any other value decodes
 * MainActivity.selectedImagePath, downsampled toward 1024 pixels, with a fixed 3:4 frame. Each
 * toolbar button plays a short animation and acts only when it ends. Done crops, pads the crop
 * into resultBitmap, sets RESULT_OK, and then either opens EraserActivity or simply finishes.
 * pickImage, onActivityResult and PermissionHelper form a separate loop that loads a chosen image
 * into the crop view.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.KprogressHUD.ProgressHud;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.LaunchPage;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing.EraserActivity;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity that loads the user's image from the imported source and shows it to the user.
 * The user can crop the image and proceed ahead.
 * The cropped image is kept in a static field; when started from the gallery it is passed on to the {@link EraserActivity}.
 * UI provides basic crop buttons, like done, rotate and cancel.
 */
public class ImageActivity extends AppCompatActivity {
    ImageButton rotateButton, cancelButton, doneButton;
    Button squareButton, freeButton;
    /**
     * Static, so the crop outlives this activity and can be read by the screen that follows.
     * croppedBitmap holds the raw crop, and resultBitmap holds the padded copy made from it on
     * Done.
     */
    public static Bitmap croppedBitmap;
    /**
     * Only read here, in the request code 1 branch of onActivityResult, where it is shown in the
     * crop view.
     */
    public static Bitmap originalBitmap;
    public static Bitmap resultBitmap;
    private CropImageView cropView;
    private ImageButton backButton;
    /**
     * Target for the longest side in loadBitmap; power-of-two sampling lands near this value
     * rather than exactly on it.
     */
    final int maxSize = 1024;
    private Bitmap sourceBitmap;

    /**
     * Static, and set only by the request code 1 branch of onActivityResult, from the media
     * store's file path column.
     */
    static String imagePath;
    private ContentResolver resolver;
    private Uri imageUri = null;
    /**
     * Compared with "startgallery" in onCreate and again on Done to choose both the image source
     * and where the result goes.
     */
    String source;
    private ProgressHud progressHud;

    private Uri toUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Decodes the file in two passes: first only the bounds, then the pixels with a sample size
     * chosen so the longest side comes near maxSize. Returns null when opening the file throws an
     * IOException.
     */
    private Bitmap loadBitmap(String path) {
        Uri selectedImage = toUri(path);
        Bitmap bitmap = null;

        try {
            // Works because resolver is assigned at the top of onCreate, before this method is
            // first reached.
            InputStream inputStream = resolver.openInputStream(selectedImage);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // The first pass consumes the stream, so it is closed here and reopened for the pixel
            // decode.
            if (inputStream != null) inputStream.close();

            // downsample by a power of two when the image is larger than maxSize
            double scale = (double) maxSize / Math.max(options.outHeight, options.outWidth);
            // Stays 0 when the image already fits; BitmapFactory treats a sample size below 1 as
            // 1, so the second pass then decodes at full size.
            int scaleInt = 0;
            if (scale < 1) {
                // log(scale)/log(0.5) is log2 of 1/scale, rounded to a whole power. A 4000x3000
                // image gives scale 0.256 and log2 ≈ 1.97, which rounds to 2, so the sample size
                // is 4 and the bitmap is 1000x750. Rounding can also stay above maxSize: a
                // 1400-pixel side gives log2 ≈ 0.45, which rounds to 0, so the sample size is 1.
                scaleInt = (int) Math.pow(2, (int) Math.round(Math.log(scale) / Math.log(0.5)));
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scaleInt;
            inputStream = resolver.openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options2);
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            // The path itself serves as the log tag, and the method then returns the still-null
            // bitmap.
            Log.e(path, "file " + path + " not found");
        }

        return bitmap;
    }

    /**
     * Draws the bitmap centered on a new ARGB_8888 bitmap one and a half times as wide and tall.
     * For example, 400x300 becomes 600x450 with the image placed at (100, 75). Integer division
     * drops the half pixel on odd sizes, so 401 wide gives 601 with a left margin of 100.
     */
    public Bitmap padBitmap(Bitmap originalBitmap) {
        Bitmap paddedBitmap = Bitmap.createBitmap(originalBitmap.getWidth() + originalBitmap.getWidth() / 2, originalBitmap.getHeight()
                + originalBitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);

        // Calculate the left and top margin
        int left = (paddedBitmap.getWidth() - originalBitmap.getWidth()) / 2;
        int top = (paddedBitmap.getHeight() - originalBitmap.getHeight()) / 2;

        Canvas canvas = new Canvas(paddedBitmap);
        canvas.drawBitmap(originalBitmap, left, top, null);

        return paddedBitmap;
    }

    /**
     * Opens the system picker for any image type. The request code records which intent was used,
     * so onActivityResult knows whether the returned Uri must go through ensureUriPermission.
     * PermissionHelper calls this once the read permission is granted.
     */
    public void pickImage() {
        Intent intent;
        int requestCode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            requestCode = 10011;
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            requestCode = 10012;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * One listener shared by every button, dispatched on view id. Each handled case starts that
     * button's animation and performs its action in onAnimationEnd, so the press feedback plays
     * before the screen changes.
     */
    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonDone:

                    // Built fresh on each Done press and kept in the field, so the animation
                    // callbacks below show and dismiss the same instance.
                    progressHud = ProgressHud.create(ImageActivity.this)
                            .setStyle(ProgressHud.HudStyle.SPIN_DETERMINATE)
                            .setLabel("Loading...")
                            .setDimAmount(0.5F);

                    Animation doneAnimation = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                    doneButton.startAnimation(doneAnimation);
                    doneAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Showing the HUD at animation start covers both the button animation
                            // and the crop work that runs when it ends.
                            progressHud.show();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {

                                // A failure, such as no image to crop, keeps this screen open and
                                // sets no result, so no caller reads the static fields.
                                croppedBitmap = cropView.getCroppedBitmap();
                                // Padding uses the crop just taken, so resultBitmap and
                                // croppedBitmap always come from the same press.
                                resultBitmap = padBitmap(croppedBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressHud.dismiss();
                                return;
                            }

                            // RESULT_OK is set before finish so a caller that started this screen
                            // for a result receives it. On the startgallery path, EraserActivity
                            // is also started with an "imagefrom" extra naming the source.
                            setResult(Activity.RESULT_OK);
                            if (source.equals("startgallery")) {
                                Intent i = new Intent(ImageActivity.this, EraserActivity.class);
                                i.putExtra("imagefrom", "startgallery");
                                startActivity(i);
                            } else {
                                setResult(Activity.RESULT_OK);
                            }
                            // finish runs before dismiss and the transition override; the fade
                            // pair applies to this screen's exit.
                            finish();
                            progressHud.dismiss();
                            ImageActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }


                    });

                    break;

                case R.id.buttonCancle:
                    Animation animation = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                    cancelButton.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Finishes without calling setResult, so a caller gets the default
                            // canceled result and the static bitmaps keep whatever they held
                            // before.
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    break;
                case R.id.buttonRotateRight:
                    Animation animation1 = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.button_anim);
                    rotateButton.startAnimation(animation1);
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Turns the shown image by 90 degrees in the crop view; the crop is
                            // read only on Done, so several presses accumulate until then.
                            cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });


                    break;

                default:
                    break;
            }

        }

    };

    /**
     * A fixed file name in the app cache, so each saved crop replaces the previous one.
     */
    public Uri getCropOutputUri() {
        return Uri.fromFile(new File(getCacheDir(), "cropped"));
    }

    /**
     * Crops and writes asynchronously to the cache file; PermissionHelper calls this when request
     * code 1 is fully granted.
     */
    public void saveCrop() {
        cropView.startCrop(getCropOutputUri(), cropCallback, saveCallback);
    }

    /**
     * Serves the loads started from onActivityResult. Only a failure is reported, as a short
     * toast, and the screen stays open.
     */
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
            Toast.makeText(ImageActivity.this, "The image could not be loaded", Toast.LENGTH_SHORT).show();
        }
    };

    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri saveUri) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {

        }

        @Override
        public void onError(Throwable e) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // pickImage never issues request code 1. When such a result returns OK, originalBitmap is
        // shown and the picked item's file path is read from the media store into imagePath.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri r = intent.getData();
            try {
                cropView.setImageBitmap(originalBitmap);
                String[] filePath = {MediaStore.Images.Media.DATA};
                // Any failure here, such as a null cursor or a missing column, is caught below and
                // printed, leaving imagePath unchanged.
                Cursor c = getContentResolver().query(r, filePath, null, null, null);
                try {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    imagePath = c.getString(columnIndex);
                } finally {
                    // The finally block closes the cursor even when reading the column throws.
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A Uri from the pre-KitKat picker is loaded directly; one from the document picker first
        // goes through ensureUriPermission.
        if (requestCode == 10011 && resultCode == RESULT_OK) {
            cropView.startLoad(intent.getData(), loadCallback);
        } else if (requestCode == 10012 && resultCode == RESULT_OK) {
            cropView.startLoad(Utils.ensureUriPermission(this, intent), loadCallback);
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because loadBitmap, reached further down in this method, opens its
        // streams through it.
        resolver = this.getContentResolver();


        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_image);
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey("datafrom")) {
            source = bundle.getString("datafrom");
        }

        if (source.equals("startgallery")) {
            cropView.setCropMode(CropImageView.CropMode.FREE);
            cropView.setImageBitmap(LaunchPage.sourceBitmap);

        } else {
            sourceBitmap = loadBitmap(MainActivity.selectedImagePath);

            cropView.setImageBitmap(sourceBitmap);
            this.cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        }


        cancelButton = (ImageButton) findViewById(R.id.buttonCancle);
        cancelButton.setOnClickListener(clickListener);

        rotateButton = (ImageButton) findViewById(R.id.buttonRotateRight);
        rotateButton.setOnClickListener(clickListener);

        doneButton = (ImageButton) findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(clickListener);
        squareButton = (Button) findViewById(R.id.buttonsquare);
        squareButton.setOnClickListener(clickListener);

        freeButton = (Button) findViewById(R.id.buttonFree);
        freeButton.setOnClickListener(clickListener);
    }

    /**
     * Hands the result to PermissionHelper, which calls back into pickImage or saveCrop depending
     * on the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
