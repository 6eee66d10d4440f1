/*
 * Lists font entries as text labels, each drawn in a font file loaded from assets, and keeps track
 * of one selected label. Binding picks the typeface by position and gives the selected label a
 * highlight background. A tap saves the position to MainActivity's static field and its shared
 * preferences, then marks that position as selected. It informs the host context when the category
 * is TEXTS and rebinds all rows so the highlight moves.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.effects.Categories.Category;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only its length is used, setting the row count; the typeface for each row comes from the
     * position, not from these strings.
     */
    private String[] fonts;
    private Category category;
    /**
     * Scratch field that holds only the typeface created during the most recent bind.
     */
    private Typeface typeface;

    private int selectedPosition = 0;

    /**
     * selectedPosition is assigned after initialize because initialize resets it to 0; reversing
     * the order would always highlight the first label.
     */
    public FontAdapter(Context context, String[] fonts, Category category, int position) {
        this.fonts = fonts;

        initialize(context, category);

        selectedPosition = position;
    }

    private void initialize(Context context, Category category) {
        this.category = category;

        this.context = context;

        inflater = LayoutInflater.from(context);

        selectedPosition = 0;

    }

    public FontAdapter.FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root element's layout params are not resolved against
        // the RecyclerView.
        View view = inflater.inflate(R.layout.recycle_layout_text, null);

        FontViewHolder holder = new FontViewHolder(view);

        return holder;
    }

    public void onBindViewHolder(final FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Positions 0 to 13 map to fixed asset files: position 0 loads fonts/fn20.ttf, 13 loads
        // fonts/fn0.ttf, and the rest load their own number, e.g. position 5 loads fonts/fn5.ttf.
        // A position above 13 matches no case, so the recycled label keeps whatever typeface it
        // last had. Each bind creates a new Typeface from assets.
        switch (position)
        {
            case 0:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn20.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn1.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 2:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn2.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 3:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn3.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn4.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 5:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn5.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 6:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn6.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 7:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn7.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 8:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn8.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 9:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn9.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 10:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn10.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 11:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn11.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 12:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn12.ttf");
                holder.label.setTypeface(typeface);

                break;
            case 13:
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fn0.ttf");
                holder.label.setTypeface(typeface);

                break;


        }


        // The highlight follows only selectedPosition; setBackgroundResource(0) clears a
        // background left on a recycled label.
        if (selectedPosition == position) {
            holder.label.setBackgroundResource(R.drawable.custombg_text);

        } else {
            holder.label.setBackgroundResource(0);
        }

        holder.label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is committed to "fontpos" synchronously before the host is told, so
                // a reader of the preference sees the new choice.
                MainActivity.fontPosition=position;

                MainActivity.preferencesEditor.putInt("fontpos", position);

                MainActivity.preferencesEditor.commit();


                selectedPosition = position;

                // Only TEXTS reaches the host, and the cast requires the constructor's context to
                // implement OnFontSelectedListener or a ClassCastException is thrown on tap.
                switch (category) {

                    case TEXTS:
                        ((FontAdapter.OnFontSelectedListener) context).onFontSelected(position);
                        break;

                }
                // Rebinds all rows so the old label loses its background and the tapped one gains
                // it.
                notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        return fonts.length;
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        FontViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.effect_text);


        }
    }

    /**
     * Implemented by the host context to receive the tapped font position for the texts category.
     */
    public interface OnFontSelectedListener {
        public void onFontSelected(int position);
    }

}
