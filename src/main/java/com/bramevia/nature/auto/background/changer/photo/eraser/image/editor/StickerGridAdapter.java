/*
 * Supplies a grid with one square image cell per drawable id passed in, loading each image through
 * Glide. Each cell is inflated fresh for its position, and its size is derived from the screen
 * width.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Fills a sticker grid with the images stored in the drawable resources.
 */

public class StickerGridAdapter extends BaseAdapter {

    private final Activity activity;
    int columns;
    DisplayMetrics displayMetrics;
    private final int[] stickerIds;
    private final LayoutInflater inflater;
    private Resources resources;

    /**
     * Stores the caller's array itself, so getCount and getView read whatever it holds when they
     * run.
     */
    public StickerGridAdapter(Activity activity, int[] stickerIds, Resources r, int column) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.stickerIds = stickerIds;
        this.resources = r;
        this.columns = column;
    }

    public int getCount() {
        return stickerIds.length;
    }

    /**
     * Returns the position boxed as an Integer, not the drawable id at that position.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new holder and cell are created on every call and the recycled view passed in is never
        // reused, matching the suppressed ViewHolder lint check.
        ViewHolder viewHolder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.sticker_frame_item, null);
        viewHolder.thumbnail = (ImageView) itemView.findViewById(R.id.theme_img);
        displayMetrics = activity.getResources().getDisplayMetrics();
        // each thumbnail is a square a third of the screen width
        int width = (int) (displayMetrics.widthPixels / 3.0d);
        // On a 1080-pixel-wide screen this makes both sides 360 pixels; the cast truncates any
        // fraction.
        viewHolder.thumbnail.getLayoutParams().width = width;
        viewHolder.thumbnail.getLayoutParams().height = width;

        // The boxed id selects Glide's resource-id overload, and thumbnail(0.5f) shows a
        // half-resolution version while the full image loads.
        com.bumptech.glide.Glide.with(activity)
                .load((Integer) stickerIds[i])
                .thumbnail(0.5f)
                .into(viewHolder.thumbnail);
        return itemView;
    }

    private class ViewHolder {
        ImageView thumbnail;

        private ViewHolder() {
        }
    }
}
