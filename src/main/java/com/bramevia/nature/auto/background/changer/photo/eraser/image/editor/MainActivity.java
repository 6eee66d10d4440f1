/*
 * Editor screen that composes the picture inside pictureArea, which holds a background image view
 * and a sticker container above it. onCreate adds the eraser's finalBitmap as the first sticker,
 * restores the saved background, font and texture positions from the default preferences, and
 * wires three panels shown one at a time. Backgrounds come from the bundled list, a colour picker,
 * a phone photo cropped by ImageActivity, or the Nature_backgrounds screen; the last two return
 * through onActivityResult. Typed text is rendered to a bitmap and added like any other sticker.
 * save() draws the whole area to a JPEG and passes its path to PhotoShare through preferences.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper.ImageActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter.BackgroundAdapter;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.crop.CroppedImages;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects.Categories.Category;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects.EffectAdapter;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects.FontAdapter;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing.EraserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor: the eraser's cut-out as a sticker over a background, more stickers from the drawables,
 * the phone's photos or typed text, and save into "Photo Background Eraser".
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        EffectAdapter.OnEffectSelectedListener, FontAdapter.OnFontSelectedListener {

    /**
     * Static and assigned in onCreate, so it is null until the editor has been created. The keys
     * used here are bgpos, fontpos, shaderpos and gtgt.
     */
    public static SharedPreferences preferences;
    /**
     * One shared editor. Each put in this class is followed by commit(), which writes
     * synchronously.
     */
    public static SharedPreferences.Editor preferencesEditor;
    /**
     * Positions 0 (a phone photo) and 1 (a colour) are not kept between visits: this one shows then.
     */
    public static int defaultBackgroundPosition = 2;
    /**
     * Index into ImageAssets.backgroundIds. onCreate keeps it at 2 or above.
     */
    public static int selectedBackgroundPosition;
    public static RecyclerView backgroundRecyclerView;
    /**
     * -1: no texture, the text takes the picked colour.
     */
    public static int defaultShaderPosition = -1;
    /**
     * Index into ImageAssets.tintIds, or -1 for plain colour. It is stored under shaderpos.
     */
    public static int shaderPosition;
    /**
     * Index into fonts, read from fontpos at start.
     */
    public static int fontPosition;
    /**
     * Every sticker is a child of this container, including the first cut-out and rendered text.
     */
    public static RelativeLayout stickerContainer;
    /**
     * The phone photo ImageActivity crops for the background.
     */
    public static String selectedImagePath;

    /**
     * The fonts FontAdapter previews, in its order.
     */
    static final String[] fonts = {"fn20", "fn1", "fn2", "fn3", "fn4", "fn5", "fn6", "fn7", "fn8", "fn9", "fn10", "fn11", "fn12", "fn0"};
    /**
     * Parallel to ImageAssets.categoryNames.
     */
    static final int[][] stickers = {ImageAssets.animalIds, ImageAssets.birdIds, ImageAssets.mountainIds, ImageAssets.treeIds,
            ImageAssets.waterfallIds, ImageAssets.flowerIds, ImageAssets.smileyIds};
    /**
     * Request codes told apart in onActivityResult.
     */
    static final int PICK_PHOTO = 1, CROP_PHOTO = 2, MORE_BACKGROUNDS = 3;

    /**
     * The three panels are exclusive: showPanel leaves at most one of them visible.
     */
    private View pictureArea, backgroundPanel, stickerPanel, textPanel;
    private ImageView backgroundImage;
    private SeekBarColorPicker backgroundColorPicker;
    private MyGridView stickerGrid;
    /**
     * The resource ids the grid currently shows, so the position of a tap maps back to a drawable.
     */
    private int[] shownStickers;
    private EditText textInput;
    private EffectAdapter shaderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asked on every creation while write access is missing. onCreate carries on without
        // waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        pictureArea = findViewById(R.id.picture_area);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        stickerContainer = (RelativeLayout) findViewById(R.id.sticker_container);
        backgroundPanel = findViewById(R.id.background_panel);
        stickerPanel = findViewById(R.id.sticker_panel);
        textPanel = findViewById(R.id.text_panel);
        for (int id : new int[]{R.id.btn_backgrounds, R.id.btn_more, R.id.btn_stickers, R.id.btn_photo, R.id.btn_text, R.id.btn_save, R.id.btn_add_text}) {
            findViewById(id).setOnClickListener(this);
        }

        // Added before anything else, so the cut-out is the lowest child and later stickers are
        // drawn above it.
        addSticker(EraserActivity.finalBitmap);

        selectedBackgroundPosition = preferences.getInt("bgpos", defaultBackgroundPosition);
        // Saved positions 0 and 1 are replaced. For example, a stored 1 becomes 2 and is written
        // back at once.
        if (selectedBackgroundPosition < 2) {
            selectedBackgroundPosition = defaultBackgroundPosition;
            preferencesEditor.putInt("bgpos", selectedBackgroundPosition).commit();
        }
        backgroundImage.setImageResource(ImageAssets.backgroundIds[selectedBackgroundPosition]);
        backgroundRecyclerView = (RecyclerView) findViewById(R.id.background_list);
        backgroundRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundRecyclerView.setAdapter(new BackgroundAdapter(this, ImageAssets.backgroundIds));
        backgroundColorPicker = (SeekBarColorPicker) findViewById(R.id.background_color);
        // Each colour change paints the background a flat colour, replacing any image.
        backgroundColorPicker.setOnSeekBarColorChangedListener(new ColorListener() {
            public void onColorChanged(int color, int percent) {
                backgroundImage.setImageDrawable(new ColorDrawable(color));
            }
        });

        setupStickers();

        textInput = (EditText) findViewById(R.id.text_input);
        // Texture filled letters are drawn in software, as the splash titles are.
        textInput.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fontPosition = preferences.getInt("fontpos", 0);
        shaderPosition = preferences.getInt("shaderpos", defaultShaderPosition);
        // Applied before the lists are built, so the text field already shows the stored font and
        // texture.
        onFontSelected(fontPosition);
        onEffectSelected(shaderPosition);
        RecyclerView fontList = (RecyclerView) findViewById(R.id.font_list);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(new FontAdapter(this, fonts, Category.TEXTS, fontPosition));
        RecyclerView shaderList = (RecyclerView) findViewById(R.id.shader_list);
        shaderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shaderAdapter = new EffectAdapter(this, ImageAssets.tintIds, Category.SHADERS, shaderPosition);
        shaderList.setAdapter(shaderAdapter);
        ((SeekBarColorPicker) findViewById(R.id.text_color)).setOnSeekBarColorChangedListener(new ColorListener() {
            public void onColorChanged(int color, int percent) {
                // A colour replaces the texture.
                shaderPosition = -1;
                preferencesEditor.putInt("shaderpos", shaderPosition).commit();
                onEffectSelected(shaderPosition);
                // The texture list is redrawn after shaderPosition has dropped to -1.
                shaderAdapter.notifyDataSetChanged();
                // The colour only shows because the shader was cleared above; while a paint has a
                // shader, the shader fills the letters instead of the colour.
                textInput.setTextColor(color);
            }
        });
    }

    /**
     * The category strip, and the grid of the category tapped last.
     */
    private void setupStickers() {
        stickerGrid = (MyGridView) findViewById(R.id.sticker_grid);
        stickerGrid.setExpanded(true);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap decodes the drawable again and adds a new sticker; nothing is cached.
                addSticker(BitmapFactory.decodeResource(getResources(), shownStickers[position]));
            }
        });
        LinearLayout strip = (LinearLayout) findViewById(R.id.category_strip);
        // 48 dp in pixels, for example 144 at density 3.0. Thumbnails are drawn size by size, with
        // size/8 (18 px) of padding on each side.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // The loop runs over thumbnailIds, so categoryNames and stickers need at least as many
        // entries.
        for (int i = 0; i < ImageAssets.thumbnailIds.length; i++) {
            // A final copy is made so the click listener can capture it.
            final int category = i;
            TextView item = new TextView(this);
            item.setText(ImageAssets.categoryNames[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(size / 8, 0, size / 8, 0);
            Drawable thumbnail = ContextCompat.getDrawable(this, ImageAssets.thumbnailIds[i]);
            thumbnail.setBounds(0, 0, size, size);
            item.setCompoundDrawables(null, thumbnail, null, null);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showStickers(category);
                }
            });
            strip.addView(item);
        }
        // The first category is shown before any tap.
        showStickers(0);
    }

    private void showStickers(int category) {
        shownStickers = stickers[category];
        stickerGrid.setAdapter(new StickerGridAdapter(this, shownStickers, getResources(), 3));
    }

    /**
     * Adds a sticker in the middle of the picture.
     */
    private void addSticker(Bitmap bitmap) {
        StickerImageView sticker = new StickerImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every new sticker starts centred, so stickers added one after another overlap until they
        // are moved.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sticker.setLayoutParams(params);
        sticker.setImageBitmap(bitmap);
        stickerContainer.addView(sticker);
    }

    /**
     * Called by BackgroundAdapter with the tapped position.
     */
    public void applyBackground(int position) {
        // The colour picker shows only for position 1 and hides for any other tap.
        backgroundColorPicker.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        if (position == 0) {
            // Position 0 opens the gallery. The photo only becomes the background after the
            // PICK_PHOTO and CROP_PHOTO round trips.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
        } else if (position > 1) {
            backgroundImage.setImageResource(ImageAssets.backgroundIds[position]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from any request changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_PHOTO) {
            // The DATA column turns the picked URI into a file path. ImageActivity then reads that
            // path from selectedImagePath.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                selectedImagePath = cursor.getString(0);
                startActivityForResult(new Intent(this, ImageActivity.class).putExtra("datafrom", "background"), CROP_PHOTO);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        } else if (requestCode == CROP_PHOTO) {
            // The crop comes back through ImageActivity's static croppedBitmap, not through the
            // result intent.
            backgroundImage.setImageBitmap(ImageActivity.croppedBitmap);
        } else if (requestCode == MORE_BACKGROUNDS) {
            backgroundColorPicker.setVisibility(View.GONE);
            // frames_position indexes Nature_backgrounds.images and defaults to 0 when it is
            // absent.
            backgroundImage.setImageResource(Nature_backgrounds.images[data.getIntExtra("frames_position", 0)]);
        }
    }

    public void onFontSelected(int position) {
        // Font files are assets under fonts/ with a .ttf suffix. For example, position 0 loads
        // fonts/fn20.ttf.
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fonts[position] + ".ttf"));
    }

    public void onEffectSelected(int position) {
        // A negative position removes the shader, so the text colour shows. Otherwise the tint
        // drawable is tiled across the letters, mirrored in both directions.
        textInput.getPaint().setShader(position < 0 ? null : new BitmapShader(BitmapFactory.decodeResource(getResources(),
                ImageAssets.tintIds[position]), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
        // The view is redrawn explicitly, because changing the paint's shader alone does not
        // invalidate it.
        textInput.invalidate();
    }

    /**
     * The typed text, drawn as the text field shows it, becomes a sticker.
     */
    private void addText() {
        // The text is trimmed, so text of only spaces counts as empty and gets the toast.
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Type a text first", Toast.LENGTH_SHORT).show();
            return;
        }
        // A copy of the field's paint carries the typeface and texture shader over without
        // changing the field itself.
        TextPaint paint = new TextPaint(textInput.getPaint());
        paint.setColor(textInput.getCurrentTextColor());
        // Rendered at 48 sp, whatever size the field shows.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured advance rounded up plus one pixel; height runs from ascent to
        // descent. For example, a width of 200.3 with ascent -45 and descent 12 gives a 202 x 57
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // The baseline sits at -ascent, so the tallest glyphs reach the top edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        addSticker(bitmap);
        // The field is cleared only once a sticker has been made.
        textInput.setText("");
    }

    /**
     * Background and stickers into one JPEG; its path goes under "gtgt" for PhotoShare.
     */
    private void save() {
        // Matches pictureArea's current on-screen size, so the saved image has the view's pixel
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(pictureArea.getWidth(), pictureArea.getHeight(), Bitmap.Config.ARGB_8888);
        pictureArea.draw(new Canvas(bitmap));
        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser");
        // Creates the folder on the first save and leaves an existing one as it is.
        folder.mkdirs();
        // Named by the current time in milliseconds, so each save makes a new file.
        File file = new File(folder, "Photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "The image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // PhotoShare is started only after the path has been committed.
        preferencesEditor.putString("gtgt", file.getPath()).commit();
        startActivity(new Intent(this, PhotoShare.class));
    }

    /**
     * Showing one panel hides the other two, and any other view passed here hides all three.
     */
    private void showPanel(View panel) {
        backgroundPanel.setVisibility(panel == backgroundPanel ? View.VISIBLE : View.GONE);
        stickerPanel.setVisibility(panel == stickerPanel ? View.VISIBLE : View.GONE);
        textPanel.setVisibility(panel == textPanel ? View.VISIBLE : View.GONE);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backgrounds:
                showPanel(backgroundPanel);
                break;
            case R.id.btn_more:
                // The chosen background comes back as frames_position under MORE_BACKGROUNDS.
                startActivityForResult(new Intent(this, Nature_backgrounds.class), MORE_BACKGROUNDS);
                break;
            case R.id.btn_stickers:
                showPanel(stickerPanel);
                break;
            case R.id.btn_photo:
                // Started without asking for a result, so nothing comes back to onActivityResult.
                startActivity(new Intent(this, CroppedImages.class));
                break;
            case R.id.btn_text:
                showPanel(textPanel);
                break;
            case R.id.btn_add_text:
                addText();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /**
     * Only the colour changes matter to the editor.
     */
    private abstract static class ColorListener implements SeekBarColorPicker.OnColorChangedListener {
        public void onColorChangeStarted(int color, int percent) {
        }

        public void onColorChangeStopped(int color, int percent) {
        }
    }
}
