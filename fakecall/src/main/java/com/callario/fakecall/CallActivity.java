/*
 * Shows a simulated incoming call over the lock screen, taking the caller's name, number, picture,
 * ringtone and voice choices from the "com.callario.fakecall" preferences and ringing or vibrating
 * according to the device ringer mode. Swiping the answer button right stops the ringing, can play
 * a stored voice clip through the earpiece call stream, and starts an elapsed-time counter.
 * Swiping the reject button left, or tapping end call, shows an ended state and closes the screen
 * two seconds later. A repeating hint timer blinks two rows of arrows the whole time. Back, pause
 * and stop halt any playing ringtone or voice and cancel vibration while the screen is on; destroy
 * cancels both timers and restores the normal audio mode.
 */
package com.callario.fakecall;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The players, vibrator, timers and audio manager are fields because the swipe handlers, click
 * handlers and lifecycle methods all stop or release the same objects.
 */
public class CallActivity extends AppCompatActivity {
    /**
     * a1..a3 and r1..r3 are only driven by animate() and fadeOutAll(), which light a1 to a3 in
     * forward order and r1 to r3 in reverse.
     */
    ImageView a1, a2, a3, r1, r2, r3, answer, callerPicture, reject, endCall, speakerImg, muteImg;

    TextView callStatus, hold;

    LinearLayout callerLn, lnAnswering, lnKeypad, lnSpeaker, lnMute;
    RelativeLayout rl2;
    /**
     * voice exists from the start so an answer swipe can give it a data source at once; stop paths
     * release it and set it to null, while myRingTone stays non-null after release.
     */
    MediaPlayer myRingTone, voice = new MediaPlayer();
    Vibrator myVibration;
    TextView nameTV, numberTV;

    SharedPreferences prefs;

    /**
     * mute and speaker are 0/1 flags read only by their own click handlers, which just tint or
     * untint an icon. callTimer drives the mm:ss display and hintTimer drives the arrow blink.
     */
    int mute = 0,speaker = 0; Timer callTimer = new Timer(), hintTimer = new Timer();
    /**
     * Set to 1 whenever vibration starts and on every resume; the back, pause and stop handlers
     * cancel vibration only while it is 1 and then reset it to 0.
     */
    int isVibrating = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call screen appear over the keyguard, wake the display and keep it
        // lit for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_call);
        Log.i("onReceive", "onReceive");

        prefs = getSharedPreferences(
                "com.callario.fakecall", Context.MODE_PRIVATE);
        // Writes 0 to "prank_dial_schedule" every time this screen is created.
        prefs.edit().putInt("prank_dial_schedule", 0).apply();

        a1 = (ImageView) findViewById(R.id.a1);a2 = (ImageView) findViewById(R.id.a2);a3 = (ImageView) findViewById(R.id.a3);
        r1 = (ImageView) findViewById(R.id.r1);r2 = (ImageView) findViewById(R.id.r2);r3 = (ImageView) findViewById(R.id.r3);
        answer = (ImageView) findViewById(R.id.answer);  callerPicture = (ImageView) findViewById(R.id.callerPicture);
        reject = (ImageView) findViewById(R.id.reject); callStatus = (TextView) findViewById(R.id.callStatus);
        callerLn = (LinearLayout) findViewById(R.id.callerLn);rl2 = (RelativeLayout) findViewById(R.id.rl2);
        lnAnswering = (LinearLayout) findViewById(R.id.lnAnswering); hold = (TextView) findViewById(R.id.hold);
        lnKeypad = (LinearLayout) findViewById(R.id.lnKeypad); lnSpeaker = (LinearLayout) findViewById(R.id.lnSpeaker);
        lnMute = (LinearLayout) findViewById(R.id.lnMute);

        endCall = (ImageView) findViewById(R.id.end_call);
        speakerImg =(ImageView) findViewById(R.id.speakerImg); muteImg =(ImageView) findViewById(R.id.muteImg);

        nameTV =(TextView) findViewById(R.id.name); numberTV =(TextView) findViewById(R.id.number);

