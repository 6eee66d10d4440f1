/*
 * Keeps an AutofitHelper in step with a TextView. Each constructor builds the helper from the same
 * attributes and style. The text size and line-limit setters pass their new values to the helper
 * after TextView has applied them.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.autofittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text shrinks to fit its width and line limit, through an attached AutofitHelper.
 */
public class AutofitTextView extends TextView {
    private AutofitHelper helper;

    public AutofitTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Every constructor ends here, so the helper sees the view after TextView has read its
        // attributes.
        helper = AutofitHelper.create(this, attrs, defStyle);
    }

    // TextView's constructor calls the setters below before the helper exists, hence the checks.

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (helper != null) {
            helper.setTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        // setLines and setMaxLines both reach the helper as its maximum line count.
        super.setLines(lines);
        if (helper != null) {
            helper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (helper != null) {
            helper.setMaxLines(maxLines);
        }
    }
}
