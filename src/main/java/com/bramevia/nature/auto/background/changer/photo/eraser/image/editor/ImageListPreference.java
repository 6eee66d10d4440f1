/*
 * A list preference that pairs each entry with a drawable when its choice dialog is built. The
 * constructor turns a string array of file-style names into drawable resource ids once.
 * onPrepareDialogBuilder then passes those ids, the entries and the index of the stored value to
 * an ImageArrayAdapter for the dialog.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ImageListPreference extends ListPreference {
    /**
     * Parallel to the entries array: slot i holds the drawable id for entry i, or 0 if
     * getIdentifier found no drawable with that name.
     */
    private int[] resourceIds = null;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        // Takes the last attribute index present in the styled array as the one holding the string
        // array resource id, so the XML must supply that attribute.
        int index = a.getIndexCount() - 1;
        int arrayId = a.getResourceId(index, -1);
        String[] imageNames = context.getResources().getStringArray(arrayId);
        resourceIds = new int[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            // Keeps the text between the first '/' and the last '.', so "drawable/sample.png"
            // becomes "sample". A name with no '/' keeps its start, because indexOf gives -1 and
            // -1 + 1 is 0.
            String resourceName = imageNames[i].substring(imageNames[i].indexOf('/') + 1,
                    imageNames[i].lastIndexOf('.'));

            // Get resource ID from its name.
            resourceIds[i] = context.getResources().getIdentifier(
                    resourceName, "drawable", context.getPackageName());
        }
        // Releases the TypedArray for reuse; ids read from it must already be copied out.
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        SharedPreferences sp = getSharedPreferences();

        // If nothing is stored, "1" is looked up instead. findIndexOfValue gives -1 when the value
        // is not among the entry values.
        int selection = findIndexOfValue(sp.getString(getKey(), "1"));

        ImageArrayAdapter adapter = new ImageArrayAdapter(getContext(),
                R.layout.single_list_item,
                getEntries(),
                resourceIds,
                selection);
        // The preference itself is the click listener, so a tap on an adapter row goes to
        // ListPreference's own dialog click handling.
        builder.setAdapter(adapter, this);

        super.onPrepareDialogBuilder(builder);
    }
}
