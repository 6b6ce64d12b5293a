/*
 * Adds AdMob ads to an activity: startAds builds a banner, shown in its own overlay window, and an
 * interstitial. The banner's place and size come from the static ArbTypeGame settings. Its
 * measured height is checked against the top of the main drawing rectangle, which may switch
 * typeAdmob to AutoHide. The interstitial is loaded once and then reloaded after each close, and a
 * boolean flag tracks whether one is ready for showAdmobThread. Lifecycle overrides resume, pause
 * and remove the banner, and every method catches its own exceptions and reports them to
 * ArbGlobal.addError with a code.
 */
package com.dalvevex.arbgameengine;

import android.graphics.PixelFormat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbActivityAdmob extends AppCompatActivity {

    /**
     * Null until startAdmob passes its ID and type checks, so every later use tests it for null
     * first.
     */
    private AdView adView;
    /**
     * Last positive banner height in pixels reported by a layout pass; stays 0 until the banner is
     * first laid out with a real height.
     */
    public int heightAds = 0;
    /**
     * Turns true on the first banner load and stays true, so only that first load is logged.
     */
    private boolean isLoadAdmob = false;
    private InterstitialAd interstitialAd;
    /**
     * True from a successful interstitial load until the next request or failure; it is not
     * cleared when the ad is shown.
     */
    private boolean isLoadedInterstitial = false;

    //region Abb Banner
    public void startAds() {
        // Banner first, then interstitial; each catches its own exceptions, so a failing banner
        // setup does not stop the interstitial.
        try {

            startAdmob();
            startAdmobInterstitial();

        } catch (Exception e) {
            ArbGlobal.addError("00:202", e);
        }
    }

    /**
     * Posts to the UI thread so that game threads can call it, since Android views may only be
     * changed on the thread that owns them.
     */
    public void setVisibilityAds(final boolean isView) {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewAds(isView);
                }
            });

        } catch (Exception e) {
            ArbGlobal.addError("00:222", e);
        }
    }

    /**
     * Must run on the UI thread and does nothing when no banner was created; GONE also drops the
     * banner's space from its wrap-content window.
     */
    public void setViewAds(boolean isView) {
        try {

            if (adView != null)
                if (isView) {

                    adView.setVisibility(View.VISIBLE);

                } else {

                    adView.setVisibility(View.GONE);

                }

        } catch (Exception e) {
            ArbGlobal.addError("00:200", e);
        }
    }

    /**
     * Called with the top of the main rectangle; if the banner is taller than that margin it
     * switches the global type to AutoHide, e.g. banner 50 and top 30 gives AutoHide, top 60
     * leaves the type alone; nothing here ever switches it back.
     */
    private void checkHeightAds(final int height) {
        try {
            if (height < heightAds) {
                ArbTypeGame.typeAdmob = ArbTypeGame.TypeAdmob.AutoHide;
            }


        } catch (Exception e) {
            ArbGlobal.addError("00:201", e);
        }
    }
    //endregion

    //region Start Admob
    public void startAdmob() {
        startAdmob(ArbTypeGame.adsID);
    }

    /**
     * A null ID makes equals throw, which is caught and logged as 00:203, so no banner is created.
     */
    private void startAdmob(String AdmobID) {
        try {

            if (!AdmobID.equals("") && ArbTypeGame.typeAdmob != ArbTypeGame.TypeAdmob.None) {

                if (ArbTypeGame.typeAdmob != ArbTypeGame.TypeAdmob.None) {

                    WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
                    if (ArbTypeGame.wayAdmob == ArbTypeGame.WayAdmob.Top) {
                        layoutParam.gravity = Gravity.TOP;
                    } else if (ArbTypeGame.wayAdmob == ArbTypeGame.WayAdmob.Bottom) {
                        layoutParam.gravity = Gravity.BOTTOM;
                    } else if (ArbTypeGame.wayAdmob == ArbTypeGame.WayAdmob.Left) {
                        layoutParam.gravity = Gravity.LEFT;
                    } else if (ArbTypeGame.wayAdmob == ArbTypeGame.WayAdmob.Right) {
                        layoutParam.gravity = Gravity.RIGHT;
                    }
                    layoutParam.x = 0;
                    layoutParam.y = 0;
                    layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    // A smart banner stretches across the window width; a standard banner keeps
                    // its own width and sits at the chosen gravity.
                    if (ArbTypeGame.isSmartAds) {
                        layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                    // Touches outside the banner pass to the game window behind it, key focus
                    // stays with the activity, and the window may be placed anywhere on the
                    // screen, even past its edges.
                    layoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    // Translucent so the transparent parts of the overlay show the game
                    // underneath.
                    layoutParam.format = PixelFormat.TRANSLUCENT;
                    layoutParam.windowAnimations = 0;

                    final WindowManager mWindowManager = getWindowManager();
                    adView = new AdView(this);
                    if (ArbTypeGame.isSmartAds) {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }
                    adView.setAdUnitId(AdmobID);
                    // The banner request lists two test device entries; the interstitial request
                    // built in loadInterstitial has none.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                            .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                            .build();
                    adView.loadAd(adRequest);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {

                                if (!isLoadAdmob) {
                                    isLoadAdmob = true;
                                    ArbGlobalGame.addProcess("*****isLoadAdmob: true");
                                }

                            } catch (Exception e) {
                                ArbGlobal.addError("00:221", e);
                            }
                        }

                    });

                    // Called on every layout pass of the banner and never removed; only a change
                    // of height does any work.
                    ViewTreeObserver treeObserver = adView.getViewTreeObserver();
                    treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {

                                int height = adView.getHeight();
                                ArbGlobalGame.addProcess("*****heightAds00: " + Integer.toString(height));

                                // Reacts only to a new positive height: a first pass reporting 0
                                // is ignored, a later 50 is stored and checked, and further passes
                                // with 50 do nothing.
                                if (height > 0)
                                    if (heightAds == 0 || heightAds != height) {
                                        heightAds = height;
                                        ArbGlobalGame.addProcess("*****heightAds: " + Integer.toString(heightAds));
                                        // Needs ArbGlobalGame.animation, which
                                        // ViewGame.startViewGame sets; if it is null the exception
                                        // is logged as 00:220 after heightAds has already been
                                        // stored, so the same height is not checked again.
                                        checkHeightAds(ArbGlobalGame.animation.rectMain.top);

                                        // The banner is hidden each time its height changes and is
                                        // shown again only through setViewAds(true).
                                        adView.setVisibility(View.GONE);

                                    }

                            } catch (Exception e) {
                                ArbGlobal.addError("00:220", e);
                            }
                        }
                    });
                    adView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    // The banner lives in its own window from here on; onDestroy removes it
                    // through the same activity window manager.
                    mWindowManager.addView(adView, layoutParam);

                }

            }

        } catch (Exception e) {
            ArbGlobal.addError("00:203", e);
        }
    }
    //endregion

    //region Start Admob Interstitial
    public void startAdmobInterstitial() {
        startAdmobInterstitial(ArbTypeGame.adsInterstitialID);
    }

    private void startAdmobInterstitial(String AdmobID) {
        try {

            // Both checks read the same static ID when called through the public overload, so an
            // empty ArbTypeGame.adsInterstitialID means no interstitial is created.
            if (!ArbTypeGame.adsInterstitialID.equals("") && !AdmobID.equals("")) {

                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AdmobID);
                // A success marks an ad as ready, a failure clears the flag and logs the reason,
                // and a close requests the next ad so that one is ready for the next show.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try {

                            isLoadedInterstitial = true;

                        } catch (Exception e) {
                            ArbGlobal.addError("00:219", e);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        try {

                            isLoadedInterstitial = false;
                            String message = String.format("onAdFailedToLoad (%s)", getErrorReason(error));
                            ArbGlobalGame.addProcess("Failed Admob:" + message);

                        } catch (Exception e) {
                            ArbGlobal.addError("00:217", e);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        try {

                            loadInterstitial();

                        } catch (Exception e) {
                            ArbGlobal.addError("00:218", e);
                        }
                    }

                });

                loadInterstitial();

            }

        } catch (Exception e) {
            ArbGlobal.addError("00:204", e);
        }
    }
    //endregion

    //region Admob
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        try {

            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
            }

        } catch (Exception e) {
            ArbGlobal.addError("00:205", e);
            errorReason = "";
        }
        return errorReason;
    }

    /**
     * Runs on the UI thread and clears the ready flag before each request, so the ad just closed
     * is not reported as ready; it assumes interstitialAd was created by startAdmobInterstitial.
     */
    private void loadInterstitial() {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        isLoadedInterstitial = false;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);

                    } catch (Exception e) {
                        ArbGlobal.addError("00:206", e);
                    }
                }
            });

        } catch (Exception e) {
            ArbGlobal.addError("00:206", e);
        }
    }

    /**
     * The result comes only from the ID check and the ready flag: true needs a non-empty
     * interstitial ID and a load success with no newer request since.
     */
    private boolean isLoadInterstitial() {
        boolean isLoad = false;
        try {

            if (!ArbTypeGame.adsInterstitialID.equals("")) {

                if (isLoadedInterstitial) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                interstitialAd.isLoaded();

                            } catch (Exception e) {
                            }
                        }
                    });
                    isLoad = true;

                }

            }

        } catch (Exception e) {
            ArbGlobal.addError("00:208", e);
        }
        return isLoad;
    }

    /**
     * Can be called from any thread; true means a show was posted to the UI thread, not that it
     * has already appeared. Since showing does not clear the flag, two calls before the close both
     * return true.
     */
    public boolean showAdmobThread() {
        boolean isLoad = false;
        try {

            if (isLoadInterstitial()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            interstitialAd.show();

                        } catch (Exception e) {
                        }
                    }
                });
                isLoad = true;
            }

        } catch (Exception e) {
            ArbGlobal.addError("00:210", e);
        }
        return isLoad;
    }
    //endregion

    //region Admob
    @Override
    public void onResume() {
        // The base activity resumes first, then the banner.
        super.onResume();
        try {

            if (adView != null)
                adView.resume();

        } catch (Exception e) {
            ArbGlobal.addError("00:213", e);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity; before super.onDestroy it leaves its window
        // and is destroyed.
        try {

            if (adView != null)
                adView.pause();

        } catch (Exception e) {
            ArbGlobal.addError("00:214", e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {

            if (adView != null) {
                getWindowManager().removeView(adView);
                adView.destroy();
            }

        } catch (Exception e) {
            ArbGlobal.addError("00:215", e);
        }
        super.onDestroy();
    }
    //endregion

}
