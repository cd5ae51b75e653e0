/*
 * Lets the user pick one of six delays for a fake call: 10 s, 30 s, 1 min, 5 min, 10 min or 30
 * min. Each button stores a code from 1 to 6 under "prank_dial_schedule" in the
 * "com.callario.fakecall" preferences and shows a matching toast. It then calls setAlarm with the
 * delay in seconds, which books a one-shot wakeup alarm and closes the screen. The nested receiver
 * takes a wake lock through WakeLocker and starts CallActivity whenever it receives a broadcast.
 * onCreate ends by loading a banner ad.
 */
package com.callario.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Each button maps to one delay and one stored code: seconds10 is 10 s and code 1, seconds30
     * is 30 s and 2, minute1 is 60 s and 3, minute5 is 300 s and 4, minute10 is 600 s and 5,
     * minute30 is 1800 s and 6.
     */
    Button minutes10Button, minutes5Button, minutes1Button, minutes30Button, seconds30Button, seconds10Button;
    RelativeLayout returnRl;
    LinearLayout content, bar, adSpace;
    NativeExpressAdView nativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scedule);
        returnRl = (RelativeLayout) findViewById(R.id.returnRL);
        minutes1Button = (Button) findViewById(R.id.minute1);
        minutes5Button = (Button) findViewById(R.id.minute5);
        minutes10Button = (Button) findViewById(R.id.minute10);
        minutes30Button = (Button) findViewById(R.id.minute30);
        seconds30Button = (Button) findViewById(R.id.seconds30);
        seconds10Button = (Button) findViewById(R.id.seconds10);
        content = (LinearLayout) findViewById(R.id.content);
        bar = (LinearLayout) findViewById(R.id.bar);
        adSpace = (LinearLayout) findViewById(R.id.adSpace);

        seconds10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);
                // apply() writes the code in the background, so the code is queued before the
                // alarm is booked and the screen closes.
                prefs.edit().putInt("prank_dial_schedule", 1).apply();
                Toast.makeText(ScheduleActivity.this, getResources().getString(R.string.schedule1), Toast.LENGTH_SHORT).show();
                setAlarm(10);
            }
        });
        seconds30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);
                prefs.edit().putInt("prank_dial_schedule", 2).apply();
                Toast.makeText(ScheduleActivity.this, getResources().getString(R.string.schedule2), Toast.LENGTH_SHORT).show();
                setAlarm(30);
            }
        });
        minutes1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);
                prefs.edit().putInt("prank_dial_schedule", 3).apply();
                Toast.makeText(ScheduleActivity.this, getResources().getString(R.string.schedule3), Toast.LENGTH_SHORT).show();
                setAlarm(60);
            }
        });
        minutes5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);
                prefs.edit().putInt("prank_dial_schedule", 4).apply();
                Toast.makeText(ScheduleActivity.this, getResources().getString(R.string.schedule4), Toast.LENGTH_SHORT).show();
                setAlarm(300);
            }
        });
        minutes10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);
                prefs.edit().putInt("prank_dial_schedule", 5).apply();
                Toast.makeText(ScheduleActivity.this, getResources().getString(R.string.schedule5), Toast.LENGTH_SHORT).show();
                setAlarm(600);
            }
        });
        minutes30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(
                        "com.callario.fakecall", Context.MODE_PRIVATE);
                prefs.edit().putInt("prank_dial_schedule", 6).apply();
                Toast.makeText(ScheduleActivity.this, getResources().getString(R.string.schedule6), Toast.LENGTH_SHORT).show();
                setAlarm(1800);
            }
        });


        // Leaves without booking an alarm or changing the stored code.
        returnRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadBanner();
    }

    /**
     * left is in seconds and is turned into an absolute wall-clock time, so 300 gives now plus
     * 300000 ms. The product is int arithmetic, which stays in range for values up to about 2.1
     * million seconds. Request code 0 with no flags gives the same PendingIntent on every call, so
     * AlarmManager replaces an earlier pending alarm rather than adding a second one. RTC_WAKEUP
     * wakes the device when the time comes.
     */
    public final void setAlarm(int left) {
        Intent alarmIntent = new Intent(this, MainActivity.AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (left * 1000), pending);
        // Each delay button ends here, so picking a delay also closes the screen.
        finish();
    }
    /**
     * The lock is taken before the call screen is launched. FLAG_ACTIVITY_NEW_TASK is required
     * because a receiver's Context is not an Activity and cannot start one into an existing task.
     */
    public static class AlarmReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            WakeLocker.acquire(context);
            Intent callIntent = new Intent(context, CallActivity.class);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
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
}
