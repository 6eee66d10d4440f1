/*
 * Builder-style loading overlay. create() and the chained setters record settings, and the first
 * show() turns them into a Dialog that later show() and dismiss() calls reuse. Both calls go
 * through runOnMain, which runs the work at once on the main thread and posts it from any other
 * thread. The dialog is therefore only touched on the main thread. Settings changed after the
 * first show() do not reach the cached dialog.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.KprogressHUD;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress HUD: a dimmed, non-cancelable dialog with a spinner and a label. show() and dismiss()
 * may be called from any thread; they run on the main thread.
 */
public class ProgressHud {

    public enum HudStyle {
        SPIN_DETERMINATE
    }

    private final Context context;
    /**
     * Bound to the main looper, so it posts to the main thread whichever thread built the HUD.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HudStyle style = HudStyle.SPIN_DETERMINATE;
    private String label;
    /**
     * Window dim runs from 0 (none) to 1 (black). FLAG_DIM_BEHIND is always set, but at the
     * default 0 nothing behind the dialog is darkened.
     */
    private float dimAmount = 0.0F;
    private Dialog dialog;

    private ProgressHud(Context context) {
        this.context = context;
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    public ProgressHud setStyle(HudStyle style) {
        this.style = style;
        return this;
    }

    public ProgressHud setLabel(String label) {
        this.label = label;
        return this;
    }

    public ProgressHud setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public void show() {
        runOnMain(new Runnable() {
            public void run() {
                // Built lazily on the first show, using the label and dim amount set up to that
                // point.
                if (dialog == null) {
                    dialog = buildDialog();
                }
                // A repeated show() leaves an already visible dialog alone.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            public void run() {
                // Nothing to do when show() never built the dialog or when the HUD is already
                // hidden.
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // The window already went away with its activity.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread. Running directly there
        // avoids deferring the work to a later turn of the loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private Dialog buildDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, for example 32 at density 2.0. Half of this value separates the label
        // from the spinner.
        int padding = Math.round(16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 204 of 255, about 80% opaque, so the box stays dark even when nothing
        // behind it is dimmed.
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        // SPIN_DETERMINATE, the one style, is a spinning wheel.
        box.addView(new ProgressBar(context));
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setPadding(0, padding / 2, 0, 0);
            box.addView(labelView);
        }

        Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(box);
        // Back presses and outside taps cannot close it; only dismiss() can.
        hud.setCancelable(false);
        Window window = hud.getWindow();
        // The transparent window background lets only the rounded box show, without the dialog's
        // default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return hud;
    }
}
