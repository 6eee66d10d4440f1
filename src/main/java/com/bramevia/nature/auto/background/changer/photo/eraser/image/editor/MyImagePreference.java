package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Preference row showing an image and a caption taken from the public fields.
 */
public class MyImagePreference extends Preference {
    private ImageView imageView;
    private TextView textView;
    public String text;
    public int imageResId;

    public MyImagePreference(Context context) {
        super(context);
    }

    public MyImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isPersistent() {
        // Return false for not saving preference value
        return false;
    }

    /**
     * text and imageResId are read at bind time, so they must be assigned before the row is bound.
     * Later changes show only after a rebind.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Get the ImageView and TextView in the view
        imageView = (ImageView) view.findViewById(R.id.recommend_image);
        textView = (TextView) view.findViewById(R.id.recommend_text);

        // Set the image and text for the ImageView and TextView
        imageView.setImageResource(imageResId);
        textView.setText(text);
    }
}
