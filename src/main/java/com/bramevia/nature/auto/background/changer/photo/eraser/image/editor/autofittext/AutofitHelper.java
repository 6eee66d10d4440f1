package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.autofittext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;

import java.util.ArrayList;

/**
 * Utility class that contains the logic for auto-sizing text.
 */
public class AutofitHelper {
	private TextView textView;
	private TextPaint paint;
	private float precision;
	/**
	 * All three sizes are in pixels; originalTextSize is the size the view returns to when
	 * autofitting is disabled.
	 */
	private float minTextSize, maxTextSize, originalTextSize;
	private int maxLines;
	private boolean enabled;
	private TextWatcher textWatcher = new TextChangeWatcher();

	// set while a refit is in progress
	private boolean updating;
	private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

	/**
	 * Created on the first add and null until then, which notifySizeChanged treats as having no
	 * listeners.
	 */
	private ArrayList<OnSizeChangeListener> listeners;

	/**
	 * Interface used to implement a listener that will be called whenever the
	 * TextView's textSize is changed by this util class.
	 */
	public interface OnSizeChangeListener {
		/**
		 * Called after textSize has been changed.
		 * 
		 * @param textSize
		 *            newly set text size
		 * @param oldTextSize
		 *            previous text size
		 */
		void onTextSizeChange(float textSize, float oldTextSize);
	}

	// instances are created through create()
	private AutofitHelper(TextView textView) {
		float scaledDensity = textView.getContext().getResources()
				.getDisplayMetrics().scaledDensity;
		this.textView = textView;
		paint = new TextPaint();
		setOriginalTextSize(textView.getTextSize());
		maxLines = resolveMaxLines(textView);
		// The default lower bound is 8sp in pixels, e.g. 16px at a scaled density of 2.
		minTextSize = 8 * scaledDensity;
		// The upper bound starts at the view's own size, so fitting only ever shrinks the text
		// below it.
		maxTextSize = originalTextSize;
		precision = 0.5f;
	}

