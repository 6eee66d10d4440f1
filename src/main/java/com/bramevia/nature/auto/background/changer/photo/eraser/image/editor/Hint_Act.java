/*
 * Shows a static hints screen: it inflates the hint layout and looks up its cards, texts and
 * button into public fields. Only the close image gets a click listener, which calls onBackPressed
 * so the screen closes like the system back key.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The public view fields are null until onCreate has run, because they are filled only by its
 * findViewById calls.
 */
public class Hint_Act extends AppCompatActivity {
    public ImageView closeButton;
    public ImageButton collimButton;
    public TextView collText;
    public TextView collLngText;
    public CardView frameCard;
    public CardView sizeCard;
    public CardView collageCard;
    public CardView bgCard;
    public CardView effectsCard;

    @Override
    public void onBackPressed() {
        // Only defers to the default back handling, which finishes this activity; the close image
        // uses the same path.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first; each findViewById below returns null until it is.
        setContentView(R.layout.activity_hint_);
        frameCard = (CardView) findViewById(R.id.framecard);
        sizeCard = (CardView) findViewById(R.id.sizecard);
        collageCard = (CardView) findViewById(R.id.collagecard);
        bgCard = (CardView) findViewById(R.id.bgcard);
        effectsCard = (CardView) findViewById(R.id.effectscard);
        closeButton = (ImageView) findViewById(R.id.closeacth);
        collimButton = (ImageButton) findViewById(R.id.collim);
        collText = (TextView) findViewById(R.id.colltxt);
        collLngText = (TextView) findViewById(R.id.colllngtxt);

        // None of the looked-up cards or texts get listeners here, so the close image is the only
        // control this screen wires up.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
