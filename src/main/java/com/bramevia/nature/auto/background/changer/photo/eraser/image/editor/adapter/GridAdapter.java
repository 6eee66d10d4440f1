/*
 * Fills a grid cell for each AdItem with its app name and a picture, where an integer mode fixed
 * at construction picks the styling and the bundled image set. Item 0 alone decides whether
 * pictures come from bundled drawables or local files. With no local path there, cells take a
 * drawable by position; otherwise each cell loads its own local path as a URI. Mode 0 adds a tilt
 * animation, mode 1 black text, and mode 2 white 11 sp text; other modes set only the name.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model.AdItem;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    Context context;
    ArrayList<AdItem> items;
    int mode;
    private Animation animation;

    public GridAdapter(
            Context context,
            ArrayList<AdItem> items,
            int mode
    ){

        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Loaded anew on each call, so every cell gets its own animation instance; only mode 0
        // attaches it.
        animation = AnimationUtils.loadAnimation(context, R.anim.rtilt);
        // Views passed back by the grid are reused without re-inflating, while the view lookups
        // below run on every call.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.grid_item, viewGroup, false);
        }

        TextView textView = view.findViewById(R.id.grid_text);
        ImageView imageView = view.findViewById(R.id.grid_image);
        textView.setText(items.get(i).getAppName());
        textView.setGravity(Gravity.CENTER);
        if (mode == 0) {
            imageView.setAnimation(animation);
            // Checking item 0 only makes this a decision for the whole list, not per cell: one
            // local path at the head sends every cell to the URI branch.
            if (items.get(0).getLocalPath() == null) {
                if (i == 0) {
                    imageView.setImageResource(R.drawable.e1);
                } else if (i == 1) {
                    imageView.setImageResource(R.drawable.e2);
                } else if (i == 2) {
                    imageView.setImageResource(R.drawable.e3);
                } else if (i == 3) {
                    imageView.setImageResource(R.drawable.e4);
                } else if (i == 4) {
                    imageView.setImageResource(R.drawable.e5);
                } else if (i == 5) {
                    imageView.setImageResource(R.drawable.e6);
                } else if (i == 6) {
                    imageView.setImageResource(R.drawable.e7);
                } else if (i == 7) {
                    imageView.setImageResource(R.drawable.e8);
                } else if (i == 8) {
                    imageView.setImageResource(R.drawable.e9);
                } else {
                    // Only positions 0 to 8 have a mode 0 drawable; position 9 and later return
                    // here without touching the image, so a reused view keeps its old picture.
                    return view;
                }
            } else {
                imageView.setImageURI(Uri.parse(items.get(i).getLocalPath()));
            }
        } else if (mode == 1) {
            textView.setTextColor(Color.BLACK);
            if (items.get(0).getLocalPath() == null) {
                // Modes 1 and 2 cover positions 0 to 5; from position 6 on, no branch matches and
                // the image is left as the view had it.
                if (i == 0) {
                    imageView.setImageResource(R.drawable.ll1);
                } else if (i == 1) {
                    imageView.setImageResource(R.drawable.ll2);
                } else if (i == 2) {
                    imageView.setImageResource(R.drawable.ll3);
                } else if (i == 3) {
                    imageView.setImageResource(R.drawable.ll4);
                } else if (i == 4) {
                    imageView.setImageResource(R.drawable.ll5);
                } else if (i == 5) {
                    imageView.setImageResource(R.drawable.ll6);
                }
            } else {
                // setImageURI decodes the file on the calling thread, which for getView is the UI
                // thread.
                imageView.setImageURI(Uri.parse(items.get(i).getLocalPath()));
            }
        } else if (mode == 2) {
            textView.setTextColor(Color.WHITE);
            // setTextSize with a float uses scaled pixels, so 11 follows the user's font scale.
            textView.setTextSize(11.0f);
            if (items.get(0).getLocalPath() == null) {
                if (i == 0) {
                    imageView.setImageResource(R.drawable.ss1);
                } else if (i == 1) {
                    imageView.setImageResource(R.drawable.ss2);
                } else if (i == 2) {
                    imageView.setImageResource(R.drawable.ss3);
                } else if (i == 3) {
                    imageView.setImageResource(R.drawable.ss4);
                } else if (i == 4) {
                    imageView.setImageResource(R.drawable.ss5);
                } else if (i == 5) {
                    imageView.setImageResource(R.drawable.ss6);
                }
            } else {
                imageView.setImageURI(Uri.parse(items.get(i).getLocalPath()));
            }
        }
        return view;
    }
}