	/**
	 * Binary search for the largest size that keeps the text within maxLines and availableWidth.
	 * Each call tries the midpoint and halves the range. With low 0, high 48 and precision 0.5 the
	 * range goes 48, 24, 12, 6, 3, 1.5, 0.75, 0.375 and then returns low. Leaves paint set to the
	 * last size tried.
	 */
	private static float autofitSize(CharSequence text, TextPaint paint,
			float availableWidth, int maxLines, float low, float high,
			float precision, DisplayMetrics displayMetrics) {
		float mid = (low + high) / 2.0f;
		int lineCount = 1;
		StaticLayout layout = null;

		// With COMPLEX_UNIT_PX the size passes through unchanged, so mid is already in pixels.
		paint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, mid,
				displayMetrics));
		// if we have multiple lines, get the StaticLayout, so we can check the
		// lineCount while we're here.
		// otherwise, we can just use measureText

		if (maxLines != 1) {
			layout = new StaticLayout(text, paint, (int) availableWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}

		if (lineCount > maxLines) {
			// textSize is too large

			// stop once the search range is narrower than the precision
			return (high - low < precision) ? low : autofitSize(text, paint,
					availableWidth, maxLines, low, mid, precision,
					displayMetrics);

		} else if (lineCount < maxLines) {
			// textSize is too small
			return autofitSize(text, paint, availableWidth, maxLines, mid,
					high, precision, displayMetrics);

		} else {
			// the text fits nicely, but make sure it's not too wide
			float maxLineWidth = 0;

			if (maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());

			} else {
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}

			// stop once the search range is narrower than the precision
			if ((high - low) < precision) {
				return low;

			} else if (maxLineWidth > availableWidth) {
				return autofitSize(text, paint, availableWidth, maxLines, low,
						mid, precision, displayMetrics);

			} else if (maxLineWidth < availableWidth) {
				return autofitSize(text, paint, availableWidth, maxLines, mid,
						high, precision, displayMetrics);

			} else {
				// The widest line exactly matches the width, so mid is the answer.
				return mid;
			}
		}
	}

	/**
	 * Returns 1 for single-line views and the view's maxLines on API 16 and later. Below API 16,
	 * where getMaxLines does not exist, it returns -1, and autofit then does nothing.
	 */
	private static int resolveMaxLines(TextView textView) {
		int maxLines = -1;
		// check for single line, if true then maxLines is 1
		TransformationMethod method = textView.getTransformationMethod();

		if (method != null) {
			if (method instanceof SingleLineTransformationMethod) {
				maxLines = 1;

			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					maxLines = textView.getMaxLines();
				}
			}

		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// No transformation method, so use maxLines.
			maxLines = textView.getMaxLines();
		}

		return maxLines;
	}

	/**
	 * Line count of the text wrapped to width at the given pixel size. It also sets that size on
	 * paint.
	 */
	private static int getLineCount(CharSequence text, TextPaint paint,
			float size, float width, DisplayMetrics displayMetrics) {
		paint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
		StaticLayout layout = new StaticLayout(text, paint, (int) width,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}

	/**
	 * Static method used to create an instance of AutofitHelper and attach it
	 * to the passed TextView.
	 * 
	 * @param view
	 *            TextView to be auto-sized
	 * @param attrs
	 *            AttributeSet containing parameters from XML
	 * @param defStyle
	 *            Default style resource, passed directly into
	 *            obtainStyledAttributes()
	 * @return AutofitHelper instance
	 */
	public static AutofitHelper create(TextView view, AttributeSet attrs,
			int defStyle) {
		AutofitHelper instance = new AutofitHelper(view);
		// The enabled field starts false, so only a true value here registers the listeners and
		// refits; false leaves the view untouched.
		boolean enabled = true;

		if (attrs != null) {
			Context context = view.getContext();
			// This is an int because getDimensionPixelSize takes an int fallback. The current
			// value is kept when the attribute is absent.
			int minTextSize = (int) instance.getMinTextSize();
			float precision = instance.getPrecision();

			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.AutofitTextView, defStyle, 0);
			enabled = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
			ta.recycle();

			// After getDimensionPixelSize the value is already in pixels, so it is passed as PX.
			instance.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
					.setPrecision(precision);
		}

		// sets the enabled flag and, when enabled, registers the listeners
		instance.setEnabled(enabled);
		return instance;
	}

	private void notifySizeChanged(float textSize, float oldTextSize) {

		if (listeners == null) {
			return;
		}

		for (OnSizeChangeListener listener : listeners) {
			listener.onTextSizeChange(textSize, oldTextSize);
		}
	}

	/**
	 * Shrinks the view's text until it fits maxLines within its padded width, never above
	 * maxTextSize and never below minTextSize. Integer.MAX_VALUE is what TextView reports when
	 * lines are unlimited.
	 */
	private static void autofit(TextView view, TextPaint paint, float minTextSize,
			float maxTextSize, int maxLines, float precision) {
		// Skip when maxLines is unset or unlimited.
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			return;
		}

		// Get width reduced by horizontal padding.
		int availableWidth = view.getWidth()
				- view.getPaddingLeft() - view.getPaddingRight();

		// Width is zero before the first layout; the layout listener refits once a size is known.
		if (availableWidth <= 0) {
			return;
		}

		CharSequence text = view.getText();
		TransformationMethod method = view.getTransformationMethod();

		// Measure the text as displayed, since a transformation can change it, such as the
		// single-line method turning line breaks into spaces.
		if (method != null) {
			text = method.getTransformation(text, view);
		}

		Context context = view.getContext();
		Resources r = Resources.getSystem();

		if (context != null) {
			r = context.getResources();
		}

		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		// Copy the view's paint so the typeface and other styles match what is drawn; only the
		// size is varied.
		paint.set(view.getPaint());
		paint.setTextSize(maxTextSize);

		// Search from 0 to maxTextSize only when the text overflows at the maximum size; otherwise
		// the maximum is kept.
		if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > availableWidth)
				|| getLineCount(text, paint,
						maxTextSize, availableWidth, displayMetrics) > maxLines) {
			maxTextSize = autofitSize(text, paint,
					availableWidth, maxLines, 0, maxTextSize, precision,
					displayMetrics);
		}

		// The minimum wins over fitting, so text may still overflow at minTextSize.
		if (maxTextSize < minTextSize) {
			maxTextSize = minTextSize;
		}

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
	}

	/**
	 * Refits only when the value actually changes; the other setters follow the same rule.
	 */
	private void applyMinTextSize(float size) {
		if (size != minTextSize) {
			minTextSize = size;
			refit();
		}
	}

	private void refit() {
		float oldSize = textView.getTextSize();
		// Skip values coming into textSize while we're refitting.
		updating = true;
		autofit(textView, paint, minTextSize,
				maxTextSize, maxLines, precision);
		updating = false;
		float newSize = textView.getTextSize();

		if (newSize != oldSize) {
			notifySizeChanged(newSize, oldSize);
		}
	}

	private void applyMaxTextSize(float size) {
		if (size != maxTextSize) {
			maxTextSize = size;
			refit();
		}
	}

	private void setOriginalTextSize(float size) {
		if (originalTextSize != size) {
			originalTextSize = size;
		}
	}

	/**
	 * Width can change on any layout pass, so every layout change triggers a refit.
	 */
	private class LayoutChangeListener implements View.OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View view, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			refit();
		}
	}

	/**
	 * Refits on every text edit, so each keystroke runs a new search.
	 */
	private class TextChangeWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			refit();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// don't care, do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			// don't care, do nothing
		}
	}

	/** Returns the minimum size (in pixels) of the text. */
	public float getMinTextSize() {
		return minTextSize;
	}

	public float getPrecision() {
		return precision;
	}

	/** Returns the maximum size (in pixels) of the text. */
	public float getMaxTextSize() {
		return maxTextSize;
	}

	/**
	 * Set the lower text size limit and invalidate the view.
	 * 
	 * @param unit
	 *            {@link TypedValue} dimension unit
	 * @param size
	 *            size in the given unit
	 */
	public AutofitHelper setMinTextSize(int unit, float size) {
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null) {
			r = context.getResources();
		}

		applyMinTextSize(TypedValue.applyDimension(unit, size,
				r.getDisplayMetrics()));
		return this;
	}

	/**
	 * Set the upper text size limit in scaled pixels and invalidate the view.
	 * 
	 * @param size
	 *            size in sp
	 */
	public AutofitHelper setMaxTextSize(float size) {
		return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Set the upper text size limit and invalidate the view.
	 * 
	 * @param unit
	 *            {@link TypedValue} dimension unit
	 * @param size
	 *            size in the given unit
	 */
	public AutofitHelper setMaxTextSize(int unit, float size) {
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null) {
			r = context.getResources();
		}

		applyMaxTextSize(TypedValue.applyDimension(unit, size,
				r.getDisplayMetrics()));
		return this;
	}

	/**
	 * Sets the precision for determining text sizes.
	 * 
	 * @param precision
	 * 
	 * 
	 * The lower the precision, the more accurate the size, but the more costly
	 * it is to compute.
	 */
	public AutofitHelper setPrecision(float precision) {
		if (this.precision != precision) {
			this.precision = precision;
			refit();
		}

		return this;
	}

	public AutofitHelper setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			refit();
		}

		return this;
	}

	/**
	 * Records an outside size request as the size to restore. It is ignored while refit applies
	 * its own size, so a fitted value never replaces it.
	 */
	public void setTextSize(int unit, float size) {
		if (updating) {
			return;
		}

		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null) {
			r = context.getResources();
		}

		setOriginalTextSize(TypedValue.applyDimension(unit, size,
				r.getDisplayMetrics()));
	}

	/**
	 * Duplicates are kept. Each registration is notified once per change, in the order added.
	 */
	public AutofitHelper addOnSizeChangeListener(OnSizeChangeListener listener) {

		if (listeners == null) {
			listeners = new ArrayList<OnSizeChangeListener>();
		}

		listeners.add(listener);
		return this;
	}

	/**
	 * Sets the state of autofitting ability. If set to false, autofitting will
	 * disable. If set to true, autofitting will be enabled and the view will be
	 * refit immediately.
	 */
	public AutofitHelper setEnabled(boolean enabled) {

		// Listeners are added or removed only on a real state change, so repeated calls never
		// register twice.
		if (this.enabled != enabled) {
			this.enabled = enabled;

			if (enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutListener);
				refit();

			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutListener);
				// Disabling restores the last size recorded from outside fitting.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						originalTextSize);
			}
		}

		return this;
	}
}