        // "Unknown" and the sample number show whenever no caller name or number has been stored.
        nameTV.setText(prefs.getString("callerName", "Unknown"));
        numberTV.setText(prefs.getString("callerNumber", "(524) 785 219"));


        // A picType of 0 means "picture" holds an image file path; any other value means
        // "pictureD" holds a drawable resource id.
        int picType =prefs.getInt("picType", 0);
        if(picType == 0){
            // "no" is the sentinel for no chosen file, in which case the layout's own picture is
            // left in place.
            if(!prefs.getString("picture", "no").equals("no")){
                Bitmap bm = BitmapFactory.decodeFile(prefs.getString("picture", "no"));
                try {
                    ExifInterface exif = new ExifInterface(
                            prefs.getString("picture", "no"));
                    // The EXIF tag is read from the same path so the decoded bitmap can be turned
                    // upright; a missing tag gives ORIENTATION_UNDEFINED.
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    // Only the three plain rotations are handled; undefined, normal and mirrored
                    // orientations leave the bitmap as decoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bm = rotateImage(bm, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bm = rotateImage(bm, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bm = rotateImage(bm, 270);
                            break;
                    }

// This sits inside the try, so an IOException while reading EXIF leaves the layout's default
// picture showing.
callerPicture.setImageBitmap(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            Log.i("image drawable", String.valueOf(prefs.getInt("pictureD", 0)));
callerPicture.setImageDrawable(getResources().getDrawable(prefs.getInt("pictureD", 0)));
        }

        // Ending the call turns the status bar red, silences vibration, ringtone and voice, stops
        // the elapsed timer, hides the in-call controls and keeps the "call ended" state visible
        // for 2000 ms before finishing.
        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.red_call_bar));
                }

                if (myVibration != null) {
                    myVibration.cancel();
                }

                try {
                    if (myRingTone != null) {
                        myRingTone.stop();
                        // After release() myRingTone keeps pointing at a released player, and any
                        // later stop() or isPlaying() on it throws IllegalStateException, which is
                        // why every stop site is wrapped in a catch.
                        myRingTone.release();
                    }
                } catch (IllegalStateException ex) {}
                try {
                    if (voice != null) {
                        voice.stop();
                        voice.release();
                        // Nulling voice makes the lifecycle handlers and onDestroy skip this
                        // already released player.
                        voice = null;
                    }
                } catch (IllegalStateException ex) {}

callStatus.setText(getResources().getString(R.string.call_ended));
callerLn.setBackgroundColor(getResources().getColor(R.color.red_call));
// Timer.cancel() is permanent, so callTimer cannot be scheduled again in this activity.
callTimer.cancel();
lnAnswering.setVisibility(View.INVISIBLE);

                // The Handler is created on the UI thread, so finish() runs there once the 2000 ms
                // delay ends.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
        });


        // Tapping the keypad does nothing.
        lnKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon tint changes; no audio routing reads speaker.
                if(speaker == 0) {
                    speaker = 1;
                    speakerImg.setColorFilter(Color.parseColor("#60bc3f"));
                } else {
                    speaker = 0;
                    speakerImg.clearColorFilter();
                }
            }
        });

        lnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// As with speaker, this flips the flag and the icon tint only; no player volume is changed.
if(mute == 0) {
    mute = 1;
    muteImg.setColorFilter(Color.parseColor("#60bc3f"));
} else {
    mute = 0;
    muteImg.clearColorFilter();
}
            }
        });


        // Of the four swipe directions, only a right swipe on the answer button does anything.
        answer.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
