/*
 * Lets the user pick the fake call's ringtone, either a custom audio file or the default. On
 * creation it asks for storage write permission through Dexter; any denial shows a snackbar with a
 * settings button and closes the screen two seconds later. The chosen audio comes back in
 * onActivityResult and is copied to fakeCall/fakeRingtone.mp3 under the app's files directory.
 * Only after that copy succeeds are the content URI and prank_dial_ringtone = 1 stored in the
 * shared preferences; the default button stores 0. Both choices close the screen two seconds after
 * their toast.
 */
package com.callario.fakecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class RingtoneActivity extends AppCompatActivity {

    Button selectRingtone, setDefaultRingtone;
    RelativeLayout returnRl;
    LinearLayout content, bar, adSpace;
    SharedPreferences prefs;
    ViewGroup rootView;
    MultiplePermissionsListener snackbarMultiplePermissionsListener;
    MultiplePermissionsListener multiplePermissionsListener;

    /**
     * This is the only permission requested; the snackbar text explains it to the user.
     */
    private String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        rootView = (ViewGroup) findViewById(android.R.id.content);

        // Leave the screen if storage access is denied
        multiplePermissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Any denied permission leads to finish after 2000 ms, while the snackbar listener
                // shows its message for 3000 ms alongside.
                if (!report.areAllPermissionsGranted()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        };

        // Shows the message with a button that opens this app's settings page whenever any
        // permission in the report is denied.
        snackbarMultiplePermissionsListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with(rootView, "Storage access is needed to define your call ringtone!")
                .withOpenSettingsButton("Settings")
                .withDuration(3000)
                .build();

        // The composite listener hands the same report to both listeners. The result arrives
        // later, so the setup below runs without waiting for it.
        Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(new CompositeMultiplePermissionsListener(
                        snackbarMultiplePermissionsListener, multiplePermissionsListener))
                .check();

        prefs = getSharedPreferences(
                "com.callario.fakecall", Context.MODE_PRIVATE);
        returnRl = (RelativeLayout)findViewById(R.id.returnRL);
        selectRingtone = (Button)findViewById(R.id.selectRingtone);
        setDefaultRingtone = (Button)findViewById(R.id.setDafaultRingtone);
        content = (LinearLayout)findViewById(R.id.content);
        bar = (LinearLayout)findViewById(R.id.bar);
        adSpace = (LinearLayout)findViewById(R.id.adSpace);

        selectRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    // Request code 6 is the one onActivityResult accepts; the chooser lets the
                    // user pick any app that returns audio content.
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_ringtone)), 6);
            }
        });

        setDefaultRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // 0 selects the default ringtone; the stored ringtoneUri and the copied file are
                // left as they are.
                prefs.edit().putInt("prank_dial_ringtone",0).apply();

                Toast.makeText(RingtoneActivity.this,
                        getResources().getString(R.string.ringtone_default),Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);


            }
        });

        returnRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Return closes the screen without changing any setting.
                finish();
            }
        });

        loadBanner();
    }

    public void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView .loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or any other request code leaves the previous choice untouched.
        if ((resultCode == RESULT_OK) && (requestCode == 6)) {

              Uri uri = data.getData();
              // A URI without a path skips the whole block with no toast.
              if (uri.getPath() != null) {

                  try {

                      // Copy the chosen audio into the app's private storage
                      String ringtonePath = getFilesDir().getAbsolutePath() +
                              File.separator + "fakeCall" + File.separator + "fakeRingtone.mp3";
                      Log.i("space","1");

                      // The fakeCall directory must exist before FileOutputStream can create the
                      // file in it. mkdirs is called on every pick, and its return value, false
                      // when the directory already exists, is ignored.
                      File file = new File(getFilesDir().getAbsolutePath() +
                              File.separator + "fakeCall");

                      Log.i("space","2");
                      file.mkdirs();
                      Log.i("space","3");

                      Log.i("uri",uri.toString());
                      // Opening through the content resolver reads whatever the picking app
                      // returned; createFileFromInputStream closes this stream.
                      InputStream inputStream = getContentResolver().openInputStream(uri);
                      Log.i("space","4");
                      // Each pick overwrites the same fakeRingtone.mp3, because FileOutputStream
                      // truncates an existing file. A null return from a failed copy makes getPath
                      // throw, which lands in the catch below.
                      File fileTemp = createFileFromInputStream(inputStream,ringtonePath);
                      Log.i("path file",fileTemp.getPath());

                      Log.i("space","5");
                      // The stored value is the picked content URI, not the path of the copy.
                      prefs.edit().putString("ringtoneUri",uri.toString()).apply();
                      prefs.edit().putInt("prank_dial_ringtone",1).apply();

                      Toast.makeText(RingtoneActivity.this,
                              getResources().getString(R.string.ringtone_custom),Toast.LENGTH_SHORT).show();

                      Handler handler = new Handler();
                      handler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              Log.i("uri2", prefs.getString("ringtoneUri",""));
                              finish();
                          }
                      }, 2000);
                  } catch (Throwable t) {
                      // Any failure skips the preference writes and the success toast, so the
                      // previous ringtone choice remains, and the user is told.
                      Log.i("error", t.getMessage());
                      Toast.makeText(RingtoneActivity.this,
                              getResources().getString(R.string.audio_not_copied),Toast.LENGTH_SHORT).show();
                  }
              }
        }
    }

    /**
     * Copies the stream to path in 1024-byte chunks and closes both streams. Returns null if
     * an IOException occurs.
     */
    static File createFileFromInputStream(InputStream inputStream, String path) {

        try{
            File f = new File(path);
            f.setWritable(true, false);
            OutputStream outputStream = new FileOutputStream(f);
            try {
                byte buffer[] = new byte[1024];
                int length = 0;

                // read returns -1 at end of stream, which ends the loop; only the bytes actually
                // read are written.
                while((length=inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer,0,length);
                }
            } finally {
                outputStream.close();
                inputStream.close();
            }

            // Returned only after both streams closed without error.
            return f;
        }catch (IOException e) {
            System.out.println("error in creating a file");
            e.printStackTrace();
        }

        // Reached only when an IOException was thrown while opening, reading, writing or closing;
        // the error is printed rather than rethrown.
        return null;
    }
}
