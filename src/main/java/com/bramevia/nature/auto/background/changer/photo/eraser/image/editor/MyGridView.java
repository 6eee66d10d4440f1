/*
 * A GridView that can be told to take the full height of all its rows rather than the height its
 * parent offers. With expanded set, onMeasure uses the largest AT_MOST height a measure spec can
 * hold and then writes the measured height into the layout params. setExpanded only flips the
 * flag, so it must be called before the next measure pass to take effect.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView {

    /**
     * Read only in onMeasure; false keeps normal GridView measuring.
     */
    boolean expanded = false;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }


    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, measure with a very large AT_MOST height so every row is laid out
        if (isExpanded()) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can carry, so AT_MOST with it
            // lets the grid grow to its full content height.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Fixing the height in the layout params makes the parent give the grid that full
            // height; this expects layout params to be set already.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
