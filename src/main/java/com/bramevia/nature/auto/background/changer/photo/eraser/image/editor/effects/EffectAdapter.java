/*
 * Shows an array of drawable resource ids as Glide-loaded thumbnails and keeps track of one
 * selected item. A tap writes the position to MainActivity's static field and its shared
 * preferences. It then records the position as selected and tells the host context when the
 * category is SHADERS. Finally it rebinds every row so the enlarged scale and the selection marker
 * move to the new item.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects.Categories.Category;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private int[] effects;
    private Category category;

    /**
     * Index of the item drawn enlarged; set from the constructor argument and changed on each tap.
     */
    private int selectedPosition = 0;

    /**
     * selectedPosition is assigned after initialize because initialize resets it to 0; swapping
     * the two calls would always start with the first item selected.
     */
    public EffectAdapter(Context context, int[] effects, Category category, int position) {
        this.effects = effects;

        initialize(context, category);

        selectedPosition = position;
    }

    private void initialize(Context context, Category category) {
        this.category = category;

        this.context = context;

        inflater = LayoutInflater.from(context);

        selectedPosition = 0;

    }

    public EffectAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root element's layout params in recycle_layout are not
        // resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.recycle_layout, null);

        EffectViewHolder holder = new EffectViewHolder(view);

        return holder;
    }

    public void onBindViewHolder(final EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The scale follows the in-memory selectedPosition, while the selection marker below
        // follows the saved preference.
        if (selectedPosition == position) {
            holder.image.setScaleX(1.1f);
            holder.image.setScaleY(1.1f);
        } else {
            holder.image.clearColorFilter();
            // Undo the enlarged scale once the item is no longer selected.
            holder.image.setScaleX(1.0f);
            holder.image.setScaleY(1.0f);
        }
        Glide.with(context).load(effects[position]).thumbnail(0.1f).into(holder.image);

        // Reads "shaderpos" from preferences, falling back to MainActivity.defaultShaderPosition,
        // so the marker shows the last committed choice even for a freshly built adapter.
        if (MainActivity.preferences.getInt("shaderpos", MainActivity.defaultShaderPosition)==position)
        {
            holder.selection.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selection.setVisibility(View.GONE);

        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The choice is committed synchronously before the rebind, so the marker check in
                // onBindViewHolder already reads the new value.
                MainActivity.shaderPosition=position;

                MainActivity.preferencesEditor.putInt("shaderpos", position);

                MainActivity.preferencesEditor.commit();


                selectedPosition = position;

                // Only SHADERS reaches the host, and the cast requires the constructor's context
                // to implement OnEffectSelectedListener or a ClassCastException is thrown on tap.
                switch (category) {
                    case SHADERS:
                        ((OnEffectSelectedListener) context).onEffectSelected(position);
                        break;
                }
                // Rebinds every row so the previously selected item drops back to normal scale.
                notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        return effects.length;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        public ImageButton selection;

        EffectViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.effect);
            selection=view.findViewById(R.id.selection);
            // Padding is in raw pixels, so the inset looks smaller on denser screens.
            image.setPadding(10,10,10,10);
        }
    }

    public interface OnEffectSelectedListener {
        public void onEffectSelected(int position);
    }

}
