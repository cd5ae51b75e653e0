/*
 * Runs a tap-to-count-down screen. Each egg tap lowers a persisted counter by step, and at 0
 * control passes to FourthActivity. Rewards from AdMob, AdColony and Vungle videos and from
 * sharing come back as int flags in SharedPreferences. The reward callbacks set a flag and, except
 * for the in-place AdMob x5 case and sharing, restart this activity. initDatabase or onResume then
 * reads and clears the flag, lowers the counter or raises step, and starts a 60 s timer that locks
 * the four boost buttons. A looping asset track plays through one shared MediaPlayer, and a
 * six-step showcase tutorial runs before PollFish surveys start.
 */
package com.callario.paypalcredit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.kobakei.ratethisapp.RateThisApp;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.IOException;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main counter screen. A persisted counter starts at 1,000,000 and each tap on the egg subtracts
 * the current step. Rewarded ads and sharing either raise the step for a minute or subtract a
 * lump, and reaching 0 moves on to FourthActivity. State passes between restarts of this activity
 * through int flags in the "com.callario.paypalcredit" preferences.
 */
public class ThirdActivity extends Activity {
    /**
     * Shared player for the background track. It is null until music is first turned on. After
     * stop() and release() it still points at the released player, so a second stop throws
     * IllegalStateException; that is why every stop below sits in a try whose catch is empty.
     */
    MediaPlayer mp;
    /**
     * Remaining count. It is loaded from the "MyCounter" preference in initDatabase and written
     * back by editCounter after every change.
     */
    int counter;
    TextView counterTv;
    ImageView musicIcon, eggImage;
    RelativeLayout rateButton, watchVideoRl, musicRl, parentRl;
    Button get5Button, share10Button, get100Button, get500Button, moreappsButton, finishButton;
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnCompletionListener onCompletionListener;
    EventListener vungleListener;
    AdView mAdView;
    int showVideo = 0, showInmobiVideo = 0;
    private RewardedVideoAd rewardedVideo;

    /**
     * Filled interstitial handed over by onRequestFilled. get100Button shows it only while it is
     * non-null, and onResume requests a new one when it is null or expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener adColonyInterstitialListener;
    Context context;

    final VunglePub vunglePub = VunglePub.getInstance();
    String vungle_app_id = "YOUR_VUNGLE_APP_ID";
    final String placementIdForLevel = "YOUR_VUNGLE_PLACEMENT_ID";
    final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();

    InterstitialAd mInterstitialAd;
    /**
     * Pending-show flag. showRewardedVideo sets it to 1 when the AdMob video is not loaded yet,
     * and onRewardedVideoAdLoaded shows the video and resets it to 0.
     */
    int showAdmobVideo = 0;
    int tries = 0;
    LinearLayout counterLn;

    //SHOWCASE VIEWS
    ShowcaseView sv1, sv2, sv3, sv4, sv5, sv6;
    OnShowcaseEventListener listener1, listener2, listener3, listener4, listener5, listener6;
    /**
     * Guards for the tutorial chain. A showcase fires both hide callbacks, and each callback
     * builds the next step, so each flag lets only the first one do it. Without the guard the next
     * showcase would be built twice. The flags live on the instance and start at 0 after every
     * restart.
     */
    int visibleSC1 = 0, visibleSC2 = 0, visibleSC3 = 0, visibleSC4 = 0, visibleSC5 = 0;
    /**
     * Built in onResume and read by listener6 and by the PollFish start in onResume. onResume runs
     * before the delayed first showcase is posted, so it is set before the last tutorial step can
     * end.
     */
    PollFish.ParamsBuilder paramsBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before every findViewById below and before the view targets that initShowCase
        // looks up by id.
        setContentView(R.layout.activity_main);


