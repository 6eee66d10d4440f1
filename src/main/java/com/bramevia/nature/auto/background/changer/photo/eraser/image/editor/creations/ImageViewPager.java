/*
 * Shows one saved image full-screen and offers share, delete and live-wallpaper actions on it. On
 * creation it refills the shared static New_Gallery.imagePaths list from the "Photo Background
 * Eraser" folder on external storage, newest first. It then decodes a downscaled bitmap of the
 * entry at the intent's "position" extra, or of the entry at index 0 when "isCreation" is false.
 * Share, wallpaper and delete all look up the path in that same list, by position in creation mode
 * and by index 0 otherwise, so the list must be loaded before any button is used. Leaving returns
 * to New_Gallery or PhotoShare depending on isCreation.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.KprogressHUD.ProgressHud;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.PhotoShare;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.Wallpaper_Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageViewPager extends AppCompatActivity {

	private List<Object> items = new ArrayList<Object>();

	/**
	 * Folder contents after sorting newest-first; stays null when loadImageFiles finds no
	 * directory.
	 */
	private File[] imageFiles;
	Point screenSize;
	DisplayMetrics displayMetrics;
	/**
	 * Index into New_Gallery.imagePaths taken from the "position" extra; the other mode always
	 * uses index 0 instead.
	 */
	int position;
	/**
	 * True when opened from the saved-creations gallery; it shows the delete button and picks the
	 * image by position.
	 */
	private boolean isCreation;
	private String extraFilePath;
	private ImageView closeButton, imageView;
	private LinearLayout shareButton, deleteButton, setWallpaperButton;
	private String filePath;
	int screenWidth, screenHeight;
	private ProgressHud progressHud;
	Bitmap currentBitmap;
	private boolean loaded = false;

	SharedPreferences prefs;
	/**
	 * Editor used to store the chosen wallpaper image path under the "wallimage" key.
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Decodes the file at reduced size. The first pass reads only the bounds, then the scale
	 * doubles until one more halving would take either side below 300 px. For example, 2000x1500
	 * gives 1000x750 at scale 1, so scale becomes 2; 500x375 at scale 2 makes it 4; 250 is below
	 * 300, so it stops and decodes at inSampleSize 4, about 500x375. Images with a side under 600
	 * decode at full size, and an IOException returns null.
	 */
	private Bitmap decodeSampledBitmap(File f) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, options);
			// The bounds pass has consumed the stream, so the file is opened again for the real
			// decode.
			in.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 300;
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
					break;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			in = new FileInputStream(f);
			Bitmap decodeFileWithoutScale = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return decodeFileWithoutScale;

		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Removes the file's row from the MediaStore external files table by matching the DATA column;
	 * the file on disk is not touched. It tries the canonical path first, then the absolute path
	 * only when nothing was deleted and the two paths differ, as through a symbolic link.
	 */
	public static void deleteFromMediaStore(final ContentResolver contentResolver, final File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			// Falls back to the absolute path when resolving the canonical one fails.
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
			}
		}
	}

	/**
	 * Empties the shared static path list and refills it with the absolute path of each folder
	 * entry, newest modification time first. If the folder does not exist, the list stays empty.
	 */
	public void loadImageFiles() {
		// Removing all of a list's own elements from itself leaves it empty.
		New_Gallery.imagePaths.removeAll(New_Gallery.imagePaths);
		File folder = new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser");
		if (folder.isDirectory()) {
			imageFiles = folder.listFiles();
			// Returns -1 when o1 is newer, so the sort runs in descending lastModified order;
			// files with equal times keep their listing order, since object sorting in Arrays.sort
			// is stable.
			Arrays.sort(imageFiles, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {

					if (((File) o1).lastModified() > ((File) o2).lastModified()) {
						return -1;
					} else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
						return +1;
					} else {
						return 0;
					}
				}

			});

			for (File file : imageFiles) {
				New_Gallery.imagePaths.add(file.getAbsolutePath());
			}
		}

	}

	/**
	 * Sends the current image through a system chooser with the given MIME type and a promotional
	 * text extra.
	 */
	public void shareImage(String mimeType) {
		File imageFile;
		if (isCreation) {
			imageFile = new File(New_Gallery.imagePaths.get(position));
		} else {
			imageFile = new File(New_Gallery.imagePaths.get(0));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		Uri uri;
		// Above API 22 a content URI is built by FileProvider with this authority, which has to
		// match a provider declared in the manifest; older versions send a plain file URI.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			uri = FileProvider.getUriForFile(getApplicationContext(), "com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.provider", imageFile);
		} else {
			uri = Uri.fromFile(imageFile);
		}
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Grants read and write on the URI to each activity that can handle the send intent, so
		// whichever target the user picks can open it.
		for (ResolveInfo resolveInfo : resInfoList) {
			grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, "Try this app for free:https://play.google.com/store/apps/details?id=com.bramevia.nature.auto.background.changer.photo.eraser.image.editor");
		startActivity(Intent.createChooser(intent, "Share to"));
	}

	/**
	 * Sets zero width and weight 1, so the view takes an equal share of a horizontal
	 * LinearLayout's width.
	 */
	public void addViewToContainer(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		view.setLayoutParams(params);
	}

	@Override
	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	/**
	 * After the default back handling, opens the screen matching isCreation with a fade
	 * transition, then finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent;
		if (isCreation) {
			intent = new Intent(getApplicationContext(), New_Gallery.class);
		} else {
			intent = new Intent(getApplicationContext(), PhotoShare.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		closeButton = (ImageView) findViewById(R.id.closeact);
		shareButton = (LinearLayout) findViewById(R.id.share);
		deleteButton = (LinearLayout) findViewById(R.id.delete_image);
		setWallpaperButton = (LinearLayout) findViewById(R.id.setwall);
		imageView = (ImageView) findViewById(R.id.viwe_image);
		setTitle("Saved Images");
		loaded = true;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		loadImageFiles();

		displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		screenSize = new Point();
		// Keeps the screen size divided by 1.2, for example 1080x1920 becomes 900x1600.
		screenSize.set((int) (screenWidth / 1.2), (int) (screenHeight / 1.2));

		// getExtras must be non-null here; a missing "position" reads as 0.
		position = getIntent().getExtras().getInt("position");
		isCreation = getIntent().getExtras().getBoolean("isCreation", false);
		extraFilePath = getIntent().getExtras().getString("filepath", "");
		// position must be a valid index into the list just loaded, or get throws.
		currentBitmap = decodeSampledBitmap(new File(New_Gallery.imagePaths.get(position)));
		if (isCreation) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
			// Outside creation mode the displayed image is replaced by the newest file at index 0.
			currentBitmap = decodeSampledBitmap(new File(New_Gallery.imagePaths.get(0)));
		}
		imageView.setImageBitmap(currentBitmap);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(ImageViewPager.this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				dialog.setContentView(R.layout.custom_dialog);
				dialog.setCancelable(true);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().setGravity(Gravity.CENTER);

				dialog.findViewById(R.id.positive_button).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Creation mode deletes the file, drops its list entry and returns to the
						// gallery with CLEAR_TOP; if the file no longer exists, only the dialog is
						// dismissed.
						if (isCreation) {
							File file = new File(New_Gallery.imagePaths.get(position));
							if (file.exists()) {
								file.delete();
								New_Gallery.imagePaths.remove(position);
								Intent i = new Intent(ImageViewPager.this, New_Gallery.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						} else {
							// The other mode removes the MediaStore record for filePath and closes
							// without a transition.
							File fileToDelete = new File(filePath);
							deleteFromMediaStore(getContentResolver(), fileToDelete);
							overridePendingTransition(0, 0);
							finish();
						}

						dialog.dismiss();
					}
				});

				dialog.findViewById(R.id.negative_button).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				shareImage("image/*");
			}
		});

		setWallpaperButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saves the image path in preferences under "wallimage" and opens the system live
				// wallpaper screen, with the progress HUD shown from onPreExecute until
				// onPostExecute.
				new AsyncTask<String, Void, String>() {

					@SuppressLint("InflateParams")
					@Override
					protected void onPreExecute() {
						progressHud = ProgressHud.create(ImageViewPager.this).setStyle(ProgressHud.HudStyle.SPIN_DETERMINATE).setLabel("Loading Wallpaper...").setDimAmount(0.5f);
						progressHud.show();
					}

					@Override
					protected String doInBackground(String... arg0) {
						if (isCreation) {
							// apply writes asynchronously, so the stored path may land after the
							// wallpaper screen is started.
							prefsEditor.putString("wallimage", New_Gallery.imagePaths.get(position)).apply();
						} else {
							prefsEditor.putString("wallimage", New_Gallery.imagePaths.get(0)).apply();
						}

						Intent intent = new Intent();
						// From Jelly Bean on, the intent preselects Wallpaper_Service through
						// EXTRA_LIVE_WALLPAPER_COMPONENT; older versions open the general chooser
						// and show a custom toast.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							// The component name is built from Wallpaper_Service's package name
							// and its full class name.
							String packageName = Wallpaper_Service.class.getPackage().getName();
							String className = Wallpaper_Service.class.getCanonicalName();
							intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
						} else {
							intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.my_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
							Toast toast = new Toast(getApplicationContext());
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.setView(layout);
							toast.show();
						}
						startActivityForResult(intent, 0);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						dismissProgress(result);
					}

					protected void dismissProgress(String result) {
						progressHud.dismiss();
					}

				}.execute();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// The toolbar home button follows the same path as the back key.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