// Stopping the ring comes first, so the voice clip below never overlaps the ringtone or vibration.
hold.setVisibility(View.VISIBLE);
                if (myVibration != null) {
                    myVibration.cancel();
                }

                try {
                    if (myRingTone != null) {
                        myRingTone.stop();
                        myRingTone.release();
                    }
                } catch (IllegalStateException ex) {}

                // 1 selects the stored fakeVoice.mp3, 2 the recorded fakeVoiceRecord.mp3, and any
                // other value answers silently with only the timer running.
                int voiceEnabled =prefs.getInt("voiceEnabled", 0);
                if(voiceEnabled == 1) {
                    try {
                        voice.setDataSource(CallActivity.this, Uri.parse(getFilesDir().getAbsolutePath() + File.separator + "fakeCall" + File.separator + "fakeVoice.mp3"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // prepareAsync below returns at once, and playback begins from this
                        // listener when the clip is loaded, so the UI thread never waits on it.
                        voice.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                voice.start();
                            }
                        });
                        // Speakerphone off, earpiece routing, MODE_IN_CALL and the voice-call
                        // stream make the clip sound like a real call held to the ear; the manager
                        // is kept in a field so onDestroy can put the mode back to normal.
                        m_amAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        m_amAudioManager.setSpeakerphoneOn(false);
                        m_amAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);

                        // Hardware volume keys now adjust call volume rather than ring or media
                        // volume.
                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                        m_amAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        // The stream type has to be set before preparing, so this call must stay
                        // ahead of prepareAsync.
                        voice.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        // If setDataSource failed above, the player is still idle and this throws
                        // IllegalStateException, which the broad catch absorbs, so no sound plays.
                        voice.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if(voiceEnabled == 2) {
                    // Same sequence as the first voice option, only with the recorded clip's file.
                    try {
                        voice.setDataSource(CallActivity.this, Uri.parse(getFilesDir().getAbsolutePath() + File.separator + "fakeCall" + File.separator + "fakeVoiceRecord.mp3"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        voice.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                voice.start();
                            }
                        });
                        m_amAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        m_amAudioManager.setSpeakerphoneOn(false);
                        m_amAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);

                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                        m_amAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        voice.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        voice.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Show the elapsed call time as mm:ss, updated every second
                final Calendar calendar = Calendar.getInstance();
                // The answer moment is captured once, and every tick measures against it rather
                // than counting ticks.
                calendar.setTime(new Date());
                // Timer tasks run on the timer's own thread, so each tick hands the TextView
                // update to the UI thread; ticks start at once and repeat every 1000 ms.
                callTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        CallActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final Calendar c = Calendar.getInstance();
                                Date callTime = c.getTime();
                                long diff = callTime.getTime() - calendar.getTime().getTime();
                                // Milliseconds are truncated to whole seconds: 65,900 ms gives 65
                                // s, which is 1 minute and 5 seconds and shows as "01:05".
                                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

                                String text = "";
                                // Values up to 9 get a leading zero so each field has at least two
                                // digits; minutes are not capped, so 6000 s shows as "100:00".
                                if (seconds / 60 > 9) {
                                    text += String.valueOf(seconds / 60);
                                } else {
                                    text += "0" + String.valueOf(seconds / 60);
                                }

                                text += ":";
                                if (seconds % 60 > 9) {
                                    text += String.valueOf(seconds % 60);
                                } else {
                                    text += "0" + String.valueOf(seconds % 60);
                                }

                                callStatus.setText(text);
                            }
                        });
                    }
                }, 0, 1000);

