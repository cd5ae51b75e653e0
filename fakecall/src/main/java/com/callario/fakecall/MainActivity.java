/*
 * Runs the home screen, where six tiles each log a main_button_click event carrying their own name
 * to Firebase Analytics and then lead to a feature. The call tile opens CallActivity at once. The
 * other five share one click counter kept in preferences. On even counts each shows its own
 * interstitial if that ad has loaded, and leaves the navigation to the ad's close listener.
 * Interstitials are rebuilt and requested in every onResume, a banner is loaded in onCreate, a
 * rating dialog is set up on launch, and AlarmReceiver opens CallActivity when its broadcast
 * arrives.
 */
package com.callario.fakecall;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kobakei.ratethisapp.RateThisApp;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    LinearLayout callRl, callerRl, scheduleRl, characterRl, ringtoneRl, voiceRl, adSpace, bar, menu;
    /**
     * There is one interstitial per ad-gated tile, and each is replaced by a new object on every
     * onResume. That callback runs before any click can be delivered, so the handlers never read
     * these fields unset.
     */
    InterstitialAd mInterstitialAdCaller, mInterstitialAdSchedule, mInterstitialAdCharacter, mInterstitialAdRingtone,
    mInterstitialAdVoice;
    SharedPreferences prefs;
    ImageView policy;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The same preferences file holds the click counter and the prank_dial_schedule value read
        // in scheduleCode.
        prefs = getSharedPreferences(
                "com.callario.fakecall", Context.MODE_PRIVATE);

        callRl = (LinearLayout)findViewById(R.id.callRl);
        callerRl = (LinearLayout)findViewById(R.id.callerLn);
        scheduleRl = (LinearLayout)findViewById(R.id.scheduleRl);
        characterRl = (LinearLayout)findViewById(R.id.characterRl);
        ringtoneRl = (LinearLayout)findViewById(R.id.ringtoneRl);
        voiceRl = (LinearLayout)findViewById(R.id.voiceRl);
        adSpace = (LinearLayout)findViewById(R.id.adSpace);
        bar = (LinearLayout)findViewById(R.id.bar);
        menu = (LinearLayout)findViewById(R.id.menu);

        policy = (ImageView) findViewById(R.id.policy);


        // The two numbers are the thresholds, in days since install and in launches, that the
        // library checks before the dialog is due.
        RateThisApp.Config config = new RateThisApp.Config(1,3);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.agree);
        config.setNoButtonText(R.string.no);
        config.setCancelButtonText(R.string.later);
        RateThisApp.init(config);
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                // Yes opens the app's store listing through the market scheme, and falls back to
                // the same listing as a web page when no installed app handles that scheme.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

            @Override
            public void onNoClicked() {
                // No asks the library not to offer the dialog again.
                RateThisApp.stopRateDialog(MainActivity.this);
            }

            @Override
            public void onCancelClicked() {

            }
        });
        // onCreate updates the launch statistics the library keeps, so it must run before the
        // check that decides whether the dialog is due.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);

        // The policy icon opens the policy page in whatever app handles the web link.
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);
            }
        });

        // The call tile skips both the ad and the click counter.
        callRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "call");
                mFirebaseAnalytics.logEvent("main_button_click",bundle);
                Intent intent = new Intent(MainActivity.this, CallActivity.class);
                startActivity(intent);
            }
        });

        // Every other click shows an interstitial first, if one is loaded
        callerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "caller");
                mFirebaseAnalytics.logEvent("main_button_click",bundle);
                // The counter is read before it is incremented. With clicks at 0 the ad shows if
                // loaded and the counter becomes 1, so the next gated click on any of the five
                // tiles goes straight through. Without a loaded ad the target opens at once, yet
                // the count still advances, so that ad turn is spent.
                if(getCounter() % 2 == 0) {
                    if (mInterstitialAdCaller.isLoaded()) {
                        // Showing the ad does not open CallerActivity here; that happens in the
                        // ad's onAdClosed listener once the user closes it.
                        mInterstitialAdCaller.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, CallerActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(MainActivity.this, CallerActivity.class);
                    startActivity(intent);
                }
                incrementCounter();
            }
        });


        scheduleRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "schedule");
                mFirebaseAnalytics.logEvent("main_button_click",bundle);
                // This is the same alternation as the caller tile, but both paths end in
                // scheduleCode, which may show a toast instead of opening a screen.
                if(getCounter() % 2 == 0) {
                    if (mInterstitialAdSchedule.isLoaded()) {
                        mInterstitialAdSchedule.show();
                    } else {
                        scheduleCode();
                    }
                }else {
                    scheduleCode();
                }
                incrementCounter();
            }
        });

        characterRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "character");
                mFirebaseAnalytics.logEvent("main_button_click",bundle);
                // Same alternation and shared counter; the character ad's close listener opens
                // CharacterActivity.
                if(getCounter() % 2 == 0) {
                    if (mInterstitialAdCharacter.isLoaded()) {
                        mInterstitialAdCharacter.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, CharacterActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(MainActivity.this, CharacterActivity.class);
                    startActivity(intent);
                }
                incrementCounter();

            }
        });

        ringtoneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "ringtone");
                mFirebaseAnalytics.logEvent("main_button_click",bundle);
                // Same pattern again; RingtoneActivity opens directly or from the ringtone ad's
                // close listener.
                if(getCounter() % 2 == 0) {
                    if (mInterstitialAdRingtone.isLoaded()) {
                        mInterstitialAdRingtone.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, RingtoneActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(MainActivity.this, RingtoneActivity.class);
                    startActivity(intent);
                }
                incrementCounter();

            }
        });

        voiceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", "voice");
                mFirebaseAnalytics.logEvent("main_button_click",bundle);
                // Same pattern for VoiceActivity, sharing the counter with the other four gated
                // tiles.
                if(getCounter() % 2 == 0) {
                    if (mInterstitialAdVoice.isLoaded()) {
                        mInterstitialAdVoice.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, VoiceActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(MainActivity.this, VoiceActivity.class);
                    startActivity(intent);
                }
                incrementCounter();

            }
        });

        // The banner is requested once per creation, while interstitials wait for onResume.
        loadBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New ad objects are built and loaded on each return to this screen, so an interstitial
        // that was already shown is replaced by a fresh request when the user comes back.
        initInterstitials();
    }

    public void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView .loadAd(adRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * This reads the count, adds one and writes it back. apply writes to disk asynchronously but
     * updates the in-memory value at once, so the next getCounter sees the new count. Past
     * Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE, which is even, and negative odd values
     * give -1 for % 2, so the alternation continues.
     */
    public void incrementCounter() {
        int clicks = prefs.getInt("clicks",0);
        clicks += 1;
        prefs.edit().putInt("clicks",clicks).apply();
    }

    public int getCounter() {
        // This defaults to 0 when no click has been stored, so the very first gated click offers
        // an ad.
        return prefs.getInt("clicks",0);
    }

    // Each interstitial opens its target screen once it is closed
    public void initInterstitials() {
        mInterstitialAdCaller = new InterstitialAd(this);
        mInterstitialAdCaller.setAdUnitId(getResources().getString(R.string.interstitial_ad_id_caller));
        // This listener fires on every close of this ad object. Since the click handler does
        // nothing after show(), it is the only route to CallerActivity on the ad branch.
        mInterstitialAdCaller.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, CallerActivity.class);
                startActivity(intent);
            }
        });
        // Loading starts right away. isLoaded stays false until it completes, and until then
        // clicks bypass the ad.
        requestNewInterstitialCaller();

        mInterstitialAdSchedule = new InterstitialAd(this);
        mInterstitialAdSchedule.setAdUnitId(getResources().getString(R.string.interstitial_ad_id_schedule));
        mInterstitialAdSchedule.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                scheduleCode();
            }
        });
        requestNewInterstitialSchedule();

        mInterstitialAdCharacter = new InterstitialAd(this);
        mInterstitialAdCharacter.setAdUnitId(getResources().getString(R.string.interstitial_ad_id_character));
        mInterstitialAdCharacter.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, CharacterActivity.class);
                startActivity(intent);
            }
        });
        requestNewInterstitialCharacter();


        mInterstitialAdRingtone = new InterstitialAd(this);
        mInterstitialAdRingtone.setAdUnitId(getResources().getString(R.string.interstitial_ad_id_ringtone));
        mInterstitialAdRingtone.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, RingtoneActivity.class);
                startActivity(intent);
            }
        });
        requestNewInterstitialRingtone();

        mInterstitialAdVoice = new InterstitialAd(this);
        mInterstitialAdVoice.setAdUnitId(getResources().getString(R.string.interstitial_ad_id_voice));
        mInterstitialAdVoice.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, VoiceActivity.class);
                startActivity(intent);
            }
        });
        requestNewInterstitialVoice();
    }

    public void requestNewInterstitialCaller() {
        // Each request method builds a fresh AdRequest that registers a test device before loading
        // it into its matching interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAdCaller.loadAd(adRequest);
    }

    public void requestNewInterstitialSchedule() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAdSchedule.loadAd(adRequest);
    }

    public void requestNewInterstitialCharacter() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAdCharacter.loadAd(adRequest);
    }


    public void requestNewInterstitialRingtone() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAdRingtone.loadAd(adRequest);
    }

    public void requestNewInterstitialVoice() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAdVoice.loadAd(adRequest);
    }

    // Opens the schedule screen, or reports the call that is already scheduled
    public void scheduleCode() {
        // 0, the default, means nothing is scheduled and the schedule screen opens; each value
        // from 1 to 6 shows its own message toast instead.
        int schedule = getSharedPreferences("com.callario.fakecall", Context.MODE_PRIVATE).getInt("prank_dial_schedule", 0);

        if (schedule == 0) {
            Intent intent = new Intent(MainActivity.this, ScheduleActivity.class);
            startActivity(intent);
        } else {
            // Values outside 0 to 6 match no case, so the click then does nothing visible.
            switch (schedule) {
                case 1:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.schedule1), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.schedule2), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.schedule3), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.schedule4), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.schedule5), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.schedule6), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Static, so the system can create the receiver without an enclosing MainActivity.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(context, CallActivity.class);
            // Starting an activity from a context that is not an Activity, as is usual in a
            // receiver, requires FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
