/*
 * Adapter for a list of text entries. Each row also shows the image from resourceIds at the same
 * position, and is checked when its position equals selection. Rows are inflated from the given
 * layout, which must contain list_image and list_text.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Rows of ImageListPreference's dialog: each entry's image and text, the stored value's row checked.
 */
public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
    private final int resource;
    /**
     * Parallel to the entries and at least as long, since getView indexes it by row position.
     */
    private final int[] resourceIds;
    private final int selection;

    public ImageArrayAdapter(Context context, int resource, CharSequence[] entries, int[] resourceIds, int selection) {
        super(context, resource, entries);
        this.resource = resource;
        this.resourceIds = resourceIds;
        this.selection = selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The image, the text and the check are all set again
        // below, so nothing from an earlier row stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((ImageView) row.findViewById(R.id.list_image)).setImageResource(resourceIds[position]);
        CheckedTextView text = (CheckedTextView) row.findViewById(R.id.list_text);
        text.setText(getItem(position));
        text.setChecked(position == selection);
        return row;
    }
}