// The incoming-call controls go away and the in-call panel takes their place.
rl2.setVisibility(View.GONE);
lnAnswering.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeBottom() {
            }
        });

        // Only a left swipe on the reject button acts; the other three directions are empty.
        reject.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
                Log.i("swip detected", "swiping right to the left");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.red_call_bar));
                }

                if (myVibration != null) {
                    myVibration.cancel();
                }

                try {
                    if(myRingTone != null) {
                        myRingTone.stop();
                        myRingTone.release();
                    }
                } catch (IllegalStateException ex) {

                }

                callStatus.setText(getResources().getString(R.string.call_ended));
                callerLn.setBackgroundColor(getResources().getColor(R.color.red_call));
                // Unlike end call, this path leaves callTimer and the voice player alone and hides
                // the incoming controls instead of the in-call panel.
                rl2.setVisibility(View.INVISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onSwipeBottom() {
            }
        });

        // Every 1600 ms the arrows run one blink cycle on the UI thread: three 400 ms fades offset
        // by 0, 400 and 800 ms finish at 1200 ms, leaving a 400 ms pause before the next round. It
        // keeps running until onDestroy cancels it.
        hintTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                CallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animate();
                    }
                });
            }
        }, 0, 1600);

        // Ringing starts only after every listener is attached, so the user can answer or reject
        // from the first ring.
        playRingtone();
    }

    /**
     * The status bar goes green, then the ringer mode decides: silent does nothing, vibrate only
     * vibrates, and normal both plays a ringtone and vibrates.
     */
    public void playRingtone(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.green_call_bar));
        }

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isVibrating = 1;
                myVibration = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // A 0 ms delay then alternating 1000 ms on and 500 ms off; repeat index 1 loops
                // back to the first 1000 ms pulse, so vibration runs until cancel() is called.
                long[] pattern1 = {0, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500};
                myVibration.vibrate(pattern1, 1);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    // 0 uses the system default ringtone; any other value plays fakeRingtone.mp3
                    // from the app's fakeCall folder.
                    int ringType =prefs.getInt("prank_dial_ringtone", 0);
                    if(ringType == 0) {
                        // Left unprepared like the custom one: prepare() below starts it.
                        myRingTone = new MediaPlayer();
                        myRingTone.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
                    } else {
                        myRingTone = new MediaPlayer();
                        try {
                            myRingTone.setDataSource(this, Uri.parse(getFilesDir().getAbsolutePath() + File.separator + "fakeCall" + File.separator + "fakeRingtone.mp3"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Playback starts here once prepare() finishes, for the default and the custom
                    // ringtone alike.
                    myRingTone.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });

                    // Restarting on completion makes the ringtone loop; the catch covers a player
                    // that was stopped or released in the meantime.
                    myRingTone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            try {
                                player.start();
                            } catch(IllegalStateException ex) {}
                        }
                    });

                    // prepare() is synchronous and runs on the UI thread 200 ms after ringing is
                    // set up.
                    final Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    Log.i("here", "preparing");
                                    // This throws IllegalStateException if setDataSource failed or
                                    // the call was ended and the player released within the 200
                                    // ms, and both cases are caught here.
                                    myRingTone.prepare();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                // In normal mode the phone vibrates as well, using the same endlessly repeating
                // pattern.
                try {
                    isVibrating = 1;
                    myVibration = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern2 = {0, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500};
                    myVibration.vibrate(pattern2, 1);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * The matrix rotates about the origin and createBitmap fits the output to the rotated bounds,
     * so a 400x300 source turned 90 degrees becomes 300x400; filtering smooths the resampled
     * pixels.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {

        Matrix matrix = new Matrix();

        matrix.postRotate(degree);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * The super call finishes the activity before the cleanup below runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        PowerManager pm =
                (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive() exists from API 20; older devices fall back to isScreenOn().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn= pm.isInteractive();
        } else {
            isScreenOn=pm.isScreenOn();
        }

        // Vibration is cancelled only while the screen is interactive; with the display off it
        // keeps running.
        if(isScreenOn) {
            if (myVibration != null && isVibrating == 1) {
                myVibration.cancel();
                isVibrating = 0;
            }
        }

        try {
            // Only a player that is actually playing gets stopped; a released ringtone throws from
            // isPlaying(), and the catch swallows that.
            if(myRingTone != null && myRingTone.isPlaying()) {
                myRingTone.stop();
                myRingTone.release();
            }
        } catch (IllegalStateException ex) {

        }
        try {
            if(voice != null && voice.isPlaying()) {
                voice.stop();
                voice.release();
                voice = null;
            }
        } catch (IllegalStateException ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setting the flag on every resume lets the next pause or stop cancel the vibrator again,
        // even if nothing re-armed it.
        isVibrating = 1;
    }


    @Override
    protected void onPause() {
        // Leaving the screen, for example by pressing home, runs the same silencing as back.
        super.onPause();

        PowerManager pm =
                (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn= pm.isInteractive();
        } else {
            isScreenOn=pm.isScreenOn();
        }

        if(isScreenOn) {
            if (myVibration != null && isVibrating == 1) {
                myVibration.cancel();
                isVibrating = 0;
            }
        }

        try {
            if(myRingTone != null && myRingTone.isPlaying()) {
                myRingTone.stop();
                myRingTone.release();
            }
        } catch (IllegalStateException ex) {

        }
        try {
            if(voice != null && voice.isPlaying()) {
                voice.stop();
                voice.release();
                voice = null;
            }
        } catch (IllegalStateException ex) {

        }
    }

    /**
     * Fading everything out first restarts each cycle from invisible; then a1 and r3 light at 0
     * ms, a2 and r2 at 400 ms, and a3 and r1 at 800 ms, because each animation object is shared
     * between one arrow of each row.
     */
    public void animate(){
            fadeOutAll();

        AlphaAnimation blinkanimation1= new AlphaAnimation(0.0f, 1.0f);
        blinkanimation1.setDuration(400);
        blinkanimation1.setStartOffset(0);
        blinkanimation1.setInterpolator(new LinearInterpolator());

        AlphaAnimation blinkanimation2= new AlphaAnimation(0.0f, 1.0f);
        blinkanimation2.setDuration(400);
        blinkanimation2.setStartOffset(400);
        blinkanimation2.setInterpolator(new LinearInterpolator());

        AlphaAnimation blinkanimation3= new AlphaAnimation(0.0f, 1.0f);
        blinkanimation3.setDuration(400);
        blinkanimation3.setStartOffset(800);
        blinkanimation3.setInterpolator(new LinearInterpolator());

        a1.startAnimation(blinkanimation1);
        a2.startAnimation(blinkanimation2);
        a3.startAnimation(blinkanimation3);

        r1.startAnimation(blinkanimation3);
        r2.startAnimation(blinkanimation2);
        r3.startAnimation(blinkanimation1);
    }
    public void fadeOutAll() {
        // An alpha of 0 to 0 over 1 ms blanks all six arrows; animate() replaces it right away
        // with the staggered fade-ins.
        AlphaAnimation fadeout= new AlphaAnimation(0.0f, 0.0f);
        fadeout.setDuration(1);
        fadeout.setInterpolator(new LinearInterpolator());

        a1.startAnimation(fadeout);
        a2.startAnimation(fadeout);
        a3.startAnimation(fadeout);

        r1.startAnimation(fadeout);
        r2.startAnimation(fadeout);
        r3.startAnimation(fadeout);
    }

    /**
     * Assigned only when an answer swipe selects a voice clip, so it stays null, and onDestroy
     * leaves the audio mode alone, if the call was never answered with sound.
     */
    private AudioManager m_amAudioManager;

    /**
     * However the screen is left, its timers end, the voice player is freed and the audio mode
     * that answering set goes back to normal.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timer threads would otherwise keep posting runnables that touch views of a finished
        // activity.
        hintTimer.cancel();
        callTimer.cancel();
        // A voice player stopped by an earlier path is already null here, so this frees only one
        // that was never stopped, such as one that never started playing.
        if (voice != null) {
            voice.release();
        }
        if (m_amAudioManager != null) {
            m_amAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        // This runs the same silencing as pause, so a screen that is only covered by another one
        // is still quiet.
        super.onStop();

        PowerManager pm =
                (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn= pm.isInteractive();
        } else {
            isScreenOn=pm.isScreenOn();
        }

        if(isScreenOn) {
            // Here the flag is cleared before the cancel, the reverse of the other handlers;
            // either order leaves the vibrator stopped and the flag at 0.
            if (myVibration != null && isVibrating == 1) {
                isVibrating = 0;
                myVibration.cancel();
            }
        }

        try {
            if(myRingTone != null && myRingTone.isPlaying()) {
                myRingTone.stop();
                myRingTone.release();
            }
        } catch (IllegalStateException ex) {

        }
        try {
            if(voice != null && voice.isPlaying()) {
                voice.stop();
                voice.release();
                voice = null;
            }
        } catch (IllegalStateException ex) {

        }
    }
}
