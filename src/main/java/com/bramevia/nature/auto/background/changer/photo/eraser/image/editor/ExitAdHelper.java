/*
 * Builds and shows the exit confirmation dialog each time it is asked, and passes the user's
 * answer to the registered listener. The dialog's grid is filled from the exit promo list the sync
 * has stored. The activity given at construction hosts the dialog and is the reader's context.
 * setExitListener must be called before either button can be tapped.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.adapter.GridAdapter;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ads.AdSyncThread;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model.AdItem;

import java.util.ArrayList;

/**
 * The exit question: a dialog with the stored exit promos and Yes / No, reported to the
 * ExitListener.
 */
public class ExitAdHelper {

    /**
     * Receives the answer. Each method is called from a click handler, on the main thread, after
     * the dialog has been dismissed.
     */
    public interface ExitListener {
        void onExitConfirmed();

        void onExitCancelled();
    }

    Activity activity;
    ExitListener exitListener;

    public ExitAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * A new Dialog is built on every call, so the promo grid shows the stored file as it is at
     * that moment.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        // The stored exit list (type 0), read with the sync's own parser; the thread is not started.
        AdSyncThread reader = new AdSyncThread(activity, null);
        String data = reader.readAdsFile(0);
        ArrayList<AdItem> exitAds = new ArrayList<AdItem>();
        // An empty read leaves the grid with no items, and the parser is never handed an empty
        // string.
        if (data.length() > 0) {
            exitAds = reader.parseAdsByType(data, 0);
        }
        GridView gridView = (GridView) dialog.findViewById(R.id.exit_grid);
        gridView.setAdapter(new GridAdapter(activity, exitAds, 1));

        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so a listener that finishes the activity does not
                // leave it showing. LaunchPage's listener calls finishAffinity.
                dialog.dismiss();
                exitListener.onExitConfirmed();
            }
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitListener.onExitCancelled();
            }
        });
        dialog.show();
    }
}
