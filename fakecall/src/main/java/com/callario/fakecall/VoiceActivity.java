/*
 * Lets the user set the fake caller's voice in one of three ways: record it into the app's private
 * files, copy an audio file picked from another app, or remove it. The choice is stored as
 * voiceEnabled 2, 1 or 0 in the shared preferences. On start, Dexter asks for storage and
 * microphone access; if any permission is refused, a snackbar offers the settings and the screen
 * closes two seconds later. The record button toggles on the recording field. The first click
 * starts a MediaRecorder and a once-a-second timer showing elapsed time, and the second click
 * stops both. onStop ends a recording that is still running, and each successful action closes the
 * screen after two seconds.
 */
package com.callario.fakecall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VoiceActivity extends AppCompatActivity {

    Button addVoice, removeVoice, recordVoice;
    RelativeLayout returnRL;
    LinearLayout content, bar, adSpace;
    ViewGroup rootView;
    SharedPreferences prefs;
    /**
     * 0 means idle and 1 means recording. It decides which branch of the record button runs and
     * whether onStop has anything to stop.
     */
    int recording = 0;
    MultiplePermissionsListener multiplePermissionsListener;
    MultiplePermissionsListener snackbarMultiplePermissionsListener;
    /**
     * Replaced by a fresh instance at every recording start. It may be null after onStop's failure
     * path.
     */
    MediaRecorder recorder = new MediaRecorder();
    private static final int REQUEST_EXTERNAL_STORAGE = 205;
    /**
     * Requested together with code 205 by verifyStoragePermissions.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Set only by onRequestPermissionsResult for request code 205.
     */
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    /**
     * A cancelled Timer cannot be scheduled again, so a new one is created for every recording.
     */
    Timer recordingTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        rootView = (ViewGroup)findViewById(android.R.id.content);
        // Closes the screen 2000 ms after any permission is refused. It does nothing when a
        // rationale is asked for.
        multiplePermissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (!report.areAllPermissionsGranted())
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            VoiceActivity.this.finish();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }
        };
        // Shows the explanation for 3000 ms with a button that opens the app's settings, but only
        // when at least one permission is denied.
        snackbarMultiplePermissionsListener =
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                        .with(rootView, "Mic and storage access are needed to define your caller voice!")
                        .withOpenSettingsButton("Settings")
                        .withDuration(3000)
                        .build();
        // The composite passes the same report to both listeners, so a denial shows the snackbar
        // and also schedules the close. The check runs asynchronously, so the rest of onCreate
        // does not wait for the answer.
        Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).withListener(new CompositeMultiplePermissionsListener(snackbarMultiplePermissionsListener, multiplePermissionsListener)).check();
        prefs = getSharedPreferences(
                "com.callario.fakecall", Context.MODE_PRIVATE);
        addVoice = (Button) findViewById(R.id.addVoice);
        removeVoice = (Button) findViewById(R.id.removeVoice);
        recordVoice = (Button) findViewById(R.id.recordVoice);
        returnRL = (RelativeLayout) findViewById(R.id.returnRL);
        content = (LinearLayout) findViewById(R.id.content);
        bar = (LinearLayout) findViewById(R.id.bar);
        adSpace = (LinearLayout) findViewById(R.id.adSpace);

        returnRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recordVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording == 0) {

                    try {
                        // A MediaRecorder cannot be reused after release(), so each take gets a
                        // new one.
                        recorder = new MediaRecorder();

                        String recordFile = getFilesDir().getAbsolutePath() + File.separator
                                + "fakeCall" + File.separator
                                + "fakeVoiceRecord.mp3";

                        // mkdirs on fakeCall/fakeVoiceRecord also creates the fakeCall directory
                        // that holds the record file.
                        File recordDir = new File(getFilesDir().getAbsolutePath() + File.separator
                                + "fakeCall" + File.separator
                                + "fakeVoiceRecord");
                        if (!recordDir.exists()) {
                            recordDir.mkdirs();
                        }

                        // MediaRecorder needs this order: source, format, encoder, output file,
                        // prepare, start. Calling them out of order throws IllegalStateException.
                        // The data written is 3GPP with AMR narrowband audio.
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorder.setOutputFile(recordFile);
                        // A failed prepare is only logged. The start() below then throws, and the
                        // outer catch handles it.
                        try {
                            recorder.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        recorder.start();
                        // Set only after start() succeeded, so a failed start leaves the button in
                        // its idle branch.
                        recording = 1;
                        // The start time for the elapsed-time display.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        // Shows the elapsed recording time as mm:ss on the button
                        recordingTimer = new Timer();
                        // Fires at once, then every 1000 ms on the timer's own thread. The button
                        // update is therefore handed to the UI thread.
                        recordingTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                VoiceActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Calendar now = Calendar.getInstance();
                                        // Elapsed whole seconds split into zero-padded minutes and
                                        // seconds, so 125 s becomes "02:05". Minutes from 100 up
                                        // print three digits.
                                        long time = TimeUnit.MILLISECONDS.toSeconds(now.getTime().getTime() - calendar.getTime().getTime());
                                        String sTime = "";
                                        if (time / 60 > 9) {
                                            sTime += String.valueOf(time / 60);
                                        } else {
                                            sTime += "0" + String.valueOf(time / 60);
                                        }
                                        sTime += ":";
                                        if (time % 60 > 9) {
                                            sTime += String.valueOf(time % 60);
                                        } else {
                                            sTime += "0" + String.valueOf(time % 60);
                                        }
                                        recordVoice.setText(getResources().getString(R.string.stop_recording) + " " + sTime);
                                    }
                                });
                            }
                        }, 0, 1000);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        // Frees the half-set-up recorder. recording stays 0 and no timer is
                        // running, so the next click starts over.
                        recorder.release();
                    }
                }
                else {
                    boolean recorded = true;
                    try {
                        // stop() throws a RuntimeException when no audio data was captured, for
                        // example right after start. The catch frees the recorder and lets the
                        // state below reset anyway, but the take is not kept as the voice.
                        if (recorder != null) {
                            recorder.stop();
                            recorder.release();
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        recorder.release();
                        recorded = false;
                    }
                    // The timer is cancelled and the button reset whether or not stop() worked.
                    recordingTimer.cancel();
                    recording = 0;
                    recordVoice.setText(getResources().getString(R.string.record_voice));
                    if (recorded) {
                        // 2 marks the recorded file as the caller voice.
                        prefs.edit().putInt("voiceEnabled", 2).apply();
                        Toast.makeText(VoiceActivity.this, getResources().getString(R.string.voice_recorded), Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                VoiceActivity.this.finish();
                            }
                        }, 2000);
                    }
                }
            }
        });
        addVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    // Request code 6 is the one onActivityResult checks for.
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_ringtone)), 6);
            }
        });
        removeVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 turns the voice off. Stored files are left in place.
                prefs.edit().putInt("voiceEnabled", 0).apply();
                Toast.makeText(VoiceActivity.this, getResources().getString(R.string.voice_removed), Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        VoiceActivity.this.finish();
                    }
                }, 2000);
            }
        });
        loadBanner();
    }

    /**
     * Leaving the screen mid-recording stops it and keeps the partial take as the voice (2). If
     * stop fails, the recorder is released and cleared instead. Either way the button is ready to
     * record again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Only a take in progress is handled. An idle recorder is left as it is.
            if (recorder != null && recording == 1) {
                Log.i("here", "here");
                try {
                    Log.i("here", "here2");
                    recorder.stop();
                    recorder.release();
                    recordingTimer.cancel();
                    prefs.edit().putInt("voiceEnabled", 2).apply();
                } catch (RuntimeException e) {
                    Log.i("here", "her3");
                    Log.e("RuntimeException", "RuntimeException1");
                    recorder.release();
                    // Cleared so a later stop click skips the null-guarded stop. A new start
                    // creates a fresh recorder anyway.
                    recorder = null;
                    if (recordingTimer != null) {
                        recordingTimer.cancel();
                    }
                }
                // Reached after both the success and the failure path of the inner try.
                recording = 0;
                recordVoice.setText(getResources().getString(R.string.record_voice));
            }
        } catch (IllegalStateException e) {
            Log.i("here", "here4");
            Log.e("IllegalStateException", "IllegalStateException1");
            recorder.release();
            recorder = null;
            if (recordingTimer != null) {
                recordingTimer.cancel();
            }
        }
    }

    /**
     * grantResults is read at indexes 0 and 1, so it must have at least two entries for code 205.
     * For any other code both flags keep their last values, which start false, so the activity
     * closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_EXTERNAL_STORAGE:
                permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (!permissionToRecordAccepted) finish();
        if (!permissionToWriteAccepted) finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (resultCode == RESULT_OK) {

            // Copies the chosen audio to fakeCall/fakeVoice.mp3 in the app's private files. It
            // only acts for the picker launched with code 6 that returned RESULT_OK.
            if (requestCode == 6) {
                Uri voiceUri = resultData.getData();
                if (voiceUri.getPath() != null) {
                    try {
                        String voicePath = getFilesDir().getAbsolutePath() + File.separator
                                + "fakeCall" + File.separator
                                + "fakeVoice.mp3";

                        // mkdirs on fakeCall/fakeVoice also creates the fakeCall directory that
                        // holds the copy.
                        File voiceDir = new File(getFilesDir().getAbsolutePath() + File.separator
                                + "fakeCall" + File.separator
                                + "fakeVoice");
                        if (!voiceDir.exists()) {
                            voiceDir.mkdirs();
                        }

                        // If opening or copying fails, the catch below skips the preference, the
                        // success toast and closing, tells the user, and the screen stays open.
                        InputStream fis = getContentResolver().openInputStream(voiceUri);

                        // A null result is treated as a failed copy and turned into an exception
                        // so the catch handles it.
                        if (RingtoneActivity.createFileFromInputStream(fis, voicePath) == null) {
                            throw new IOException("the voice was not copied");
                        }

                        // 1 marks the copied file as the caller voice.
                        prefs.edit().putInt("voiceEnabled", 1).apply();
                        Toast.makeText(VoiceActivity.this, getResources().getString(R.string.voice_set), Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                VoiceActivity.this.finish();
                            }
                        }, 2000);

                    } catch (Throwable e) {
                        Toast.makeText(VoiceActivity.this, getResources().getString(R.string.audio_not_copied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    /**
     * Builds a default ad request with no targeting and loads it into the layout's adView.
     */
    public void loadBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdView mAdView = (AdView)findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }
    /**
     * Only write access is checked. If it is missing, all three permissions are requested with
     * code 205, and the answer arrives in the given activity's onRequestPermissionsResult.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
}
