/*
 * Lists photo files as thumbnails for picking one to add to the editor. Each row loads its file
 * through Glide with a tenth-size thumbnail. Tapping the image decodes the file at full size and
 * halves it. It then wraps the result in a new StickerImageView, stores that view in
 * CroppedImages.stickerView, adds it to MainActivity.stickerContainer and finishes the picking
 * activity. The hosting CroppedImages activity is held in a static field shared by all instances,
 * and the chosen path travels through the static ImageAssets.photoPath.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageAssets;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.PhotoItem;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.StickerImageView;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.crop.CroppedImages;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;

public class CropGalleryAdapter extends RecyclerView.Adapter<CropGalleryAdapter.GalleryViewHolder> {
    private static final String TAG = "CropGalleryAdapter";
    /**
     * Static, so each new adapter replaces the activity used by every click handler, including
     * handlers bound by an earlier adapter.
     */
    static CroppedImages cropActivity;
    GalleryViewHolder.ItemListener listener;
    private final ArrayList<PhotoItem> items;
    private final LayoutInflater inflater;

    public CropGalleryAdapter(GalleryViewHolder.ItemListener listener, CroppedImages croppedImages, ArrayList<PhotoItem> photoItems) {
        this.listener = listener;
        cropActivity = croppedImages;
        this.items = photoItems;
        this.inflater = LayoutInflater.from(cropActivity);
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position it was built for.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public void bindHolder(final GalleryViewHolder galleryViewHolder, final int i) {
        // thumbnail(0.1f) shows a copy at a tenth of the target size while the full image loads.
        Glide.with(cropActivity).load(new File(this.items.get(i).getPath())).thumbnail(0.1f).into(galleryViewHolder.image);
        galleryViewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The path goes through ImageAssets.photoPath, and the decode below reads it from
                // there.
                ImageAssets.photoPath = CropGalleryAdapter.this.items.get(i).getPath();
                // Full width and wrap-content height, pinned to the top of its parent, so the
                // sticker starts at the top edge.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // A sample size of 1 decodes at full resolution; the halving is done afterwards by
                // createScaledBitmap.
                options.inSampleSize = 1;
                // A half-size copy of the picked image is added to the editor as a sticker
                Bitmap bitmap = BitmapFactory.decodeFile(ImageAssets.photoPath, options);
                // A file deleted since the listing, or one the decoder cannot read, adds nothing.
                if (bitmap == null) {
                    return;
                }
                // Integer division rounds down, so a 1201 x 801 image becomes 600 x 400; the true
                // flag filters the scaled copy for smoother edges.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                CroppedImages.stickerView = new StickerImageView(CropGalleryAdapter.cropActivity);
                CroppedImages.stickerView.setLayoutParams(layoutParams);
                CroppedImages.stickerView.setImageBitmap(bitmap);
                MainActivity.stickerContainer.addView(CroppedImages.stickerView);
                // The picking screen closes after a single successful add.
                CropGalleryAdapter.cropActivity.finish();
            }
        });
    }

    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int i) {
        bindHolder(galleryViewHolder, i);
    }

    public GalleryViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null root means the item layout's own layout_ attributes are not
        // applied; RecyclerView gives the row its layout manager's default params instead.
        View view = this.inflater.inflate(R.layout.gallery_item1, null);
        return new GalleryViewHolder(view);
    }

    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private static final String TAG = "GalleryViewHolder";
        NativeContentAdView contentAdView;
        NativeAppInstallAdView installAdView;
        RelativeLayout container;
        TextView attribution;
        TextView title;
        ImageView image;
        LinearLayout contentLayout;

        public interface ItemListener {
        }

        public GalleryViewHolder(View view) {
            super(view);
            this.contentAdView = (NativeContentAdView) view.findViewById(R.id.native_content_view_card);
            this.installAdView = (NativeAppInstallAdView) view.findViewById(R.id.native_install_view_card);
            this.container = (RelativeLayout) view.findViewById(R.id.lltt);
            this.attribution = (TextView) view.findViewById(R.id.adsattribution);
            this.title = (TextView) view.findViewById(R.id.textViewgallewryt);
            this.image = (ImageView) view.findViewById(R.id.imageView1);
            this.contentLayout = (LinearLayout) view.findViewById(R.id.hello);
            // The holder listens for taps on the whole row, but its onClick is empty, so only the
            // image's own listener set in bindHolder acts.
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
        }
    }
}
