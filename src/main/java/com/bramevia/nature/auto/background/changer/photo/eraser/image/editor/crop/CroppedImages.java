/*
 * Builds a photo picker. onCreate queries the media store once for every image's file path and
 * wraps each in a PhotoItem. The list goes to CropGalleryAdapter on a three-column grid, with this
 * activity passed as both context and item listener. The list is not refreshed while the screen
 * stays open.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.crop;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.PhotoItem;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.StickerImageView;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter.CropGalleryAdapter;

import java.util.ArrayList;

/**
 * Lists the phone's photos, newest first. CropGalleryAdapter's tap adds the picked photo to the
 * editor as a sticker and closes this screen.
 */
public class CroppedImages extends AppCompatActivity implements CropGalleryAdapter.GalleryViewHolder.ItemListener {

    /**
     * The sticker made from the last picked photo.
     */
    public static StickerImageView stickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropped_images);
        ArrayList<PhotoItem> photos = new ArrayList<>();
        // Only the DATA column is asked for, so getString(0) is the file path; DATE_ADDED DESC
        // puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null, which leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new PhotoItem(cursor.getString(0)));
            }
            // Closed once every row is copied, since the adapter receives only PhotoItems.
            cursor.close();
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.photo_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new CropGalleryAdapter(this, this, photos));
    }
}
