/*
 * Shows a two-column grid of bundled background drawables and returns the index of the tapped one
 * to the caller as an activity result. onCreate fills the parallel items and itemTypes lists from
 * images; when AdsHelper allows ads, it inserts placeholder rows at 3, 8 and 15 and starts one
 * native ad load per slot. Each load callback puts its ad into both lists and asks GalleryAdapter
 * to rebind that row, which inflates an app-install or content ad layout and fills it. A tap on an
 * image row maps its grid position back to an index into images for selectPosition.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Nature_backgrounds extends AppCompatActivity {

    /**
     * Static, so it keeps the last chosen index after the activity finishes.
     */
    public static int selectedPosition;
    /**
     * Set at the end of onCreate and used by the adapter to size each cell to half the screen.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Thirteen drawable ids; the index passed to selectPosition is an index into this array.
     */
    public static Integer[] images = new Integer[]{R.drawable.bg_3, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_14, R.drawable.bg_16, R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19};
    private Nature_backgrounds.GalleryAdapter adapter;
    /**
     * Row data for the grid: a drawable id for an image row, null for an ad slot not yet loaded,
     * or the loaded ad object.
     */
    private ArrayList<Object> items = new ArrayList();
    /**
     * Parallel to items: image rows hold their drawable id, ad slots hold 0 until loaded, then 1
     * for an app-install ad or 2 for a content ad.
     */
    private ArrayList<Object> itemTypes = new ArrayList();

    private void setupToolbar() {
        this.setContentView(R.layout.nature_bg);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        // Shows the home icon as an up arrow next to the title, which onOptionsItemSelected
        // handles as back.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        Drawable mDrawable = this.getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        // Tints the arrow drawable white; SRC_ATOP keeps its shape and replaces its colour.
        mDrawable.setColorFilter(this.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.getSupportActionBar().setHomeAsUpIndicator(mDrawable);
    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, final NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With only bounds decoded, e1 yields just outWidth and outHeight, so no bitmap is
        // allocated for sizing the icon.
        options.inJustDecodeBounds = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        BitmapFactory.decodeResource(this.getResources(), R.drawable.e1, options);
        params.width = options.outWidth;
        params.height = options.outHeight;
        adView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(params);
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        // The call-to-action button is made visible for every loaded ad before its text is set.
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List allImages = nativeAppInstallAd.getImages();
        // Only the first ad image is shown; with none, the image view keeps its layout default.
        if(allImages.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(((com.google.android.gms.ads.formats.NativeAd.Image) allImages.get(0)).getDrawable());
        }

        final RelativeLayout imageContainer = (RelativeLayout) adView.findViewById(R.id.image_lllll);
        // Posted so it runs after layout, when the container's measured height is known; read
        // earlier it would still be 0.
        imageContainer.post(new Runnable() {
            public void run() {
                int imageContainerHeight = imageContainer.getMeasuredHeight();
                ImageView imageHeadline = (ImageView) adView.getImageView();
                ViewGroup.LayoutParams imageLayoutParams = imageHeadline.getLayoutParams();
                imageLayoutParams.height = imageContainerHeight;
                imageHeadline.setLayoutParams(imageLayoutParams);
                imageHeadline.setMaxHeight(imageContainerHeight);
            }
        });
        // The rating bar is hidden when getStarRating() returns null and shown otherwise.
        if(nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered, so the ad can bind to them.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd, final NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        // Same bounds-only decode as for app-install ads, here sizing the logo view to e1's pixel
        // size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        RelativeLayout.LayoutParams launcherLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        BitmapFactory.decodeResource(getResources(), R.drawable.e1, options);
        launcherLayoutParams.width = options.outWidth;
        launcherLayoutParams.height = options.outHeight;
        adView.findViewById(R.id.contentAdsLogo).setLayoutParams(launcherLayoutParams);
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        // GONE rather than INVISIBLE, so a missing logo frees its space.
        if(logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        List allImages = nativeContentAd.getImages();
        if(allImages.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(((com.google.android.gms.ads.formats.NativeAd.Image) allImages.get(0)).getDrawable());
        }

        final RelativeLayout imageContainer = (RelativeLayout) adView.findViewById(R.id.image_lllll);
        imageContainer.post(new Runnable() {
            public void run() {
                int imageContainerHeight = imageContainer.getMeasuredHeight();
                ImageView imageHeadline = (ImageView) adView.getImageView();
                ViewGroup.LayoutParams imageLayoutParams = imageHeadline.getLayoutParams();
                imageLayoutParams.height = imageContainerHeight;
                imageHeadline.setLayoutParams(imageLayoutParams);
                imageHeadline.setMaxHeight(imageContainerHeight);
            }
        });
        adView.setNativeAd(nativeContentAd);
    }

    private void loadNativeAds(final int position) {
        // Uses the application context and the ad unit id from string resources; one loader is
        // built per ad slot.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this.getApplicationContext(), this.getString(R.string.admob_content_unit_id));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // Position is captured from the call, so each callback writes into the slot
                // reserved for it in onCreate; notifyItemChanged then rebinds only that row.
                itemTypes.set(position, 1);
                items.set(position, appInstallAd);
                adapter.notifyItemChanged(position);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            public void onContentAdLoaded(NativeContentAd contentAd) {
                itemTypes.set(position, 2);
                items.set(position, contentAd);
                adapter.notifyItemChanged(position);
            }
        });
        // The request carries the test device id from resources; any ad format this loader was set
        // up for may arrive.
        builder.build().loadAd((new com.google.android.gms.ads.AdRequest.Builder()).addTestDevice(this.getString(R.string.test_device)).build());
    }

    /**
     * Ends the screen: the index goes to the caller as the "frames_position" extra with RESULT_OK,
     * and to the static selectedPosition.
     */
    public void selectPosition(int i) {
        selectedPosition = i;
        System.out.println("posss" + i);
        Intent in = new Intent();
        in.putExtra("frames_position", i);
        setResult(RESULT_OK, in);
        finish();
        // Set after finish so the closing uses a fade instead of the default animation.
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        // Forwards the toolbar to the AppCompat delegate, which owns the action bar.
        this.getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return this.getDelegate().getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nature_bg);
        this.setupToolbar();
        this.setTitle("Choose your favourite Background");
        RecyclerView rv = (RecyclerView) this.findViewById(R.id.gif_recycle);
        // Both lists start as copies of images, keeping them the same length and order before ad
        // slots are added.
        Collections.addAll(this.items, this.images);
        Collections.addAll(this.itemTypes, this.images);
        RecyclerView.LayoutManager lm;
        // Both branches use a two-column grid; only the ads case marks the view as fixed size.
        if(AdsHelper.canShowAds(this)) {
            rv.setHasFixedSize(true);
            lm = new GridLayoutManager(this, 2);
        } else {
            lm = new GridLayoutManager(this, 2);
        }
        rv.setLayoutManager(lm);
        this.adapter = new Nature_backgrounds.GalleryAdapter();
        rv.setAdapter(this.adapter);
        if(AdsHelper.canShowAds(this)) {
            // Order matters: each insert shifts later rows. With 13 images, slot 3 comes after
            // three images, slot 8 after four more, and the insert at 15 lands at the end, giving
            // 16 rows.
            this.items.add(3, null);
            this.items.add(8, null);
            this.items.add(15, null);
            // 0 marks an ad slot that has not loaded, so binding leaves its placeholder empty.
            this.itemTypes.add(3, 0);
            this.itemTypes.add(8, 0);
            this.itemTypes.add(15, 0);
            // Started after the slots exist, so a callback always has an entry at its position to
            // replace.
            this.loadNativeAds(3);
            this.loadNativeAds(8);
            this.loadNativeAds(15);
        }

        rv.smoothScrollToPosition(0);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like the back key; super still runs for every item.
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds only the placeholder container; each bind swaps a freshly inflated ad view into it.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adPlaceholder;

        AdViewHolder(View view) {
            super(view);
            this.adPlaceholder = (RelativeLayout) view.findViewById(R.id.popup_adplaceholder11);
        }
    }

    /**
     * Only imageView and relativeLayout are used when binding.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        RelativeLayout linearLayout;
        CardView cardView;
        ImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv);
            this.relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative);
            this.linearLayout = (RelativeLayout) itemView.findViewById(R.id.linear);
            this.cardView = (CardView) itemView.findViewById(R.id.card);
        }
    }

    /**
     * Row kinds depend on position and AdsHelper; which ad layout goes in a slot depends on
     * itemTypes.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Counts ad slots too: 13 rows without ads, 16 with.
            return Nature_backgrounds.this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for the three slot positions even before an ad loads; every other row is
            // type 0.
            return (position == 3 || position == 8 || position == 15) && AdsHelper.canShowAds(Nature_backgrounds.this)?1:0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint({"RecyclerView"}) final int position) {
            // Each cell is half the screen width by half its height, for image and ad rows alike.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Nature_backgrounds.this.screenWidth / 2, Nature_backgrounds.this.screenHeight / 2);
            if(this.getItemViewType(position) == 1) {
                Nature_backgrounds.AdViewHolder adView = (Nature_backgrounds.AdViewHolder) viewHolder;
                View instance = null;
                // A slot still holding 0 has no ad yet, so binding returns early and its
                // placeholder stays as it was.
                if((Integer) Nature_backgrounds.this.itemTypes.get(position) == 1) {
                    instance = Nature_backgrounds.this.getLayoutInflater().inflate(R.layout.nature_ad_app_install, null);
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) instance.findViewById(R.id.ad);
                    Nature_backgrounds.this.populateAppInstallAdView((NativeAppInstallAd) Nature_backgrounds.this.items.get(position), appInstallAdView);
                } else if((Integer) Nature_backgrounds.this.itemTypes.get(position) == 2) {
                    instance = Nature_backgrounds.this.getLayoutInflater().inflate(R.layout.nature_ad_content, null);
                    NativeContentAdView contentAdView = (NativeContentAdView) instance.findViewById(R.id.ad);
                    Nature_backgrounds.this.populateContentAdView((NativeContentAd) Nature_backgrounds.this.items.get(position), contentAdView);
                } else {
                    return;
                }

                // Removing old children first keeps a rebound holder from stacking a second ad
                // view.
                adView.adPlaceholder.removeAllViews();
                adView.adPlaceholder.addView(instance);
                adView.adPlaceholder.invalidate();
                instance.setLayoutParams(layoutParams);
            } else {
                // Any failure while binding an image row is printed and that row is left partly
                // bound.
                try {
                    Nature_backgrounds.ItemViewHolder itemHolder = (Nature_backgrounds.ItemViewHolder) viewHolder;
                    itemHolder.imageView.setVisibility(View.VISIBLE);
                    // The item is the drawable id from items, which Glide loads into the cell.
                    com.bumptech.glide.Glide.with(Nature_backgrounds.this.getApplicationContext()).load(Nature_backgrounds.this.items.get(position)).into(itemHolder.imageView);
                    itemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Map the grid position back to the image index, skipping ad slots
                            int posCopy = position;
                            // For example, position 5 gives 4 and position 9 gives 7 (bg_11). Rows
                            // 0 to 2 keep their index, and without ads every position is already
                            // the index.
                            if(AdsHelper.canShowAds(Nature_backgrounds.this.getApplicationContext()) && position > 2) {
                                if(position >= 3 && position <= 7) {
                                    posCopy = position - 1;
                                } else if(position >= 8 && position <= 14) {
                                    posCopy = position - 2;
                                } else {
                                    posCopy = position - 3;
                                }
                            }

                            Nature_backgrounds.this.selectPosition(posCopy);
                        }
                    });
                    // Sizing the image row's layout is what applies the half-screen cell size.
                    itemHolder.relativeLayout.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so cell size comes from the params set in onBindViewHolder.
            View view = LayoutInflater.from(Nature_backgrounds.this).inflate(R.layout.sticker_item, null);
            RecyclerView.ViewHolder vh = new Nature_backgrounds.ItemViewHolder(view);
            // The image holder is made first and replaced only for ad slots while ads are allowed.
            if(AdsHelper.canShowAds(Nature_backgrounds.this) && viewType == 1) {
                View adLayout = LayoutInflater.from(Nature_backgrounds.this).inflate(R.layout.grid_ad_view, null);
                vh = new Nature_backgrounds.AdViewHolder(adLayout);
            }

            return vh;
        }
    }
}
