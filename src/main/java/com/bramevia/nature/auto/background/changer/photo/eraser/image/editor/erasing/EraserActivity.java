/*
 * Runs the photo background-erasing screen. onCreate takes the bitmap from
 * ImageActivity.resultBitmap, wires the views and waits for the parent layout's first global
 * layout to learn its size. importImage then scales and centres the image on a worker thread. When
 * its progress dialog is dismissed, the activity either returns to LaunchPage or calls
 * setupEraserView, which builds the EraserImageView, a tinted restore overlay and a ShaderPreview.
 * Tool clicks pass through onClick, which calls selectTool to swap the visible controls and gives
 * the view a mode number. The Done button stores the view's final bitmap in the public static
 * finalBitmap before MainActivity starts.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.erasing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.Hint_Act;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ImageCroper.ImageActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.KprogressHUD.ProgressHud;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.LaunchPage;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.MainActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;

/**
 * Acts as its own click listener: initViews registers this for most buttons and layouts, and
 * onClick dispatches on the view id.
 */
public class EraserActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static EraserActivity instance;
	private Animation slideDown;
	private Animation slideUp;
	private ImageButton autoButton;
	private LinearLayout autoButtonLayout;
	private ImageButton backButton;
	private ImageButton brushButton;
	private ImageButton upButton;
	private EraserImageView eraserView;
	private ImageView restoreOverlay;
	private ImageButton eraseButton;
	private LinearLayout eraseButtonLayout;
	private TextView headerText;
	private int maxHeight;
	private RelativeLayout insideCutLayout;
	private Button lassoButton;
	private LinearLayout lassoButtonLayout;
	private LinearLayout lassoCutLayout;
	private LinearLayout offsetSeekLayout;
	private TableRow thresholdSeekRow;
	private TableRow undoRedoRow;
	private RelativeLayout mainLayout;
	private SeekBar offsetSeekBar;
	private SeekBar offsetSeekBar1;
	private SeekBar offsetSeekBar2;
	private RelativeLayout offsetSeekBarLayout;
	private RelativeLayout outsideCutLayout;
	private SeekBar radiusSeekBar;
	private ImageButton redoButton;
	private ImageButton resetButton;
	private RelativeLayout redoLayout;
	private RelativeLayout undoLayout;
	private RelativeLayout radiusLayout;
	private RelativeLayout downLayout;
	private RelativeLayout downButtonsLayout;
	private RelativeLayout seekContainer;
	private RelativeLayout upButtonsLayout;
	private ImageButton restoreButton;
	private LinearLayout restoreButtonLayout;
	private LinearLayout doneButton;
	private ShaderPreview shaderPreview;
	/**
	 * Written by the import worker thread and read by the progress dialog's dismiss listener on
	 * the UI thread.
	 */
	private boolean importFailed = false;
	private ImageView tbgImage;
	private SeekBar thresholdSeekBar;
	private TextView descText;
	private TextView redoText;
	private TextView undoText;
	private ImageButton undoButton;
	private int screenWidth;
	private ImageButton zoomButton;
	private SeekBar brushSeekBar;
	private CheckBox checkBox;
	private TextView radiusText;
	private ProgressHud progressHud;
	private ImageButton helpButton;
	/**
	 * Decoded from R.drawable.tbg in the delayed runnable just before importImage starts; this
	 * class does not read it again.
	 */
	public static Bitmap backgroundBitmap = null;
	/**
	 * Filled from eraserView.getFinalBitmap() when the Done animation ends; a null value closes
	 * this screen instead of opening MainActivity.
	 */
	public static Bitmap finalBitmap;
	/**
	 * Starts at 1 and onCreate sets it to 2.
	 */
	public static int screenState = 1;
	/**
	 * Size of the scaled image before it is centred on the layout-sized canvas.
	 */
	public static int imageHeight;
	public static int imageWidth;
	/**
	 * Mutable copy of the scaled, uncentred image; createRestoreOverlay draws it into both the
	 * overlay and the shader source.
	 */
	public static Bitmap originalBitmap = null;
	/**
	 * Rebuilt by every createRestoreOverlay call from a layout-sized copy of originalBitmap, tiled
	 * with REPEAT in both directions.
	 */
	public static BitmapShader bitmapShader;
	public static LinearLayout zoomButtonLayout = null;
	public static boolean doneClicked = false;
	/**
	 * Written only by BrushSizeListener, which never stores a value below 5; it stays 10 until the
	 * brush bar is moved.
	 */
	public static int brushSize = 10;
	public static boolean checkBoxChecked = false;
	public static RelativeLayout autoHint = null;
	public static RelativeLayout eraseHint = null;
	/**
	 * selectTool sets it to 1 for the zoom tool and to 0 for erase, auto, lasso and restore.
	 */
	public static int zoomState = 0;
	public static RelativeLayout headerLayout;
	/**
	 * Set to 1 when the user closes a hint. Being static, the value outlives this activity
	 * instance, and onCreate does not reset it.
	 */
	public static int autoHintClosed = 0;
	public static int eraseHintClosed = 0;
	/**
	 * False for the auto tool and at onCreate; erase, restore, zoom and lasso set it true.
	 */
	public static boolean manualMode = false;
	/**
	 * Holds the input from ImageActivity, then the scaled copy, then the centred layout-sized
	 * canvas, and is recycled at the end of setupEraserView.
	 */
	private Bitmap sourceBitmap = null;
	/**
	 * Parallel arrays indexed 0 auto, 1 erase, 2 restore, 3 lasso, 4 zoom; selectTool highlights
	 * by matching ids in buttonLayouts and recolours the same index in buttonTexts.
	 */
	private View[] buttonLayouts = new View[5];
	/**
	 * Second set of tool layouts; their *_lay1 ids select a tool in onClick without sliding the
	 * button panel down.
	 */
	private View[] buttonLayoutsAlt = new View[5];
	private TextView[] buttonTexts = new TextView[5];
	public Uri imageUri;
	SharedPreferences prefs;
	ImageView hintClose;
	ImageView eraseHintClose;
	SharedPreferences preferences;
	/**
	 * Measured size of main_rel_parent, assigned in the first global layout callback; both stay 0
	 * until then, and the import only starts after that callback.
	 */
	int layoutWidth;
	int layoutHeight;
	RelativeLayout parentLayout;

	/**
	 * Preference file holding the three "don't show again" flags of the animated help dialogs.
	 */
	public final String prefName = "MyPreference";

	/**
	 * Must run after setContentView, because every lookup here reads the inflated activity_eraser
	 * layout. It finds the views, registers listeners and leaves undo and redo disabled until the
	 * eraser view reports counts.
	 */
	private void initViews() {
		this.offsetSeekBarLayout = ((RelativeLayout) findViewById(R.id.offset_seekbar_lay));
		this.seekContainer = ((RelativeLayout) findViewById(R.id.rel_seek_container));
		this.autoButtonLayout = ((LinearLayout) findViewById(R.id.auto_btn_rel));
		this.eraseButtonLayout = ((LinearLayout) findViewById(R.id.erase_btn_rel));
		this.restoreButtonLayout = ((LinearLayout) findViewById(R.id.restore_btn_rel));
		this.lassoButtonLayout = ((LinearLayout) findViewById(R.id.lasso_btn_rel));
		EraserActivity.zoomButtonLayout = ((LinearLayout) findViewById(R.id.zoom_btn_rel));
		this.headerText = ((TextView) findViewById(R.id.headertext));
		this.descText = ((TextView) findViewById(R.id.txt_desc));
		this.mainLayout = ((RelativeLayout) findViewById(R.id.main_rel));
		this.thresholdSeekRow = ((TableRow) findViewById(R.id.lay_threshold_seek));
		this.undoRedoRow = ((TableRow) findViewById(R.id.erse_und_red));
		this.offsetSeekLayout = ((LinearLayout) findViewById(R.id.lay_offset_seek));
		this.lassoCutLayout = ((LinearLayout) findViewById(R.id.lay_lasso_cut));
		this.insideCutLayout = ((RelativeLayout) findViewById(R.id.inside_cut_lay));
		this.outsideCutLayout = ((RelativeLayout) findViewById(R.id.outside_cut_lay));
		this.undoButton = ((ImageButton) findViewById(R.id.btn_undo));
		this.redoButton = ((ImageButton) findViewById(R.id.btn_redo));
		this.resetButton = ((ImageButton) findViewById(R.id.btn_reset));
		this.undoLayout = ((RelativeLayout) findViewById(R.id.lay_undo));
		this.redoLayout = ((RelativeLayout) findViewById(R.id.lay_redo));
		this.radiusLayout = ((RelativeLayout) findViewById(R.id.radius_lay));
		this.upButton = ((ImageButton) findViewById(R.id.btn_up));
		this.upButtonsLayout = ((RelativeLayout) findViewById(R.id.rel_up_btns));
		this.downButtonsLayout = ((RelativeLayout) findViewById(R.id.rel_down_btns));
		this.downLayout = ((RelativeLayout) findViewById(R.id.rel_down));
		this.autoButton = ((ImageButton) findViewById(R.id.auto_btn));
		this.eraseButton = ((ImageButton) findViewById(R.id.erase_btn));
		this.restoreButton = ((ImageButton) findViewById(R.id.restore_btn));
		this.lassoButton = ((Button) findViewById(R.id.lasso_btn));
		this.zoomButton = ((ImageButton) findViewById(R.id.zoom_btn));
		this.backButton = ((ImageButton) findViewById(R.id.btn_back));
		this.doneButton = ((LinearLayout) findViewById(R.id.btn_done));
		this.brushButton = ((ImageButton) findViewById(R.id.btn_brush));
		this.brushButton.setOnClickListener(this);
		this.tbgImage = ((ImageView) findViewById(R.id.tbg_img));
		this.undoText = ((TextView) findViewById(R.id.txt_undo));
		this.redoText = ((TextView) findViewById(R.id.txt_redo));
		this.upButton.setOnClickListener(this);
		this.downLayout.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.undoButton.setOnClickListener(this);
		this.redoButton.setOnClickListener(this);
		this.redoLayout.setOnClickListener(this);
		this.undoLayout.setOnClickListener(this);
		// Undo and redo start disabled; updateUndoRedo re-enables the two buttons once the eraser
		// view reports something to undo or redo.
		this.undoButton.setEnabled(false);
		this.redoButton.setEnabled(false);
		this.redoLayout.setEnabled(false);
		this.undoLayout.setEnabled(false);
		this.doneButton.setOnClickListener(this);
		this.eraseButton.setOnClickListener(this);
		this.eraseButtonLayout.setOnClickListener(this);
		EraserActivity.zoomButtonLayout.setOnClickListener(this);
		this.restoreButtonLayout.setOnClickListener(this);
		this.lassoButtonLayout.setOnClickListener(this);
		this.autoButton.setOnClickListener(this);
		this.autoButtonLayout.setOnClickListener(this);
		this.lassoButton.setOnClickListener(this);
		this.restoreButton.setOnClickListener(this);
		this.zoomButton.setOnClickListener(this);
		this.insideCutLayout.setOnClickListener(this);
		this.outsideCutLayout.setOnClickListener(this);
		this.buttonLayouts[0] = findViewById(R.id.auto_btn_lay);
		this.buttonLayouts[1] = findViewById(R.id.erase_btn_lay);
		this.buttonLayouts[2] = findViewById(R.id.restore_btn_lay);
		this.buttonLayouts[3] = findViewById(R.id.lasso_btn_lay);
		this.buttonLayouts[4] = findViewById(R.id.zoom_btn_lay);
		this.buttonTexts[0] = findViewById(R.id.auto_btn_txt);
		this.buttonTexts[1] = findViewById(R.id.erase_btn_txt);
		this.buttonTexts[2] = findViewById(R.id.restore_btn_txt);
		// Index 3 reuses the lasso Button itself as the text view, which works because Button
		// extends TextView.
		this.buttonTexts[3] = findViewById(R.id.lasso_btn);
		this.buttonTexts[4] = findViewById(R.id.zoom_btn_txt);
		this.buttonLayoutsAlt[0] = findViewById(R.id.auto_btn_lay1);
		this.buttonLayoutsAlt[1] = findViewById(R.id.erase_btn_lay1);
		this.buttonLayoutsAlt[2] = findViewById(R.id.restore_btn_lay1);
		this.buttonLayoutsAlt[3] = findViewById(R.id.lasso_btn_lay1);
		this.buttonLayoutsAlt[4] = findViewById(R.id.zoom_btn_lay1);
		for (View alt : this.buttonLayoutsAlt) {
			alt.setOnClickListener(this);
		}
		this.offsetSeekBar = ((SeekBar) findViewById(R.id.offset_seekbar));
		this.offsetSeekBar1 = ((SeekBar) findViewById(R.id.offset_seekbar1));
		// Starting at 150 means the shared listener computes an offset of 0 for this bar.
		this.offsetSeekBar1.setProgress(150);
		this.offsetSeekBar2 = ((SeekBar) findViewById(R.id.offset_seekbar2));
		// Progress 150 is the centre of the offset bars, i.e. zero offset
		SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The bars can be moved before setupEraserView creates the view, so changes are
				// ignored until then.
				if (eraserView != null) {
					// Subtracting 150 centres the bar: progress 170 gives offset 20, progress 100
					// gives offset -50.
					int offsetProgress = progress - 150;
					eraserView.setOffset(offsetProgress);
					eraserView.invalidate();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		// All three offset bars share one listener, so whichever bar is visible for the current
		// tool drives the same view offset.
		this.offsetSeekBar.setOnSeekBarChangeListener(offsetListener);
		this.offsetSeekBar1.setOnSeekBarChangeListener(offsetListener);
		this.offsetSeekBar2.setOnSeekBarChangeListener(offsetListener);
		this.radiusSeekBar = ((SeekBar) findViewById(R.id.radius_seekbar));
		this.radiusSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (eraserView != null) {
							// The radius is progress plus 2, so progress 0 still gives a radius of
							// 2 and progress 25 gives 27.
							int radiusProgrss = progress + 2;
							eraserView.setRadius(radiusProgrss);
							eraserView.invalidate();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		this.thresholdSeekBar = ((SeekBar) findViewById(R.id.threshold_seekbar));
		this.thresholdSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// The threshold is only applied when the thumb is released, not while
					// dragging; progress 15 becomes a threshold of 25.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (eraserView != null) {
							int thresoldProgrss = seekBar.getProgress() + 10;
							eraserView.setThreshold(thresoldProgrss);
						}
					}
				});
		// resetImage runs on the UI thread through runOnUiThread; the worker thread then sleeps
		// 500 ms and ends.
		this.resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Thread(new Runnable() {
					public void run() {
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									eraserView.resetImage();
								}
							});
							Thread.sleep(500L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Runs the import on a worker thread behind a non-cancelable progress dialog. It reads
	 * sourceBitmap, not the Uri, which is only stored in imageUri. It needs layoutWidth and
	 * layoutHeight to be measured first, which is why onCreate starts it from the global layout
	 * callback.
	 */
	private void importImage(Uri uri) {
		this.imageUri = uri;
		this.importFailed = false;
		final ProgressDialog progressDialog = ProgressDialog.show(this,
				"", getResources().getString(R.string.importing_image), true);
		progressDialog.setCancelable(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Scales when either side exceeds the bounds, or when both are below them.
					// With screenWidth 1080 and maxHeight 1800, a 2000x1000 image is scaled and a
					// 500x500 image is scaled, but a 1080x500 image is kept because its width
					// equals the bound.
					if ((sourceBitmap.getWidth() > screenWidth)
							|| (sourceBitmap.getHeight() > maxHeight)
							|| ((sourceBitmap.getWidth() < screenWidth) && (sourceBitmap.getHeight() < maxHeight))) {
						sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, screenWidth, maxHeight);
					}
					// A null bitmap at this point marks the import as failed, and the dismiss
					// listener handles that case.
					if (sourceBitmap == null) {
						importFailed = true;
					}
					if (sourceBitmap != null) {
						// The uncentred copy is taken before sourceBitmap is replaced by the
						// centred canvas, because createRestoreOverlay centres originalBitmap
						// itself.
						originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
						imageWidth = sourceBitmap.getWidth();
						imageHeight = sourceBitmap.getHeight();
						// Centre the image on a transparent canvas the size of the parent layout
						Bitmap centredBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight,
								sourceBitmap.getConfig());
						Canvas canvas = new Canvas(centredBitmap);
						canvas.drawColor(Color.TRANSPARENT);
						// The x offset uses layoutWidth and the y offset uses parentLayout's
						// current height. With a 1080x1600 layout and a 1080x1200 image, the image
						// is drawn at (0, 200).
						canvas.drawBitmap(sourceBitmap, (layoutWidth - sourceBitmap.getWidth()) / 2,
								(parentLayout.getHeight() - sourceBitmap.getHeight()) / 2, null);
						sourceBitmap = centredBitmap;
					}
					Thread.sleep(100L);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					importFailed = true;
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					importFailed = true;
					progressDialog.dismiss();
				}
				// This final dismiss runs on every path, so the dismiss listener always fires and
				// decides what happens next from importFailed.
				progressDialog.dismiss();
			}
		}).start();

		// Runs on the UI thread. On failure it shows a toast, closes this screen and opens
		// LaunchPage. On success it builds the editing views.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (importFailed) {
							Toast.makeText(EraserActivity.this,
											EraserActivity.this.getResources()
													.getString(
															R.string.import_error),
											Toast.LENGTH_SHORT).show();
							EraserActivity.this.finish();
							Intent intent = new Intent(EraserActivity.this
									.getApplicationContext(), LaunchPage.class);
							// LaunchPage is not kept in the back stack.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							EraserActivity.this.startActivity(intent);
						} else {
							EraserActivity.this.setupEraserView();
						}
					}
				});
	}

	/**
	 * With show true, the up panel becomes visible and slides up, and the down panel is hidden
	 * when the animation ends. With show false, the down panel is shown as the slide-down starts
	 * and the up panel is gone when it ends. Each direction returns early if the up panel is
	 * already in the target state.
	 */
	private void toggleButtonPanel(boolean show) {
		if (show) {
			if (this.upButtonsLayout.getVisibility() == View.VISIBLE) {
				return;
			}
			this.upButtonsLayout.setVisibility(View.VISIBLE);
			Animation anim = this.slideUp;
			Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					downButtonsLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			};
			anim.setAnimationListener(listener);
			this.upButtonsLayout.startAnimation(anim);
			return;
		}

		if (this.upButtonsLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		Animation animation = this.slideDown;
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				upButtonsLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				downButtonsLayout.setVisibility(View.VISIBLE);
			}
		};
		animation.setAnimationListener(animationListener);
		this.upButtonsLayout.startAnimation(animation);
		return;
	}

	/**
	 * The animated help dialog appears until its checkbox is ticked on OK, which stores false
	 * under "show_dialog1". The missing key defaults to true.
	 */
	private void showEraseDialog() {
		this.preferences = getSharedPreferences(prefName, MODE_PRIVATE);
		if (this.preferences.getBoolean("show_dialog1", true)) {
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_gif);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The cast requires the background of zommgifim2 in that layout to be an
			// AnimationDrawable; any other drawable throws ClassCastException here.
			AnimationDrawable gifAnimation = (AnimationDrawable) dialog
					.findViewById(R.id.zommgifim2).getBackground();
			gifAnimation.start();
			final CheckBox dontShowAgain = (CheckBox) dialog
					.findViewById(R.id.checkds);
			dialog.findViewById(R.id.ok)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (dontShowAgain.isChecked()) {
								// Only a ticked checkbox stores false; an unticked OK stores true,
								// so the dialog appears again next time.
								preferences.edit().putBoolean("show_dialog1", false).commit();
							} else {
								preferences.edit().putBoolean("show_dialog1", true).commit();
							}
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		this.preferences.edit().commit();
	}

	/**
	 * Follows the same pattern as showEraseDialog but uses the auto layout and the
	 * "auto_giffimage" key, which defaults to true when missing.
	 */
	private void showAutoDialog() {
		this.preferences = getSharedPreferences(prefName, MODE_PRIVATE);
		if (this.preferences.getBoolean("auto_giffimage", true)) {
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_gif_auto);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			AnimationDrawable gifAnimation = (AnimationDrawable) dialog
					.findViewById(R.id.zommgifim2).getBackground();
			gifAnimation.start();
			final CheckBox dontShowAgain = (CheckBox) dialog
					.findViewById(R.id.checkds);
			dialog.findViewById(R.id.ok)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (dontShowAgain.isChecked()) {
								// A ticked checkbox suppresses the auto dialog from then on; an
								// unticked OK keeps it enabled.
								preferences.edit().putBoolean("auto_giffimage", false).commit();
							} else {
								preferences.edit().putBoolean("auto_giffimage", true).commit();
							}
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		this.preferences.edit().commit();
	}

	/**
	 * Follows the same pattern with the zoom layout and the "zoom_dialog" key, which defaults to
	 * true when missing.
	 */
	private void showZoomDialog() {
		this.preferences = getSharedPreferences(prefName, MODE_PRIVATE);
		if (this.preferences.getBoolean("zoom_dialog", true)) {
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_gif_zoom);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			AnimationDrawable gifAnimation = (AnimationDrawable) dialog
					.findViewById(R.id.zommgifim2).getBackground();
			gifAnimation.start();
			final CheckBox dontShowAgain = (CheckBox) dialog
					.findViewById(R.id.checkds);
			dialog.findViewById(R.id.ok)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (dontShowAgain.isChecked()) {
								preferences.edit().putBoolean("zoom_dialog", false).commit();
							} else {
								preferences.edit().putBoolean("zoom_dialog", true).commit();
							}
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		this.preferences.edit().commit();
	}

	/**
	 * Called from the dismiss listener after a successful import, on the UI thread. The order
	 * matters: createRestoreOverlay reads sourceBitmap's config, so it must run before the recycle
	 * at the end, and selectTool needs both eraserView and restoreOverlay to exist.
	 */
	private void setupEraserView() {
		this.eraserView = new EraserImageView(this);
		this.eraserView.setBackgroundColor(Color.TRANSPARENT);
		this.restoreOverlay = new ImageView(this);
		this.eraserView.setImageBitmap(this.sourceBitmap);
		this.restoreOverlay.setImageBitmap(createRestoreOverlay(this.sourceBitmap));
		// Mode 2 is the same number onClick gives the auto tool, matching the auto_btn_lay
		// selection on the next line.
		this.eraserView.setMode(2);
		// selectTool reads restoreOverlay and calls eraserView.setZoom, so it cannot run before
		// both are created above.
		selectTool(R.id.auto_btn_lay);
		this.eraserView.setTouchEnabled(true);
		this.mainLayout.setOnTouchListener(null);
		this.offsetSeekBar.setProgress(150);
		this.radiusSeekBar.setProgress(25);
		this.thresholdSeekBar.setProgress(15);
		// Setting the radius directly after setProgress leaves it at 25, even if the radius
		// listener just set it to progress plus 2 (27).
		this.eraserView.setRadius(25);
		this.eraserView.setOffset(0);
		// A new ShaderPreview is added to main_rel_parent and handed to the eraser view, which
		// draws into it through setShaderView.
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.main_rel_parent);
		this.shaderPreview = new ShaderPreview(this);
		this.shaderPreview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		parent.addView(this.shaderPreview);
		this.eraserView.setShaderView(this.shaderPreview);
		// The main layout starts at unit scale with no translation; selectTool later passes its
		// getScaleX value to setZoom.
		this.mainLayout.setScaleX(1.0F);
		this.mainLayout.setScaleY(1.0F);
		this.mainLayout.setTranslationX(0.0F);
		this.mainLayout.setTranslationY(0.0F);
		// The overlay is added before the eraser view, so the eraser view is drawn on top of it.
		this.mainLayout.removeAllViews();
		this.mainLayout.addView(this.restoreOverlay);
		this.mainLayout.addView(this.eraserView);
		this.eraserView.invalidate();
		// The overlay stays hidden until the restore tool is chosen in selectTool.
		this.restoreOverlay.setVisibility(View.GONE);
		this.eraserView
				.setUndoRedoListener(new EraserImageView.UndoRedoListener() {
					public void onRedoStateChanged(boolean canRedo,
							int redoCount) {
						if (canRedo) {
							// Enabled states use ic_redo and ic_undo; disabled states use the _1
							// variants. The count text is updated in both cases.
							updateUndoRedo(redoText, redoCount, redoButton, R.drawable.ic_redo, true);
						} else {
							updateUndoRedo(redoText, redoCount, redoButton, R.drawable.ic_redo_1, false);
						}
					}

					public void onUndoStateChanged(boolean canUndo,
							int undoCount) {
						if (canUndo) {
							updateUndoRedo(undoText, undoCount, undoButton, R.drawable.ic_undo, true);
						} else {
							updateUndoRedo(undoText, undoCount, undoButton, R.drawable.ic_undo_1, false);
						}
					}
				});
		// The recycle is safe to reach here only because createRestoreOverlay has already read
		// this bitmap's config above.
		this.sourceBitmap.recycle();
		this.eraserView
				.setActionListener(new EraserImageView.ActionListener() {
					// Only mode 5 changes the UI here, by hiding the offset bar layout; choosing
					// lasso or an inside or outside cut shows it again.
					public void onModeChanged(final int mode) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (mode == 5) {
									offsetSeekBarLayout.setVisibility(View.GONE);
								}
							}
						});
					}

					// Touch down and touch up both show the seek bar container.
					public void onTouchAction(final int action) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (action == MotionEvent.ACTION_DOWN) {
									seekContainer.setVisibility(View.VISIBLE);
								}

								if (action == MotionEvent.ACTION_UP) {
									seekContainer.setVisibility(View.VISIBLE);
								}
							}
						});
					}

				});
	}

	/**
	 * Builds two layout-sized canvases with originalBitmap centred on them. The first gets a
	 * translucent red1 rectangle over the image area and is scaled and returned as the restore
	 * overlay. The second is scaled and stored as a repeating bitmapShader. It needs layoutWidth
	 * and layoutHeight above 0 and a sourceBitmap that has not been recycled.
	 */
	public Bitmap createRestoreOverlay(Bitmap bitmap) {
		Paint tintPaint = new Paint();
		tintPaint.setColor(getResources().getColor(R.color.red1));
		// Alpha 80 out of 255 gives a tint of roughly 31 percent opacity over the image.
		tintPaint.setAlpha(80);
		Bitmap overlayBitmap = Bitmap.createBitmap(this.layoutWidth, this.layoutHeight, bitmap
				.getConfig());
		Canvas overlayCanvas = new Canvas(overlayBitmap);
		overlayCanvas.drawColor(Color.TRANSPARENT);
		overlayCanvas.drawBitmap(originalBitmap, (this.layoutWidth - originalBitmap.getWidth()) / 2,
				(this.parentLayout.getHeight() - originalBitmap.getHeight()) / 2, null);
		// The rectangle spans exactly the centred image. With a 1080x1600 layout and an 800x1200
		// image, it runs from (140, 200) to (940, 1400).
		overlayCanvas.drawRect((this.layoutWidth - originalBitmap.getWidth()) / 2,
				(this.parentLayout.getHeight() - originalBitmap.getHeight()) / 2, this.parentLayout.getWidth()
						- (this.layoutWidth - originalBitmap.getWidth()) / 2,
				this.parentLayout.getHeight()
						- (this.parentLayout.getHeight() - originalBitmap.getHeight()) / 2, tintPaint);
		Bitmap shaderSource = Bitmap.createBitmap(this.layoutWidth, this.layoutHeight,
				this.sourceBitmap.getConfig());
		Canvas shaderCanvas = new Canvas(shaderSource);
		shaderCanvas.drawColor(Color.TRANSPARENT);
		shaderCanvas.drawBitmap(originalBitmap, (this.layoutWidth - originalBitmap.getWidth()) / 2,
				(this.parentLayout.getHeight() - originalBitmap.getHeight()) / 2, null);
		// The shader source and the returned overlay are both scaled to screenWidth by maxHeight,
		// the same bounds importImage uses.
		Bitmap scaledShaderSource = BitmapUtils.scaleBitmap(shaderSource,
				this.screenWidth, this.maxHeight);
		bitmapShader = new BitmapShader(scaledShaderSource, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		return BitmapUtils.scaleBitmap(overlayBitmap,
				this.screenWidth, this.maxHeight);
	}

	/**
	 * Highlights the entry in buttonLayouts whose id matches and dims the others. toolLayoutId must
	 * be one of the *_btn_lay ids. It reads radiusText, autoHint and eraseHint, which onCreate
	 * assigns after initViews.
	 */
	public void selectTool(int toolLayoutId) {
		// Matching is by view id, so exactly one entry is highlighted when toolLayoutId is one of
		// the five *_btn_lay ids.
		for (int i = 0; i < this.buttonLayouts.length; i++) {
			if (this.buttonLayouts[i].getId() == toolLayoutId) {
				this.buttonLayouts[i].setBackgroundResource(R.drawable.btn_bg);
				this.buttonTexts[i].setTextColor(getResources().getColor(
						R.color.windowBackground));
			} else {
				this.buttonLayouts[i].setBackgroundResource(R.drawable.transbg1);
				this.buttonTexts[i].setTextColor(getResources().getColor(
						R.color.selctd));
			}
		}

		// The erase tool shows its help dialog, the brush size row, the offset bar and undo and
		// redo, and hides the threshold and lasso rows. Its hint appears unless it was closed
		// before.
		if (toolLayoutId == R.id.erase_btn_lay) {
			showEraseDialog();
			this.radiusLayout.setVisibility(View.VISIBLE);
			radiusText.setText("Brush Size");
			zoomState = 0;
			this.offsetSeekLayout.setVisibility(View.VISIBLE);
			this.undoRedoRow.setVisibility(View.VISIBLE);
			this.thresholdSeekRow.setVisibility(View.GONE);
			this.lassoCutLayout.setVisibility(View.GONE);
			this.headerText.setText(getResources().getString(R.string.erase));
			autoHint.setVisibility(View.INVISIBLE);
			if (eraseHintClosed == 1) {
				eraseHint.setVisibility(View.INVISIBLE);
			} else {
				eraseHint.setVisibility(View.VISIBLE);
			}
		}
		// The auto tool hides the radius row and shows the threshold row. Resetting offsetSeekBar1
		// to 150 makes the shared listener set the offset back to 0.
		if (toolLayoutId == R.id.auto_btn_lay) {
			showAutoDialog();
			this.headerText.setVisibility(View.VISIBLE);
			this.headerText.setTypeface(Typeface.DEFAULT_BOLD);
			this.radiusLayout.setVisibility(View.GONE);
			this.offsetSeekBar1.setProgress(150);
			zoomState = 0;
			this.offsetSeekLayout.setVisibility(View.VISIBLE);
			this.undoRedoRow.setVisibility(View.GONE);
			this.thresholdSeekRow.setVisibility(View.VISIBLE);
			this.lassoCutLayout.setVisibility(View.GONE);
			this.headerText.setText(getResources().getString(R.string.auto1));
			eraseHint.setVisibility(View.INVISIBLE);
			if (autoHintClosed == 1) {
				autoHint.setVisibility(View.INVISIBLE);
			} else {
				autoHint.setVisibility(View.VISIBLE);
			}
		}
		// The lasso tool copies the current view offset into offsetSeekBar2: an offset of -20
		// gives progress 130. It does not change undoRedoRow, so that row keeps its previous
		// visibility.
		if (toolLayoutId == R.id.lasso_btn_lay) {
			this.headerText.setVisibility(View.GONE);
			this.radiusLayout.setVisibility(View.VISIBLE);
			zoomState = 0;
			this.offsetSeekBar2.setProgress(this.eraserView.getOffset() + 150);
			this.offsetSeekLayout.setVisibility(View.VISIBLE);
			this.thresholdSeekRow.setVisibility(View.GONE);
			this.lassoCutLayout.setVisibility(View.VISIBLE);
			this.headerText.setText(getResources().getString(R.string.lasso));
			autoHint.setVisibility(View.INVISIBLE);
			eraseHint.setVisibility(View.INVISIBLE);
		}
		if (toolLayoutId == R.id.restore_btn_lay) {
			this.radiusLayout.setVisibility(View.VISIBLE);
			radiusText.setText("Brush Size");
			zoomState = 0;
			this.offsetSeekLayout.setVisibility(View.VISIBLE);
			this.thresholdSeekRow.setVisibility(View.GONE);
			this.undoRedoRow.setVisibility(View.VISIBLE);
			this.lassoCutLayout.setVisibility(View.GONE);
			this.headerText.setText(getResources().getString(R.string.restore));
			autoHint.setVisibility(View.INVISIBLE);
			eraseHint.setVisibility(View.INVISIBLE);
		}
		// The zoom tool sets zoomState to 1 and clears EraserImageView.touching; the help dialog
		// is controlled by the "zoom_dialog" preference.
		if (toolLayoutId == R.id.zoom_btn_lay) {
			showZoomDialog();
			zoomState = 1;
			EraserImageView.touching = false;
			this.headerText.setVisibility(View.VISIBLE);
			this.radiusLayout.setVisibility(View.GONE);
			this.offsetSeekLayout.setVisibility(View.VISIBLE);
			this.thresholdSeekRow.setVisibility(View.GONE);
			this.lassoCutLayout.setVisibility(View.GONE);
			this.headerText.setText(getResources().getString(R.string.zoom));
			autoHint.setVisibility(View.INVISIBLE);
			eraseHint.setVisibility(View.INVISIBLE);
			this.undoRedoRow.setVisibility(View.VISIBLE);
		}
		// The red overlay is visible only while the restore tool is selected.
		if (toolLayoutId == R.id.restore_btn_lay) {
			this.restoreOverlay.setVisibility(View.VISIBLE);
		} else {
			this.restoreOverlay.setVisibility(View.GONE);
		}
		// Every tool except zoom passes the layout's current scale to the view; after zooming to
		// 2.0, the view receives 2.0.
		if (toolLayoutId != R.id.zoom_btn_lay) {
			this.eraserView.setZoom(this.mainLayout.getScaleX());
		}
	}

	/**
	 * Posts to the UI thread, then sets the icon as the button background, sets the enabled flag
	 * and shows the count as text. Only the image buttons are updated; the undo and redo layouts
	 * keep the state set in initViews.
	 */
	public void updateUndoRedo(final TextView countText, final int count,
			final ImageView button, final int iconRes,
			final boolean enabled) {
		runOnUiThread(new Runnable() {
			public void run() {
				button.setBackgroundResource(iconRes);
				button.setEnabled(enabled);
				countText.setText(String.valueOf(count));
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 224 is passed back, and this screen then closes.
		if ((resultCode == RESULT_OK) && (requestCode == 224)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Closes the screen with a fade transition and sets no result.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Until setupEraserView has created eraserView, every click except btn_back only shows the
	 * import warning toast.
	 */
	public void onClick(View view) {
		if ((this.eraserView == null) && (view.getId() != R.id.btn_back)) {
			Toast.makeText(this,
					getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (view.getId()) {
		// Shows a HUD, posts redo to the UI thread, then dismisses the HUD from the worker thread
		// after 500 ms.
		case R.id.btn_redo:

			progressHud = ProgressHud.create(this)
					.setStyle(ProgressHud.HudStyle.SPIN_DETERMINATE)
					.setLabel("Redoing Image").setDimAmount(0.5f);
			progressHud.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								eraserView.redo();
							}
						});
						Thread.sleep(500L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressHud.dismiss();
				}
			}).start();
			break;
		// Same undo step as btn_undo, but without a HUD.
		case R.id.lay_undo:

			new Thread(new Runnable() {
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								eraserView.undo();
							}
						});
						Thread.sleep(500L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case R.id.lay_redo:
			new Thread(new Runnable() {
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								eraserView.redo();
							}
						});
						Thread.sleep(500L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			break;
		// commitPath(true) applies the lasso to the inside of the path, and false to the
		// outside.
		case R.id.inside_cut_lay:
			this.offsetSeekBarLayout.setVisibility(View.VISIBLE);
			this.eraserView.commitPath(true);
			this.insideCutLayout.clearAnimation();
			this.outsideCutLayout.clearAnimation();
			break;

		case R.id.outside_cut_lay:
			this.offsetSeekBarLayout.setVisibility(View.VISIBLE);
			this.eraserView.commitPath(false);
			this.insideCutLayout.clearAnimation();
			this.outsideCutLayout.clearAnimation();
			break;
		case R.id.btn_undo:

			progressHud = ProgressHud.create(this)
					.setStyle(ProgressHud.HudStyle.SPIN_DETERMINATE)
					.setLabel("Undoing Image").setDimAmount(0.5f);
			progressHud.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								eraserView.undo();
							}
						});
						Thread.sleep(500L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressHud.dismiss();
				}
			}).start();
			break;
		// Flips the brush between square and its other shape on each press, then redraws.
		case R.id.btn_brush:
			if (this.eraserView == null) {
				break;
			}
			if (this.eraserView.isSquareBrush()) {
				this.eraserView.setSquareBrush(false);
				this.eraserView.invalidate();
			} else {
				this.eraserView.setSquareBrush(true);
				this.eraserView.invalidate();
			}
			break;
		// Each tool has three ids. The *_lay1 variant leaves the panel as it is, and the other two
		// slide it down. Modes used: auto 2, erase 1, lasso 3, restore 4, zoom 0.
		case R.id.auto_btn_rel:
		case R.id.auto_btn:
		case R.id.auto_btn_lay1:
			manualMode = false;
			selectTool(R.id.auto_btn_lay);
			this.eraserView.setTouchEnabled(true);
			this.mainLayout.setOnTouchListener(null);
			this.eraserView.setMode(2);
			this.eraserView.invalidate();
			if (view.getId() != R.id.auto_btn_lay1) {
				toggleButtonPanel(false);
			}
			break;
		case R.id.erase_btn_rel:
		case R.id.erase_btn:
		case R.id.erase_btn_lay1:
			selectTool(R.id.erase_btn_lay);
			this.eraserView.setTouchEnabled(true);
			this.mainLayout.setOnTouchListener(null);
			this.eraserView.setMode(1);
			this.eraserView.invalidate();
			if (view.getId() != R.id.erase_btn_lay1) {
				toggleButtonPanel(false);
			}
			manualMode = true;
			break;
		case R.id.restore_btn_rel:
		case R.id.restore_btn:
		case R.id.restore_btn_lay1:
			selectTool(R.id.restore_btn_lay);
			this.eraserView.setTouchEnabled(true);
			this.mainLayout.setOnTouchListener(null);
			this.eraserView.setMode(4);
			this.eraserView.invalidate();
			if (view.getId() != R.id.restore_btn_lay1) {
				toggleButtonPanel(false);
			}
			manualMode = true;
			break;
		// Zoom is the only tool that disables touch on the eraser view and puts a
		// ZoomTouchListener on the main layout; every other tool clears that listener.
		case R.id.zoom_btn_rel:
		case R.id.zoom_btn:
		case R.id.zoom_btn_lay1:
			this.eraserView.setTouchEnabled(false);
			this.mainLayout.setOnTouchListener(new ZoomTouchListener());
			selectTool(R.id.zoom_btn_lay);
			this.eraserView.setMode(0);
			this.eraserView.invalidate();
			if (view.getId() != R.id.zoom_btn_lay1) {
				toggleButtonPanel(false);
			}
			manualMode = true;
			break;
		case R.id.lasso_btn:
		case R.id.lasso_btn_rel:
		case R.id.lasso_btn_lay1:
			manualMode = true;
			this.offsetSeekBarLayout.setVisibility(View.VISIBLE);
			selectTool(R.id.lasso_btn_lay);
			this.eraserView.setTouchEnabled(true);
			this.mainLayout.setOnTouchListener(null);
			this.eraserView.setMode(3);
			this.eraserView.invalidate();
			if (view.getId() != R.id.lasso_btn_lay1) {
				toggleButtonPanel(false);
			}
			break;
		case R.id.btn_up:
			toggleButtonPanel(true);
			break;
		case R.id.rel_down:
			toggleButtonPanel(false);
			break;
		case R.id.btn_back:
		case R.id.txt_back:
			onBackPressed();
			break;
		// The HUD appears when the button animation starts. When it ends, the final bitmap is
		// fetched; a null result closes the screen, and otherwise MainActivity starts while this
		// activity stays open. An OutOfMemoryError while starting it is caught and printed.
		case R.id.btn_done:
		case R.id.txt_done:
			progressHud = ProgressHud.create(this)
					.setStyle(ProgressHud.HudStyle.SPIN_DETERMINATE)
					.setLabel("Saving Image").setDimAmount(0.5f);
			Animation animation = AnimationUtils.loadAnimation(
					this, R.anim.button_anim);
			doneButton.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							EraserActivity.doneClicked = true;
							EraserActivity.finalBitmap = EraserActivity.this.eraserView.getFinalBitmap();
							if (EraserActivity.finalBitmap != null) {
								try {
									EraserActivity.this.startActivity(new Intent(EraserActivity.this, MainActivity.class));
									EraserActivity.this.overridePendingTransition(
													R.anim.fade_in, R.anim.fade_out);
									progressHud.dismiss();
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
							} else {
								EraserActivity.this.finish();
							}
						}

						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
							progressHud.show();
						}
					});

			break;
		}

	}

	/**
	 * Fullscreen and no-title must be requested before setContentView. sourceBitmap is taken
	 * before initViews, and the hint views and radiusText are found after it. All of these are
	 * ready before the layout callback triggers the import that leads to selectTool.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eraser);
		instance = this;
		this.slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		this.slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		// Without a result bitmap, only a toast is shown; the import later runs with a null
		// sourceBitmap and ends in the failure path.
		if (ImageActivity.resultBitmap != null) {
			this.sourceBitmap = ImageActivity.resultBitmap;
		} else {
			Toast.makeText(this.getApplicationContext(),
					"Image is not Avalaible", Toast.LENGTH_SHORT).show();
		}
		EraserActivity.manualMode = false;
		initViews();

		headerLayout = (RelativeLayout) findViewById(R.id.header);
		eraseHint = (RelativeLayout) findViewById(R.id.erase_hint);
		autoHint = (RelativeLayout) findViewById(R.id.auto_hint);
		radiusText = (TextView) findViewById(R.id.txt_radius);

		hintClose = (ImageView) findViewById(R.id.hint_close);
		eraseHintClose = (ImageView) findViewById(R.id.erase_hint_close);
		helpButton = (ImageButton) findViewById(R.id.help);

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						Hint_Act.class);

				startActivity(intent);
			}
		});

		eraseHintClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				eraseHintClosed = 1;
				eraseHint.setVisibility(View.INVISIBLE);
			}
		});

		hintClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				autoHintClosed = 1;
				autoHint.setVisibility(View.INVISIBLE);
			}
		});

		this.prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenHeight = displayMetrics.heightPixels;
		this.screenWidth = displayMetrics.widthPixels;
		// maxHeight is the screen height minus BitmapUtils.dpToPx(this, 120). If that call returns
		// 360, a 2400-pixel-tall screen gives 2040.
		this.maxHeight = (screenHeight - BitmapUtils.dpToPx(this, 120));
		screenState = 2;
		this.parentLayout = ((RelativeLayout) findViewById(R.id.main_rel_parent));
		// The image is imported once the parent layout has been measured
		this.parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Runs on the first layout pass, records the measured size, then removes
					// itself so the import is scheduled only once, 10 ms later.
					public void onGlobalLayout() {
						EraserActivity.this.layoutWidth = EraserActivity.this.parentLayout
								.getMeasuredWidth();
						EraserActivity.this.layoutHeight = EraserActivity.this.parentLayout
								.getMeasuredHeight();
						EraserActivity.this.mainLayout.postDelayed(new Runnable() {
							public void run() {
								EraserActivity.backgroundBitmap = BitmapUtils
										.decodeResource(EraserActivity.this,
												R.drawable.tbg);
								// The intent's data is only stored in imageUri; the pixels come
								// from sourceBitmap.
								importImage(EraserActivity.this
										.getIntent().getData());
							}
						}, 10L);
						EraserActivity.this.parentLayout
								.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
		// The listener is attached after setProgress(20), so brushSize keeps its value of 10 until
		// the user moves the bar.
		this.brushSeekBar = ((SeekBar) findViewById(R.id.seekbar));
		this.brushSeekBar.setProgress(20);
		this.brushSeekBar.setOnSeekBarChangeListener(new BrushSizeListener());
		this.checkBox = ((CheckBox) findViewById(R.id.check));
		this.checkBox.setChecked(false);
		EraserActivity.checkBoxChecked = false;
		EraserImageView.touching = false;
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// Each toggle sets checkBoxChecked and EraserImageView.touching, and saves "checked" to
		// the default preferences with apply. The initial setChecked(false) runs before the
		// listener is attached, so nothing is saved at start.
		this.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						EraserActivity.checkBoxChecked = isChecked;
						EraserImageView.touching = isChecked;
						editor.putBoolean("checked",
								isChecked);
						editor.apply();
					}
				});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clamps small values: progress 7 stores 5, progress 10 stores 10, so brushSize is either 5 or
	 * at least 10.
	 */
	class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (progress < 10) {
				EraserActivity.brushSize = 5;
			} else {
				EraserActivity.brushSize = progress;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

}
