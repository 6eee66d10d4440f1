/*
 * Shows a list of background images from an array of drawable resource ids and marks the one whose
 * index is stored under "bgpos" in MainActivity's shared preferences. A tap on an image writes its
 * index to that preference and to MainActivity.selectedBackgroundPosition, asks the activity to
 * apply it, then rebinds every row so the selection mark moves. The adapter relies on static state
 * on MainActivity (the preferences, their editor and the background RecyclerView), which must be
 * set before the first bind.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    private int[] imageIds;
    private MainActivity activity;
    private LayoutInflater inflater;
    private int layoutId;

    public BackgroundAdapter(Context context, int[] imageIds) {
        this.imageIds = imageIds;
        setup(context);
    }

    private void setup(Context context) {
        inflater = LayoutInflater.from(context);
        // The context must be a MainActivity or this cast throws ClassCastException; the activity
        // is kept for Glide loads and for applyBackground.
        activity = (MainActivity) context;
        layoutId = R.layout.bg_view_item;
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public ImageButton selectButton;
        private final ImageView preview;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            selectButton = (ImageButton) itemView.findViewById(R.id.selection);
            preview = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BackgroundViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(inflater.inflate(layoutId, parent, false));
    }

    public void bindHolder(final BackgroundViewHolder holder, final int position) {
        // Turning off change animations on the shared list makes the full rebind after a tap
        // redraw rows in place rather than cross-fade them; it is reapplied on every bind.
        RecyclerView.ItemAnimator animator = MainActivity.backgroundRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        Glide.with(activity).load(imageIds[position]).into(holder.preview);

        // Only the row whose position equals the stored index shows the mark; with nothing stored,
        // MainActivity's default index is used instead.
        if (MainActivity.preferences.getInt("bgpos", MainActivity.defaultBackgroundPosition) == position) {
            holder.selectButton.setVisibility(View.VISIBLE);
        }else{
            holder.selectButton.setVisibility(View.GONE);
        }

        holder.preview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.selectedBackgroundPosition = position;
                MainActivity.preferencesEditor.putInt("bgpos", position);
                // commit stores the new index before the rebind below reads "bgpos" back to decide
                // which row shows the mark.
                MainActivity.preferencesEditor.commit();
                activity.applyBackground(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }
}