        // Starts the player once preparation completes. turnMusic installs this field on the
        // players it creates, and onResume replaces it with an equivalent instance.
        onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    mp.start();
                } catch (IllegalStateException e) {

                }

            }
        };
        // Loops the track by starting the same player again when it completes. If that throws
        // IllegalStateException, a fresh player is built from the asset and given these same two
        // field listeners, so it loops in turn.
        onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    try {
                        mp = new MediaPlayer();
                        // openFd works only for assets stored uncompressed. The start offset and
                        // length locate the track inside the package file, and the descriptor can
                        // be closed once setDataSource has taken it.
                        AssetFileDescriptor afd = getAssets().openFd("music.mp3");
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mp.prepare();
                        mp.setOnPreparedListener(onPreparedListener);
                        mp.setOnCompletionListener(onCompletionListener);
                    } catch (IOException e1) {

                    }
                }

            }
        };
        // RateThisApp thresholds: the dialog qualifies once at least 1 day has passed since
        // install and the app has been launched 3 times, as counted by RateThisApp.onCreate below.
        RateThisApp.Config config = new RateThisApp.Config(1, 3);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.agree);
        config.setNoButtonText(R.string.no);
        config.setCancelButtonText(R.string.later);
        RateThisApp.init(config);

        RateThisApp.setCallback(new RateThisApp.Callback() {
            // Opens the store app through the market scheme. When no installed app handles that
            // scheme, ActivityNotFoundException falls back to the same page over https in a
            // browser.
            @Override
            public void onYesClicked() {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

            @Override
            public void onNoClicked() {
                // Tells the library to stop showing the prompt automatically from now on.
                RateThisApp.stopRateDialog(ThirdActivity.this);
            }

            @Override
            public void onCancelClicked() {
            }
        });
        // Records this launch toward the thresholds. It must run before showRateDialogIfNeeded
        // checks them.
        RateThisApp.onCreate(this);

        RateThisApp.showRateDialogIfNeeded(this);

        // Registers the app and zone before any interstitial request. onResume and onExpiring
        // request from this same zone id.
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", new String[]{"YOUR_ADCOLONY_ZONE_ID"});

        AdColonyRewardListener adColonyRewardListener = new AdColonyRewardListener() {
            // Runs when an AdColony view earns its reward. It sets "adcolony" so the next
            // instance's initDatabase pays the reward, and "fromAd" so that instance's onResume
            // skips PollFish. It then replaces this screen with a new ThirdActivity.
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                Log.i("adColony", "onReward");
                SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
                // apply() updates the in-memory preferences at once, so the instance started next
                // reads both flags even before they reach disk.
                prefs.edit().putInt("adcolony", 1).apply();
                prefs.edit().putInt("fromAd", 1).apply();
                startActivity(new Intent(ThirdActivity.this, ThirdActivity.class));
                finish();
            }
        };

        AdColony.setRewardListener(adColonyRewardListener);

        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            // Stores the filled interstitial for get100Button; until this runs, that button does
            // nothing.
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                Log.d("adColony", "onRequestFilled");
                ad = adColonyInterstitial;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("adColony", "onRequestNotFilled : " + zone.getZoneID());
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("adColony", "onOpened");
            }

            // Requests a replacement from the same zone with this listener, so ad is refilled
            // through onRequestFilled.
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", this);
                Log.d("adColony", "onExpiring");
            }
        };

        context = this;
        // setStatusBarColor exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        vungleListener = new EventListener() {
            // Shared by get500Button and moreappsButton. Every ad end sets "vungle" and "fromAd"
            // without looking at the two booleans passed in, then relaunches this screen with its
            // own intent. initDatabase on the new instance turns the flags into the reward.
            @Override
            public void onAdEnd(boolean wasCallToActionClicked, boolean b1) {
                Log.i("vungle", "rewarded");
                SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
                prefs.edit().putInt("vungle", 1).apply();
                prefs.edit().putInt("fromAd", 1).apply();
                finish();
                startActivity(getIntent());
            }


            @Override
            public void onAdStart() {

            }

            @Override
            public void onAdUnavailable(String reason) {

            }


            @Override
            public void onAdPlayableChanged(boolean b) {

            }
        };

        // set EventListeners for the Vungle events
        vunglePub.setEventListeners(vungleListener);

        // The rewarded-video object is tied to this context. pause, resume and destroy are
        // forwarded to it from onPause, onResume and onDestroy.
        MobileAds.initialize(this);
        rewardedVideo = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {

                Log.i("admob", "left");
            }

            // Preloads the next video as soon as one closes. A getVideo_to_show() result of 1
            // picks the request that carries the "_noRefresh" extras; any other value picks the
            // plain request.
            @Override
            public void onRewardedVideoAdClosed() {
                MyApp appState = ((MyApp) getApplication());
                if (appState.getVideo_to_show() == 1) {
                    loadRewardedVideoAd(1);
                } else {
                    loadRewardedVideoAd(2);

                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.i("admob", "failed " + String.valueOf(i));

            }

            // Shows the video right away only when a get5Button tap came in before loading
            // finished. Otherwise the video stays cached for the next tap.
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("admob", "success");
                if (showAdmobVideo == 1) {
                    try {
                        if (mp != null) {
                            mp.stop();
                            mp.release();
                        }
                    } catch (IllegalStateException e) {

                    }
                    rewardedVideo.show();
                    showAdmobVideo = 0;
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i("admob", "video ad opened ");

            }

            // When getVideo_to_show() returns 1, the x5 boost is applied in place: step becomes 5,
            // all four buttons lock and grey, and only the get5Button countdown runs, which
            // unlocks them after 60 s. "fromAd" makes the resume after the video skip PollFish.
            // Any other value only restarts the screen, with no flag for the new instance to act
            // on.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                MyApp appState = ((MyApp) getApplication());
                if (appState.getVideo_to_show() == 1) {
                    SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
                    prefs.edit().putInt("fromAd", 1).apply();
                    applyx5(true, 1);
                    applyx2(false, 0);
                    apply500(0);
                    apply100(0);
                } else {
                    startActivity(new Intent(ThirdActivity.this, ThirdActivity.class));
                    finish();
                }


            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i("admob", "started");

            }
        });

        // Starts loading at once, so a get5Button tap after loading finishes shows the video
        // without waiting.
        loadRewardedVideoAd(1);


        // All these views come from activity_main. Later code, including initDatabase and the
        // boost methods, assumes each lookup found its view.
        mAdView = (AdView) findViewById(R.id.adView);
        get5Button = (Button) findViewById(R.id.get5Button);
        share10Button = (Button) findViewById(R.id.share10Button);
        get100Button = (Button) findViewById(R.id.get100Button);
        get500Button = (Button) findViewById(R.id.get500Button);
        eggImage = (ImageView) findViewById(R.id.egg);
        rateButton = (RelativeLayout) findViewById(R.id.rateButton);
        moreappsButton = (Button) findViewById(R.id.morappsButton);
        musicIcon = (ImageView) findViewById(R.id.musicIcon);
        musicRl = (RelativeLayout) findViewById(R.id.musicRl);
        counterTv = (TextView) findViewById(R.id.counterTv);

        Log.i("loaded", "This is home");

        // Each tap subtracts step. With step 1 from 1,000,000, the 200th tap lands on 999800 and
        // opens the rating dialog. The check is an exact equality, so a count that steps past
        // 999800 never opens it. At 0 or below the count is clamped to 0 and the next screen
        // starts.
        eggImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter -= step;
                if (counter <= 0) {
                    counter = 0;
                    showCashDialog();
                } else {
                    if (counter == 999800) {
                        Log.i("rating", "rating");
                        showRatingDialog();
                    }
                }
                // Also runs after showCashDialog, so 0 is saved and a later launch of this screen
                // starts from 0.
                editCounter();
                stepAnimation();

            }
        });
        // Stops the music before leaving for the store page, using the same market-then-https
        // fallback as the rating callback.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                } catch (IllegalStateException e) {

                }

                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        // Shows the AdMob video now if loaded, or queues it; the reward arrives through
        // onRewarded.
        get5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedVideo();

            }
        });
        share10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the share_desc string followed by the store link built from
                // this package name.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_desc) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);

                try {
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                } catch (IllegalStateException e) {

                }
                // Both flags are set before the chooser opens. On return, onResume sees "share"
                // and starts the x2 boost, and "fromAd" keeps PollFish from starting on that same
                // resume. The boost follows any return from the chooser, whether or not a target
                // was picked.
                prefs.edit().putInt("share", 1).apply();
                prefs.edit().putInt("fromAd", 1).apply();

                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_link)));
            }
        });
        get100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an interstitial has been filled. The reward itself arrives
                // through the AdColony reward listener, which restarts the screen.
                if (ad != null) {
                    try {
                        if (mp != null) {
                            mp.stop();
                            mp.release();
                        }
                    } catch (IllegalStateException e) {

                    }
                    ad.show();
                }
            }
        });
        get500Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if Ad is cached and ready to be shown
                if (vunglePub.isAdPlayable()) {
                    // The music is stopped only when an ad will actually play. onAdEnd later
                    // relaunches the screen, and the new instance's onResume restarts the music if
                    // it is on.
                    try {
                        if (mp != null) {
                            mp.stop();
                            mp.release();
                        }
                    } catch (IllegalStateException e) {

                    }
                    // play a Vungle ad on a mobile device using the default options
                    vunglePub.playAd();


                }

            }
        });
        moreappsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the same Vungle ad as get500Button but first sets "more". That flag makes
                // initDatabase on the relaunched instance skip the button lock; the 200
                // subtraction there still runs.
                if (vunglePub.isAdPlayable()) {
                    SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
                    prefs.edit().putInt("more", 1).apply();

                    try {
                        if (mp != null) {
                            mp.stop();
                            mp.release();
                        }
                    } catch (IllegalStateException e) {

                    }
                    vunglePub.playAd();


                }
            }
        });
        // Toggles the saved music setting and starts or stops the player to match.
        musicRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnMusic();

            }
        });
        // initDatabase must follow the lookups above because it writes counterTv and may lock the
        // buttons. initShowCase targets views by id from the same layout.
        initDatabase();
        initBanner();
        initShowCase();
    }

    /**
     * Stops the music, then replaces this screen with FourthActivity. finish() removes this
     * screen, so going back from there does not return here.
     */
    public void showCashDialog() {
        try {
            if (mp != null) {
                mp.stop();

                mp.release();
            }
        } catch (IllegalStateException e) {

        }
        startActivity(new Intent(ThirdActivity.this, FourthActivity.class));
        finish();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sets the enabled state on the view and, for a ViewGroup, recursively on every descendant. A
     * Button is not a ViewGroup, so only the button itself changes.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Builds six chained tutorial steps: the counter row, the egg, get5Button, share10Button,
     * get100Button and get500Button. Each listener hides its own showcase and builds the next, and
     * singleShot ids 1 to 6 let the library show each step only once across launches. listener2 to
     * listener6 are read only when the previous step hides, so they are assigned by then even
     * though listener1 is created first.
     */
    public void initShowCase() {

        listener1 = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (visibleSC1 == 0) {
                    visibleSC1 = 1;
                    sv1.hide();
                    final ViewTarget target2 = new ViewTarget(R.id.egg, ThirdActivity.this);
                    sv2 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target2)
                            .hideOnTouchOutside()
                            .singleShot(2)
                            .setContentTitle(getResources().getString(R.string.egg))
                            .setContentText(getResources().getString(R.string.egg_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener2).build();

                    // Places the showcase's dismiss button at the top right of its layout, 20 px
                    // in from the top and right edges.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv2.setButtonPosition(params);

                }
            }

            // Same work as onShowcaseViewHide. The visibleSC1 check lets whichever callback fires
            // first build the egg step and turns the other into a no-op.
            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (visibleSC1 == 0) {
                    visibleSC1 = 1;
                    sv1.hide();
                    final ViewTarget target2 = new ViewTarget(R.id.egg, ThirdActivity.this);
                    sv2 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target2)
                            .hideOnTouchOutside()
                            .singleShot(2)
                            .setContentTitle(getResources().getString(R.string.egg))
                            .setContentText(getResources().getString(R.string.egg_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener2).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv2.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        };

        // Second link: when the egg step hides, it builds the get5Button step with the same guard
        // pattern, using visibleSC2.
        listener2 = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (visibleSC2 == 0) {
                    visibleSC2 = 1;
                    sv2.hide();
                    final ViewTarget target3 = new ViewTarget(R.id.get5Button, ThirdActivity.this);
                    sv3 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target3)
                            .hideOnTouchOutside()
                            .singleShot(3)
                            .setContentTitle(getResources().getString(R.string.boost_title))
                            .setContentText(getResources().getString(R.string.boost_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener3).build();


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv3.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (visibleSC2 == 0) {
                    visibleSC2 = 1;
                    sv2.hide();
                    final ViewTarget target3 = new ViewTarget(R.id.get5Button, ThirdActivity.this);
                    sv3 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target3)
                            .hideOnTouchOutside()
                            .singleShot(3)
                            .setContentTitle(getResources().getString(R.string.boost_title))
                            .setContentText(getResources().getString(R.string.boost_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener3).build();


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv3.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        };

        // Third link: the get5Button step leads to the share10Button step, guarded by visibleSC3.
        listener3 = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (visibleSC3 == 0) {
                    visibleSC3 = 1;
                    sv3.hide();
                    final ViewTarget target4 = new ViewTarget(R.id.share10Button, ThirdActivity.this);
                    sv4 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target4)
                            .hideOnTouchOutside()
                            .singleShot(4)
                            .setContentTitle(getResources().getString(R.string.superi))
                            .setContentText(getResources().getString(R.string.super_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener4).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv4.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (visibleSC3 == 0) {
                    visibleSC3 = 1;
                    sv3.hide();
                    final ViewTarget target4 = new ViewTarget(R.id.share10Button, ThirdActivity.this);
                    sv4 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target4)
                            .hideOnTouchOutside()
                            .singleShot(4)
                            .setContentTitle(getResources().getString(R.string.superi))
                            .setContentText(getResources().getString(R.string.super_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener4).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv4.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        };

        // Fourth link: the share10Button step leads to the get100Button step, guarded by
        // visibleSC4.
        listener4 = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (visibleSC4 == 0) {
                    visibleSC4 = 1;
                    sv4.hide();
                    final ViewTarget target5 = new ViewTarget(R.id.get100Button, ThirdActivity.this);
                    sv5 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target5)
                            .hideOnTouchOutside()
                            .singleShot(5)
                            .setContentTitle(getResources().getString(R.string.mega_title))
                            .setContentText(getResources().getString(R.string.mega_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener5).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv5.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (visibleSC4 == 0) {
                    visibleSC4 = 1;
                    sv4.hide();
                    final ViewTarget target5 = new ViewTarget(R.id.get100Button, ThirdActivity.this);
                    sv5 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target5)
                            .hideOnTouchOutside()
                            .singleShot(5)
                            .setContentTitle(getResources().getString(R.string.mega_title))
                            .setContentText(getResources().getString(R.string.mega_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener5).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv5.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        };


        // Fifth link: the get100Button step leads to the last step on get500Button, guarded by
        // visibleSC5.
        listener5 = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (visibleSC5 == 0) {
                    visibleSC5 = 1;
                    sv5.hide();
                    final ViewTarget target6 = new ViewTarget(R.id.get500Button, ThirdActivity.this);
                    sv6 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target6)
                            .hideOnTouchOutside()
                            .singleShot(6)
                            .setContentTitle(getResources().getString(R.string.get500))
                            .setContentText(getResources().getString(R.string.get500_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener6).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv6.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (visibleSC5 == 0) {
                    visibleSC5 = 1;
                    sv5.hide();
                    final ViewTarget target6 = new ViewTarget(R.id.get500Button, ThirdActivity.this);
                    sv6 = new ShowcaseView.Builder(ThirdActivity.this, true)
                            .setTarget(target6)
                            .hideOnTouchOutside()
                            .singleShot(6)
                            .setContentTitle(getResources().getString(R.string.get500))
                            .setContentText(getResources().getString(R.string.get500_desc))
                            .setStyle(R.style.CustomShowcaseTrophees)
                            .setShowcaseEventListener(listener6).build();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.topMargin = 20;
                    params.rightMargin = 20;
                    sv6.setButtonPosition(params);

                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        };

        // Ends the tutorial. It starts PollFish and saves "SC" = 1 so that later resumes start
        // PollFish themselves. Both hide callbacks do this and there is no guard, so initWith can
        // run twice.
        listener6 = new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                PollFish.initWith(ThirdActivity.this, paramsBuilder);
                SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
                prefs.edit().putInt("SC", 1).apply();

            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                PollFish.initWith(ThirdActivity.this, paramsBuilder);
                SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);

                prefs.edit().putInt("SC", 1).apply();
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        };


        // Posts the first step to the main thread 2000 ms later. By then onResume has built
        // paramsBuilder, which the last step passes to PollFish.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ViewTarget target1 = new ViewTarget(R.id.counterLn, ThirdActivity.this);
                sv1 = new ShowcaseView.Builder(ThirdActivity.this, true)
                        .setTarget(target1)
                        .hideOnTouchOutside()
                        .singleShot(1)
                        .setContentTitle(getResources().getString(R.string.counter_title))
                        .setContentText(getResources().getString(R.string.counter_desc))
                        .setStyle(R.style.CustomShowcaseTrophees)
                        .setShowcaseEventListener(listener1).build();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Unlike the later steps, the first showcase uses margins of 50 px instead of 20.
                params.topMargin = 50;
                params.rightMargin = 50;
                sv1.setButtonPosition(params);
            }
        }, 2000);

    }

    /**
     * Loads the layout's banner once with a default request.
     */
    public void initBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Stops the music and shows the video when one is loaded. Otherwise it only raises
     * showAdmobVideo, and the video opens from onRewardedVideoAdLoaded once the pending or next
     * load completes.
     */
    private void showRewardedVideo() {

        if (rewardedVideo.isLoaded()) {
            try {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
            } catch (IllegalStateException e) {

            }
            rewardedVideo.show();
        } else {
            // show the video as soon as it has loaded
            showAdmobVideo = 1;

        }


    }

    /**
     * Forwards the pause to both ad SDKs and stops the music, which onResume restarts when it is
     * on.
     */
    @Override
    public void onPause() {
        super.onPause();
        rewardedVideo.pause(this);
        /* Called when the app enters the background. */
        vunglePub.onPause();
        // The music stops while the screen is away; onResume starts it again if it is on.
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rewardedVideo.resume(this);

        /* Called when the app returns to the foreground. */
        vunglePub.onResume();
        // Rebuilds the field listeners used by turnMusic and by the IllegalStateException path of
        // onCompletion. The player created below uses its own inline listeners instead.
        onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    mp.start();
                } catch (IllegalStateException e) {

                }

            }
        };
        onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    try {
                        mp = new MediaPlayer();
                        AssetFileDescriptor afd = getAssets().openFd("music.mp3");
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mp.prepare();
                        mp.setOnPreparedListener(onPreparedListener);
                        mp.setOnCompletionListener(onCompletionListener);
                    } catch (IOException e1) {

                    }
                }

            }
        };

        SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
        // A missing key reads as 0, the off state. With 0, the music_on drawable is shown and any
        // player is stopped. With 1, the music_off drawable is shown and a new player starts.
        int music = prefs.getInt("music", 0);
        if (music == 0) {
            musicIcon.setImageDrawable(getResources().getDrawable(R.drawable.paypal_credit_music_on));
            prefs.edit().putInt("music", 0).apply();
            try {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
            } catch (IllegalStateException e) {

            }
        } else {
            musicIcon.setImageDrawable(getResources().getDrawable(R.drawable.paypal_credit_music_off));
            prefs.edit().putInt("music", 1).apply();
            try {
                try {
                    // A new player is started on every resume while music is on; onPause released
                    // the one from before. The inline listeners restart it when it completes,
                    // which makes the track loop.
                    mp = new MediaPlayer();
                    AssetFileDescriptor afd = getAssets().openFd("music.mp3");
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mp.prepare();

                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mp.start();
                        }
                    });

                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            mp.start();
                        }
                    });


                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // A pending share is turned into the x2 boost. applyx2(true, 1) sets step 2 and starts the
        // only timer, on share10Button. The other three calls lock and grey their own buttons, so
        // all four look disabled until that timer's onFinish repaints them. The flag is cleared so
        // the next resume does not apply the boost again.
        int share = prefs.getInt("share", 0);
        if (share == 1) {
            applyx5(false, 0);
            applyx2(true, 1);
            apply500(0);
            apply100(0);
            prefs.edit().putInt("share", 0).apply();
        }
        // Requests an AdColony interstitial only when none is held or the held one has expired.
        // onRequestFilled stores the result in ad.
        if (ad == null || ad.isExpired()) {


            //Optional Ad options parameters
            AdColonyAdOptions adOptions = new AdColonyAdOptions()
                    .enableConfirmationDialog(true)
                    .enableResultsDialog(true);

            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", adColonyInterstitialListener);
        }
        // Rebuilt on every resume with the indicator on the middle right. The tutorial's last step
        // and the check below both use it.
        paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .indicatorPosition(Position.MIDDLE_RIGHT)
                .releaseMode(true)
                .build();
        // PollFish starts only after the tutorial and not when returning from an ad or share
        if (prefs.getInt("SC", 0) == 1) {
            // Nothing starts before the tutorial has saved "SC". After it has, "fromAd" is
            // consumed on every resume: the resume that returns from an ad or share only clears
            // it, and any other resume clears it and starts PollFish.
            if (prefs.getInt("fromAd", 0) == 1) {
                prefs.edit().putInt("fromAd", 0).apply();
            } else {
                prefs.edit().putInt("fromAd", 0).apply();
                PollFish.initWith(this, paramsBuilder);
            }

        }


    }

    /**
     * Amount each egg tap subtracts. It is 2 during the share boost and 5 during the x5 boost, and
     * only those two timers reset it to 1. It is not persisted, so a restarted screen starts at 1.
     */
    int step = 1;

    /**
     * Floats a "-step" label over the screen. It picks one of five horizontal offsets at random,
     * then slides from half the display height up to its layout position while fading out over 700
     * ms, and is removed afterwards. Example: on a display 1920 px tall with x_val 600, the label
     * moves from offset (600, 960) to (600, 0). A new label is added on every tap, so fast taps
     * show several at once.
     */
    public void stepAnimation() {


        AnimationSet animationSet = new AnimationSet(true);
        int[] x = {400, 500, 600, 700, 800};
        Random rand = new Random();
        int x_val = x[rand.nextInt(x.length)];

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // TranslateAnimation values are offsets from the label's own position. With WRAP_CONTENT
        // and no rules, that position is the top-left corner of parentRl.
        Animation animationTr = new TranslateAnimation(x_val, x_val, height / 2, 0);
        animationTr.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTr.setDuration(700);
        animationTr.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(animationTr);


        Animation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
        animationAlpha.setDuration(700);
        animationSet.addAnimation(animationAlpha);

        final TextView stepText = new TextView(this);
        stepText.setText("-" + step);
        stepText.setPadding(10, 10, 10, 10);
        stepText.setTextColor(Color.parseColor("#e0f7fa"));
        // The font is read from the asset again on every tap.
        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        stepText.setTypeface(font);
        stepText.setTextSize(30);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stepText.setLayoutParams(params);
        stepText.setGravity(Gravity.CENTER);
        parentRl = (RelativeLayout) findViewById(R.id.parentRl);
        parentRl.addView(stepText);
        stepText.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the main thread instead of done inside the callback. The
                // loop repeats until the label has no parent, and any exception is only logged.
                Handler h = new Handler();
                h.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (stepText != null) {
                                        while (stepText.getParent() != null) {
                                            parentRl.removeView(stepText);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates. This has to happen here, before onCreate inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the rewarded-video object for this context; the restarted screen obtains its
        // own in onCreate.
        rewardedVideo.destroy(this);
        // Removes only this screen's Vungle listener: a restarted screen has set its own already.
        vunglePub.removeEventListeners(vungleListener);
    }


    /**
     * Does nothing while a video is already loaded, so repeated calls never replace a cached one.
     * Type 1 adds "_noRefresh" = true to the AdMob adapter's network extras; any other value sends
     * a plain request. Both use the video_ad_unit_id string.
     */
    private void loadRewardedVideoAd(int type) {
        if (!rewardedVideo.isLoaded()) {
            if (type == 1) {

                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                rewardedVideo.loadAd(getResources().getString(R.string.video_ad_unit_id),
                        adRequest);

            } else {
                rewardedVideo.loadAd(getResources().getString(R.string.video_ad_unit_id),
                        new AdRequest.Builder().build());
            }
        }
    }

    /**
     * x5 boost. With raiseStep set, the step becomes 5 and a toast is shown. All four buttons are
     * always locked and get5Button is greyed. Only launchTimer == 1 starts the 60 s countdown
     * whose onFinish resets the step and unlocks them, so a call with 0 relies on another boost's
     * timer to unlock.
     */
    public void applyx5(boolean raiseStep, int launchTimer) {
        if (raiseStep) {
            step = 5;
            Toast.makeText(context, getResources().getString(R.string.congratsx5), Toast.LENGTH_SHORT).show();
        }


        // Locks all four buttons whether or not the timer starts, but greys only get5Button. The
        // other apply calls made alongside grey the remaining three.
        enableDisableView(share10Button, false);
        enableDisableView(get100Button, false);
        enableDisableView(get5Button, false);
        enableDisableView(get500Button, false);
        get5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.paypal_credit_shadow_grey));
        // Ticks once per second for 60 s, writing the remaining time onto get5Button. The timer is
        // a local that is not kept anywhere.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Worked example: 45300 ms left gives 45 s, so m = 0 and s = 45, shown as "00 :
                // 45". 9000 ms gives "00 : 09". The (int) cast applies before the divisions; the
                // value never exceeds 60000, so it fits.
                int m = (int) millisUntilFinished / 1000 / 60;
                int s = (int) millisUntilFinished / 1000 % 60;


                String minutes;
                if (m >= 10) {
                    minutes = String.valueOf(m);
                } else {
                    minutes = "0" + String.valueOf(m);
                }

                String secondes;
                if (s >= 10) {
                    secondes = String.valueOf(s);
                } else {
                    secondes = "0" + String.valueOf(s);
                }

                String time = minutes + " : " + secondes;

                get5Button.setText(time);
            }


            @Override
            public void onFinish() {


                // The step returns to 1 here and the lock on all four buttons lifts. Every button
                // is repainted pink, including those greyed by the companion calls.
                step = 1;
                enableDisableView(get5Button, true);
                enableDisableView(share10Button, true);
                enableDisableView(get100Button, true);
                enableDisableView(get500Button, true);
                get5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                share10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get100Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get5Button.setText(getResources().getString(R.string.get5));
            }
        };
        // A timer that is built but not started is simply dropped. With 0, only the lock and the
        // grey background remain until another timer's onFinish.
        if (launchTimer == 1) {
            countDownTimer.start();
        }

    }

    /**
     * Same lock pattern as applyx5, but it greys get100Button and never changes step. With
     * launchTimer 1 it shows the congrats100 toast and runs a 60 s countdown on get100Button. It
     * is used for the AdColony reward, whose counter subtraction is 100.
     */
    public void apply100(int launchTimer) {
        enableDisableView(share10Button, false);
        enableDisableView(get100Button, false);
        enableDisableView(get5Button, false);
        enableDisableView(get500Button, false);
        get100Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.paypal_credit_shadow_grey));
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                int m = (int) millisUntilFinished / 1000 / 60;
                int s = (int) millisUntilFinished / 1000 % 60;


                String minutes;
                if (m >= 10) {
                    minutes = String.valueOf(m);
                } else {
                    minutes = "0" + String.valueOf(m);
                }

                String secondes;
                if (s >= 10) {
                    secondes = String.valueOf(s);
                } else {
                    secondes = "0" + String.valueOf(s);
                }

                String time = minutes + " : " + secondes;

                get100Button.setText(time);
            }


            @Override
            public void onFinish() {


                // Unlocks and repaints all four buttons but leaves step unchanged; only the x5 and
                // x2 timers reset it.
                enableDisableView(share10Button, true);
                enableDisableView(get5Button, true);
                enableDisableView(get100Button, true);
                enableDisableView(get500Button, true);
                get5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                share10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get100Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get100Button.setText(getResources().getString(R.string.get100));
            }
        };
        if (launchTimer == 1) {
            Toast.makeText(context, getResources().getString(R.string.congrats100), Toast.LENGTH_SHORT).show();
            countDownTimer.start();
        }

    }

    /**
     * Same lock pattern again, greying get500Button without changing step. With launchTimer 1 it
     * shows the congrats500 toast and counts down on get500Button. It is used for the Vungle
     * reward, whose counter subtraction is 200.
     */
    public void apply500(int launchTimer) {
        enableDisableView(share10Button, false);
        enableDisableView(get100Button, false);
        enableDisableView(get5Button, false);
        enableDisableView(get500Button, false);
        get500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.paypal_credit_shadow_grey));
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                int m = (int) millisUntilFinished / 1000 / 60;
                int s = (int) millisUntilFinished / 1000 % 60;


                String minutes;
                if (m >= 10) {
                    minutes = String.valueOf(m);
                } else {
                    minutes = "0" + String.valueOf(m);
                }

                String secondes;
                if (s >= 10) {
                    secondes = String.valueOf(s);
                } else {
                    secondes = "0" + String.valueOf(s);
                }

                String time = minutes + " : " + secondes;

                get500Button.setText(time);
            }


            @Override
            public void onFinish() {


                // Unlocks and repaints all four buttons and restores the get500 label; step is
                // left as it is.
                enableDisableView(get100Button, true);
                enableDisableView(get5Button, true);
                enableDisableView(share10Button, true);
                enableDisableView(get500Button, true);
                get5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                share10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get100Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                get500Button.setText(getResources().getString(R.string.get500));
            }
        };
        if (launchTimer == 1) {
            Toast.makeText(context, getResources().getString(R.string.congrats500), Toast.LENGTH_SHORT).show();
            countDownTimer.start();
        }
    }

    /**
     * Share boost. With raiseStep set, the step becomes 2 and a toast is shown. The countdown runs
     * on share10Button and onFinish resets the step to 1.
     */
    public void applyx2(boolean raiseStep, int launchTimer) {
        if (raiseStep) {
            step = 2;
            Toast.makeText(context, getResources().getString(R.string.congratsx10), Toast.LENGTH_SHORT).show();
        }
        // Locks all four buttons but greys only share10Button. The companion calls in onResume and
        // initDatabase grey the rest.
        enableDisableView(share10Button, false);
        enableDisableView(get100Button, false);
        enableDisableView(get5Button, false);
        enableDisableView(get500Button, false);
        share10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.paypal_credit_shadow_grey));
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                int m = (int) millisUntilFinished / 1000 / 60;
                int s = (int) millisUntilFinished / 1000 % 60;


                String minutes;
                if (m >= 10) {
                    minutes = String.valueOf(m);
                } else {
                    minutes = "0" + String.valueOf(m);
                }

                String secondes;
                if (s >= 10) {
                    secondes = String.valueOf(s);
                } else {
                    secondes = "0" + String.valueOf(s);
                }

                String time = minutes + " : " + secondes;

                share10Button.setText(time);
            }


            @Override
            public void onFinish() {

                // Resets the step raised by the share boost, then unlocks and repaints all four
                // buttons.
                step = 1;
                enableDisableView(get5Button, true);
                enableDisableView(share10Button, true);
                enableDisableView(get100Button, true);
                enableDisableView(get500Button, true);

                get5Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                share10Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));

                get100Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));

                get500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.pink_button_drawable));
                share10Button.setText(getResources().getString(R.string.share10));


            }
        };
        // Unlike applyx5, no caller in this screen passes 1 here without also passing true, so a
        // running share countdown always comes with step 2.
        if (launchTimer == 1) {

            countDownTimer.start();
        }

    }

    /**
     * Loads the count, using 1,000,000 when nothing is saved, and consumes the reward flags left
     * by the previous instance. Each flag is cleared on read, so a later restart does not pay the
     * same reward again.
     */
    public void initDatabase() {

        SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);

        counter = prefs.getInt("MyCounter", 1000000);
        counterTv.setText(String.valueOf(counter));


        int vungle = prefs.getInt("vungle", 0);
        if (vungle == 1) {
            prefs.edit().putInt("vungle", 0).apply();
            // "more" marks a Vungle ad started from moreappsButton. The flag is cleared and no
            // button is locked, but the 200 subtraction below still runs.
            int more = prefs.getInt("more", 0);
            if (more == 1) {
                prefs.edit().putInt("more", 0).apply();

            } else {
                // apply500(1) is the only one of these calls that starts a timer. The other three
                // lock and grey their own buttons, so all four stay disabled until its onFinish.
                apply500(1);
                applyx5(false, 0);
                apply100(0);
                applyx2(false, 0);
            }
            // Example: counter 1,000,000 gives val 999,800, while counter 150 gives -50, which is
            // clamped to 0. Reaching 0 this way does not open FourthActivity; that happens only
            // from a tap.
            int val = counter - 200;
            if (val < 0) {
                val = 0;
            }

            // Counts down over 10 s. Each frame writes the value into counter and saves it through
            // editCounter, so leaving mid-animation keeps a partly lowered count. A tap during the
            // animation is overwritten by the next frame.
            ValueAnimator animator = ValueAnimator.ofInt(counter, val);
            animator.setDuration(10000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt produces Integer values, so parsing the string form gives back the
                    // same int.
                    counter = Integer.parseInt(animation.getAnimatedValue().toString());
                    editCounter();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }

            });
            animator.start();


        }

        // AdColony reward. apply100(1) carries the only timer, and the count drops by 100 over 10
        // s. Example: 999,800 becomes 999,700, and 60 becomes 0 after clamping.
        int adcolony = prefs.getInt("adcolony", 0);
        if (adcolony == 1) {
            apply500(0);
            applyx5(false, 0);
            apply100(1);
            applyx2(false, 0);
            prefs.edit().putInt("adcolony", 0).apply();
            int val = counter - 100;
            if (val < 0) {
                val = 0;
            }

            ValueAnimator animator = ValueAnimator.ofInt(counter, val);
            animator.setDuration(10000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    counter = Integer.parseInt(animation.getAnimatedValue().toString());
                    editCounter();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }

            });
            animator.start();

        }
    }

    /**
     * Shows the rating dialog at once, whatever the launch thresholds say, using the
     * MyAlertDialogStyle2 style.
     */
    public void showRatingDialog() {
        RateThisApp.showRateDialog(this, R.style.MyAlertDialogStyle2);
    }

    /**
     * Flips the saved "music" value. From 1 it shows the music_on drawable, saves 0 and stops the
     * player. From 0 it shows the music_off drawable, saves 1 and builds a new player that starts
     * from the field listeners rather than a direct start() call.
     */
    public void turnMusic() {
        SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
        int music = prefs.getInt("music", 0);
        if (music == 1) {
            musicIcon.setImageDrawable(getResources().getDrawable(R.drawable.paypal_credit_music_on));
            prefs.edit().putInt("music", 0).apply();
            try {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
            } catch (IllegalStateException e) {

            }
        } else {
            musicIcon.setImageDrawable(getResources().getDrawable(R.drawable.paypal_credit_music_off));
            prefs.edit().putInt("music", 1).apply();
            try {
                mp = new MediaPlayer();
                AssetFileDescriptor afd = getAssets().openFd("music.mp3");
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare() is synchronous and blocks the main thread while the asset is read.
                mp.prepare();
                mp.setOnPreparedListener(onPreparedListener);
                mp.setOnCompletionListener(onCompletionListener);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The single place the count is saved and shown. It is called after each tap and on each frame
     * of the reward animations, so the stored value always matches the text.
     */
    public void editCounter() {
        SharedPreferences prefs = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);

        prefs.edit().putInt("MyCounter", counter).apply();

        counterTv.setText(String.valueOf(counter));
    }

    /**
     * Stops the music on leaving, as onPause does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
            }
        } catch (IllegalStateException e) {

        }

        finish();
    }

}
