/*
 * Shows a full-screen splash with textured titles, a flipping banner and a progress bar that
 * counts to 100, while one interstitial ad and two native ads load. onCreate wires everything: it
 * starts the interstitial load, starts the native loads only when a network is up, and after 800
 * ms a worker thread posts one progress step every 40 ms to the UI thread. The splash opens
 * FrontActivity either when progress reaches 100 with no ad shown, or when a shown interstitial is
 * closed. Several fields are static, so the ads, the request and the countdown state belong to the
 * class rather than to this activity instance.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.autofittext.AutofitTextView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SplashScreenActivity extends AppCompatActivity {

    LinearLayout topLayout, bottomLayout;
    DisplayMetrics displayMetrics;
    AutofitTextView titleView, subtitleView;
    NativeAdHolder firstAdHolder;
    NativeAdHolder secondAdHolder;

    private ViewFlipper viewFlipper;
    /**
     * Filled by initAds with two holders, first then second. onCreate calls initAds only when a
     * network is up, so offline this class never assigns it.
     */
    public static ArrayList<NativeAdHolder> adHolders;

    public static InterstitialAd interstitialAd;
    private ProgressBar progressBar;
    private TextView progressStatus;
    /**
     * Written by the worker thread and read by the exit listener, which ends the process only
     * while this is below 100.
     */
    int progress = 0;
    private Handler uiHandler = new Handler();
    /**
     * Only onAdClosed increments this here, once per closed interstitial.
     */
    public static int adShowCount = 0;
    public static AdRequest adRequest;
    /**
     * Goes false on every tick and true when the timer finishes, 60 s after
     * countdownTimer.start().
     */
    public static boolean countdownFinished = false;
    public static CountDownTimer countdownTimer;
    /**
     * Starts true and is only ever set to false, so at most one of the two splash exits in this
     * class can fire.
     */
    boolean waitingForAd = true;

    /**
     * Both holders are added before either load starts, so the list order is fixed even if the
     * second ad arrives first.
     */
    private void initAds() {

        //Native Ads
        adHolders = new ArrayList<>();
        firstAdHolder = new NativeAdHolder();
        secondAdHolder  = new NativeAdHolder();
        adHolders.add(firstAdHolder);
        adHolders.add(secondAdHolder);
        loadFirstAd();
        loadSecondAd();

    }

    private void loadFirstAd() {

        try{

            // Both loaders use the same unit id. Each registers listeners for both native formats,
            // so whichever format the server returns marks this holder as loaded.
            AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                    firstAdHolder.setAppInstallAd(appInstallAd);
                    firstAdHolder.setAppInstallAdLoaded(true);

                }
            });

            builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {

                    firstAdHolder.setContentAd(contentAd);
                    firstAdHolder.setContentAdLoaded(true);

                }
            });
            builder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());

        }catch (Exception ex){

            ex.printStackTrace();
        }

    }

    /**
     * Same as loadFirstAd, but the callbacks fill secondAdHolder.
     */
    private void loadSecondAd() {

        try{

            AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.admob_content_unit_id));

            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                    secondAdHolder.setAppInstallAd(appInstallAd);
                    secondAdHolder.setAppInstallAdLoaded(true);

                }
            });

            builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {

                    secondAdHolder.setContentAd(contentAd);
                    secondAdHolder.setContentAdLoaded(true);

                }
            });
            builder.build().loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build());

        }catch (Exception ex){

            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);


        // Kept in the static field so onAdClosed can replace it with a new request for the next
        // interstitial load.
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);

        // Created here but not started. Only onAdClosed starts it, after the first interstitial
        // has been dismissed.
        countdownTimer = new CountDownTimer(60000, 50) {

            public void onTick(long millisUntilFinished) {
                countdownFinished = false;
            }

            public void onFinish() {
                countdownFinished = true;

            }
        };

        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, which counts as offline
        // here.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {

            initAds();

        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        titleView = (AutofitTextView)findViewById(R.id.tv1);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/f30.ttf"));

        subtitleView = (AutofitTextView)findViewById(R.id.tv2);
        subtitleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/f30.ttf"));

        // One mirrored bitmap shader is shared by both title views, so the image fills the glyphs
        // instead of a plain text color. Each view is set to a software layer before its paint
        // gets the shader.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.t21);
        BitmapShader shader;
        shader = new BitmapShader(b, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        titleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        titleView.getPaint().setShader(shader);
        subtitleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        subtitleView.getPaint().setShader(shader);

        ExitAdHelper exitAdHelper = new ExitAdHelper(this);

        topLayout = (LinearLayout) findViewById(R.id.iv1);
        ViewGroup.LayoutParams params1 = topLayout.getLayoutParams();
        // Each layout is set to 60% of the screen height. For example, 1920 px gives (int)(1920 *
        // 0.6) = 1152 px.
        params1.height = (int) (displayMetrics.heightPixels * 0.6);

        bottomLayout = (LinearLayout) findViewById(R.id.iv2);
        ViewGroup.LayoutParams params2 = bottomLayout.getLayoutParams();
        params2.height = (int) (displayMetrics.heightPixels * 0.6);

        viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
        viewFlipper.setAutoStart(true);
        // Each banner child stays on screen for 1.5 s before the in and out animations swap it.
        viewFlipper.setFlipInterval(1500);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_from_left));
        viewFlipper.startFlipping();

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressStatus = (TextView) findViewById(R.id.progress_status);

        // The progress run starts 800 ms after onCreate. The counting runs on its own thread so
        // the UI thread stays free between steps.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // The loop makes 100 steps of 40 ms each, so it takes about 4 s after the
                        // 800 ms delay, roughly 4.8 s in all. Each posted runnable shows the step
                        // that posted it, even when the UI thread runs it late.
                        while (progress < 100) {

                            progress++;
                            final int step = progress;

                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setProgress(step);

                                    progressStatus.setText(step + " %");

                                    // Every step installs a new listener on the same static
                                    // interstitial, so the one set by the latest step handles the
                                    // load and close events.
                                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();

                                            // Closing the ad is the exit path when the ad was
                                            // shown. It leaves the splash, counts the showing,
                                            // starts the 60 s countdown and loads the next
                                            // interstitial into the same static object.
                                            Intent intent = new Intent(SplashScreenActivity.this, FrontActivity.class);
                                            startActivity(intent);
                                            finish();
                                            adShowCount ++;
                                            countdownTimer.start();

                                            adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                                            interstitialAd.loadAd(adRequest);

                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            // This runs only while the progress bar has not yet
                                            // reached 100. It calls interstitialAd.show() once and
                                            // clears the flag, so the progress-100 handoff below
                                            // is skipped.
                                            if(waitingForAd) {
                                                interstitialAd.show();
                                                waitingForAd = false;
                                            }

                                        }

                                    });

                                    // Step 90 posts about 0.8 + 90 × 0.04 = 4.4 s after onCreate,
                                    // so the banner freezes shortly before the bar completes.
                                    if (step==90)
                                        viewFlipper.stopFlipping();

                                    // Whichever path clears waitingForAd first wins, so this
                                    // handoff happens at most once. If onAdLoaded already cleared
                                    // the flag, this step does nothing and only onAdClosed moves
                                    // on to FrontActivity.
                                    if (step==100 && waitingForAd){
                                        waitingForAd = false;
                                        Intent intent = new Intent(SplashScreenActivity.this, FrontActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                            try {

                                // The 40 ms pause sets the pace. An interrupt is only printed, and
                                // the loop carries on to the next step.
                                Thread.sleep(40);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }, 800);

        // Both outcomes of the exit prompt end the whole process, but only while progress is below
        // 100. After that, neither choice does anything here.
        exitAdHelper.setExitListener(new ExitAdHelper.ExitListener() {
            @Override
            public void onExitConfirmed() {

                if(progress < 100)
                    System.exit(0);
            }

            @Override
            public void onExitCancelled() {

                if(progress < 100)
                    System.exit(0);
            }
        });

    }

    /**
     * Leaving this empty, with no call to super, stops Back from closing the splash, so the only
     * ways out are the two FrontActivity exits and the exit listener.
     */
    @Override
    public void onBackPressed() {

    }
}
