/*
 * Lets the user set the fake caller's name, number and picture, and stores them in the shared
 * preferences file that the call screen reads. A tap on selectPicture opens an image chooser.
 * onActivityResult copies the chosen image into the app's fakeCall folder through
 * RingtoneActivity.createFileFromInputStream and keeps its path in picturePath. saveCaller writes
 * the name, the number, that path and picType 0 together, then closes the screen two seconds
 * later. picturePath lives only in this activity instance, so the picture must be picked during
 * the same visit as the save for it to be stored.
 */
package com.callario.fakecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

/**
 * Sets the caller: a name, a number and a picture picked from the gallery. The picture is copied
 * to fakeCall/callerPicture under the app's files directory, and its path saved as "picture" with
 * "picType" 0, which CallActivity reads.
 */
public class CallerActivity extends AppCompatActivity {

    EditText nameEt, numberEt;
    ImageView picture;
    Button selectPicture, saveCaller;
    RelativeLayout returnRl;
    SharedPreferences prefs;
    // The copied picture's path; "no" until a picture is picked, as CallActivity reads it.
    String picturePath = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller);

        // The file is opened by name, and CharacterActivity and the tests open the same one;
        // MODE_PRIVATE keeps it to this app.
        prefs = getSharedPreferences(
                "com.callario.fakecall", Context.MODE_PRIVATE);
        nameEt = (EditText) findViewById(R.id.callerName);
        numberEt = (EditText) findViewById(R.id.callerNumber);
        picture = (ImageView) findViewById(R.id.callerPicture);
        selectPicture = (Button) findViewById(R.id.selectPicture);
        saveCaller = (Button) findViewById(R.id.saveCaller);
        returnRl = (RelativeLayout) findViewById(R.id.returnRL);

        selectPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 7 must match the check in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 7);
            }
        });

        saveCaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a field holding only spaces counts as empty and is refused below.
                String name = nameEt.getText().toString().trim();
                String number = numberEt.getText().toString().trim();
                if (name.isEmpty() || number.isEmpty()) {
                    Toast.makeText(CallerActivity.this,
                            getResources().getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
                    return;
                }
                // All four values go into one edit so they land together. picType 0 marks
                // "picture" as a file path rather than a character's drawable. When no picture was
                // picked on this visit, "no" is stored even if an earlier visit saved a file.
                prefs.edit().putString("callerName", name)
                        .putString("callerNumber", number)
                        .putString("picture", picturePath)
                        .putInt("picType", 0).apply();

                Toast.makeText(CallerActivity.this,
                        getResources().getString(R.string.caller_set), Toast.LENGTH_SHORT).show();
                // The delay lets the toast be read before the screen closes; the tests advance the
                // main looper 2000 ms to see the finish.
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
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or another request code leaves picturePath as it was.
        if (resultCode == RESULT_OK && requestCode == 7) {
            Uri uri = data.getData();
            try {
                File dir = new File(getFilesDir().getAbsolutePath() + File.separator + "fakeCall");
                // The result of mkdirs is not checked; it also returns false when the folder
                // already exists.
                dir.mkdirs();
                // Every pick is written to the same file name, callerPicture, so the stored path
                // is the same after each pick.
                File copy = RingtoneActivity.createFileFromInputStream(getContentResolver().openInputStream(uri),
                        dir.getAbsolutePath() + File.separator + "callerPicture");
                picturePath = copy.getPath();
                // The preview decodes the copy, not the picked source, so it shows the file the
                // call screen will load.
                picture.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            } catch (Throwable t) {
                // A picture that can't be read leaves the previous choice in place.
                Log.i("error", String.valueOf(t.getMessage()));
            }
        }
    }
}
