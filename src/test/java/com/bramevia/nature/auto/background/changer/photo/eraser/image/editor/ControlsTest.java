/*
 * Exercises four custom controls under Robolectric: ImageListPreference's dialog rows and stored
 * value, MyImagePreference binding its text and image fields, AutofitTextView shrinking between
 * its starting and minimum size, and SeekBarColorPicker turning progress into a colour ramp. The
 * two preference tests build a bare Host activity and attach a fresh PreferenceScreen through the
 * screen helper, so an added preference shows up as a row of the activity's list view. The two
 * drawing tests run in native graphics mode, so text is really measured and the bar's gradient is
 * really drawn into pixels.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.autofittext.AutofitTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * An empty PreferenceActivity, so Robolectric can build an activity whose list view hosts the
     * preference under test.
     */
    public static class Host extends PreferenceActivity {
    }

    /**
     * Creates a screen from the activity's own PreferenceManager and installs it. A preference
     * must be added to the returned screen before its row can be clicked or its view bound.
     */
    private static PreferenceScreen screen(PreferenceActivity host) {
        PreferenceScreen screen = host.getPreferenceManager().createPreferenceScreen(host);
        host.setPreferenceScreen(screen);
        return screen;
    }

    @Test
    public void imageListPreferenceShowsImageRowsAndStoresClickedValue() {
        // setup() takes the activity through create, start and resume, so its list view exists
        // before anything is clicked.
        final PreferenceActivity host = Robolectric.buildActivity(Host.class).setup().get();
        // The app ships no array for entryImages: this context supplies one in the form ImageListPreference parses.
        final Resources images = new Resources(host.getAssets(), host.getResources().getDisplayMetrics(),
                host.getResources().getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // android.R.array.phoneTypes is only a real array id that the attribute below can
                // reference. Only that id is redirected and any other id falls through to the real
                // resources. The three names line up by position with the three entries and values
                // set below.
                return id == android.R.array.phoneTypes
                        ? new String[]{"drawable/bg_1.png", "drawable/bg_2.png", "drawable/bg_3.png"}
                        : super.getStringArray(id);
            }
        };
        // The wrapper keeps the host for everything except resources, which come from the
        // overriding Resources above.
        Context context = new ContextWrapper(host) {
            @Override
            public Resources getResources() {
                return images;
            }
        };
        // entryImages points at the redirected id, so the preference reads the three image names
        // when it is constructed.
        ImageListPreference pref = new ImageListPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.entryImages, "@android:array/phoneTypes").build());
        pref.setKey("bg");
        pref.setEntries(new CharSequence[]{"Forest", "Sea", "Sky"});
        pref.setEntryValues(new CharSequence[]{"0", "1", "2"});
        screen(host).addPreference(pref);
        // Idling the main looper lets the list view pick up the new preference before its row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // Position 0 is the only row, so clicking it opens this preference's dialog.
        host.getListView().performItemClick(null, 0, 0);
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Row 1 is built straight from the dialog's adapter without a layout pass. It must show
        // bg_2 and "Sea", and the test expects it checked before any choice is made while row 2 is
        // not.
        View row = rows.getAdapter().getView(1, null, rows);
        // getCreatedFromResId ties the row's drawable back to the resource named by
        // "drawable/bg_2.png".
        assertEquals(R.drawable.bg_2, shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
        CheckedTextView text = row.findViewById(R.id.list_text);
        assertEquals("Sea", text.getText().toString());
        assertTrue(text.isChecked());
        assertFalse(((CheckedTextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.list_text)).isChecked());

        // Clicking the third row chooses the entry value "2".
        rows.performItemClick(null, 2, 2);
        // The row click closes the dialog with a Runnable posted on its decor view, which did not run under Robolectric.
        pref.getDialog().dismiss();
        // Idling after the dismiss runs the dismissal callbacks, so the chosen value is stored
        // before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored string is the entry value at the clicked position, not its label "Sky".
        assertEquals("2", pref.getSharedPreferences().getString("bg", null));
    }

    @Test
    public void imagePreferenceBindsTextAndImage() {
        PreferenceActivity host = Robolectric.buildActivity(Host.class).setup().get();
        // text and imageResId are plain fields, set before the view is bound so getView can show
        // them.
        MyImagePreference pref = new MyImagePreference(host);
        pref.text = "More apps";
        pref.imageResId = R.drawable.ic_more;
        pref.setLayoutResource(R.layout.image_preference);
        screen(host).addPreference(pref);
        // A null convertView makes getView inflate image_preference afresh and bind it.
        View row = pref.getView(null, host.getListView());
        TextView text = row.findViewById(R.id.recommend_text);
        ImageView image = row.findViewById(R.id.recommend_image);

        assertEquals("More apps", text.getText().toString());
        assertEquals(R.drawable.ic_more, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autofitTextShrinksToWidthButNotBelowMinimum() {
        Context app = RuntimeEnvironment.getApplication();
        // The view starts at 40sp with a floor of 12sp.
        AutofitTextView view = new AutofitTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "40sp").addAttribute(R.attr.minTextSize, "12sp").build());
        float start = view.getTextSize();
        // getTextSize reports pixels, so the 12sp floor is converted with the same display metrics
        // before it is compared.
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, app.getResources().getDisplayMetrics());
        view.setText("Photo Background Eraser");
        view.setMaxLines(1);
        // An exact width of 200 pixels and a single line force the title to fit by shrinking; the
        // height is left unspecified.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 200, view.getMeasuredHeight());
        // The three-word title fits somewhere strictly between the starting size and the floor.
        assertTrue(view.getTextSize() < start);
        assertTrue(view.getTextSize() > min);

        // A text this long cannot fit in 200 pixels even at the floor, so the size clamps to
        // exactly 12sp in pixels. Setting the text after layout is enough to refit it, without a
        // further measure.
        view.setText("Photo Background Eraser: every title on the splash screen, and then some more words");
        assertEquals(min, view.getTextSize(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourBarMapsSegmentEdgesToRampColours() {
        SeekBarColorPicker bar = new SeekBarColorPicker(RuntimeEnvironment.getApplication());
        // Each pair marks the first and last step of a 256-step segment, and segment k spans 256k
        // to 256k+255. For example 0 is black and 255 is blue, then 256 starts again at blue and
        // 511 reaches green. The ramp runs black, blue, green, cyan, red, magenta, yellow, and
        // ends at white at getMax().
        int[] progress = {0, 255, 256, 511, 512, 767, 768, 1023, 1024, 1279, 1280, 1535, 1536, bar.getMax()};
        int[] colour = {Color.BLACK, Color.BLUE, Color.BLUE, Color.GREEN, Color.GREEN, Color.CYAN, Color.CYAN,
                Color.RED, Color.RED, Color.MAGENTA, Color.MAGENTA, Color.YELLOW, Color.YELLOW, Color.WHITE};
        // one pixel of the bar's gradient per progress step
        bar.layout(0, 0, bar.getMax() + 1, 20);
        // The bitmap is getMax()+1 pixels wide, so the x coordinate equals the progress for every
        // value from 0 to getMax().
        Bitmap shown = Bitmap.createBitmap(bar.getMax() + 1, 20, Bitmap.Config.ARGB_8888);
        // The drawable's bounds must match the bitmap's width, or the gradient would be stretched
        // and pixel x would no longer equal progress x.
        bar.getProgressDrawable().setBounds(0, 0, shown.getWidth(), 20);
        bar.getProgressDrawable().draw(new Canvas(shown));
        for (int i = 0; i < progress.length; i++) {
            // Calls the listener directly, as a user drag would report it, which sets the current
            // colour.
            bar.onProgressChanged(bar, progress[i], true);
            assertEquals("progress " + progress[i], colour[i], bar.getCurrentColor());
            int pixel = shown.getPixel(progress[i], 10);
            for (int shift = 0; shift < 24; shift += 8) {
                // Shifts 0, 8 and 16 compare the blue, green and red bytes, with a tolerance of 3
                // for gradient rounding; alpha is not compared.
                assertEquals("bar at " + progress[i], colour[i] >> shift & 0xff, pixel >> shift & 0xff, 3);
            }
        }
    }
}
