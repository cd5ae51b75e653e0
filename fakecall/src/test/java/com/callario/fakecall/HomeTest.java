/*
 * Robolectric tests of the home screen. They cover the six tiles, the interstitial ads shown on
 * every other counted tap, the rating prompt from the RateThisApp library, the policy icon, and
 * the schedule tile's pending-call check. Each test builds MainActivity through Fakes.home and
 * reads what it started, logged or toasted from Robolectric's shadows.
 */
package com.callario.fakecall;

import static com.callario.fakecall.Fakes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.kobakei.ratethisapp.RateThisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void sixTilesEachLogItsName() {
        MainActivity home = home();
        int[] tiles = {R.id.callRl, R.id.callerLn, R.id.scheduleRl, R.id.characterRl, R.id.ringtoneRl, R.id.voiceRl};
        String[] names = {"call", "caller", "schedule", "character", "ringtone", "voice"};
        // Clearing earlier log lines leaves only the six taps' events, in tap order.
        ShadowLog.clear();
        for (int tile : tiles) {
            home.findViewById(tile).performClick();
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.add(item.msg);
        }
        assertEquals(6, logged.size());
        for (int i = 0; i < 6; i++) {
            // Each tap logs one main_button_click event under the analytics tag, carrying the
            // tile's name as a parameter.
            assertTrue(logged.get(i), logged.get(i).startsWith("main_button_click") && logged.get(i).contains("name=" + names[i]));
        }
        assertNotNull(home.findViewById(R.id.policy));
        assertNotNull(home.findViewById(R.id.adView));
    }

    @Test
    public void everyOtherTapShowsTheInterstitialFirst() {
        MainActivity home = home();
        // Count 0: the loaded ad is shown, and its closing opens the screen.
        tap(home, R.id.voiceRl, VoiceActivity.class);
        // A shown ad is no longer loaded, and the shared counter has moved from 0 to 1.
        assertFalse(home.mInterstitialAdVoice.isLoaded());
        assertEquals(1, home.getCounter());
        // Count 1: a loaded ad is left alone and the screen opens at once.
        home.initInterstitials();
        tap(home, R.id.ringtoneRl, RingtoneActivity.class);
        assertTrue(home.mInterstitialAdRingtone.isLoaded());
        // Count 2, shared by all tiles: the ad's turn again.
        tap(home, R.id.callerLn, CallerActivity.class);
        assertFalse(home.mInterstitialAdCaller.isLoaded());
        assertEquals(3, home.getCounter());
        // The call tile neither shows an ad nor counts.
        tap(home, R.id.callRl, CallActivity.class);
        assertEquals(3, home.getCounter());
    }

    @Test
    public void tilesOpenTheirScreenWhenNoAdIsLoaded() {
        MainActivity home = home();
        // A fresh InterstitialAd has never loaded, so the tap goes straight to the screen and
        // still counts.
        home.mInterstitialAdCharacter = new com.google.android.gms.ads.InterstitialAd(home);
        tap(home, R.id.characterRl, CharacterActivity.class);
        assertEquals(1, home.getCounter());
    }

    /** The rating library's first launch, hours ago. */
    private static void installedHoursAgo(long hours) {
        // The library measures its one-day wait from install_date.
        app().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("install_date", System.currentTimeMillis() - Duration.ofHours(hours).toMillis()).apply();
    }

    @Test
    public void rateDialogAfterOneDayAndThreeLaunches() {
        // Each home() call is one launch. The dialog appears on the third launch once 24 hours
        // have passed.
        installedHoursAgo(25);
        home();
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity home = home();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying Fake Call?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the store page for the app's package.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.callario.fakecall", store.getDataString());
    }

    @Test
    public void firstCheckOfAFreshProcessUsesTheAppsTexts() {
        installedHoursAgo(25);
        // Two launches are already recorded, so the next home() is the third.
        app().getSharedPreferences("RateThisApp", 0).edit().putInt("launch_times", 2).apply();
        // The rating stand-in's static state as a new process has it.
        RateThisApp.init(new RateThisApp.Config(1, 3));
        RateThisApp.setCallback(null);
        home();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying Fake Call?", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void rateDialogWaitsForADayAndNoStopsItForGood() {
        // At 23 hours, three launches are not enough. At 24 hours the dialog shows, and pressing
        // No keeps it away on later launches.
        installedHoursAgo(23);
        home();
        home();
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        installedHoursAgo(24);
        home();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The reset keeps an earlier dialog from being mistaken for a new one.
        ShadowAlertDialog.reset();
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void policyIconOpensThePolicy() {
        MainActivity home = home();
        // The icon opens the policy page with an ACTION_VIEW intent.
        home.policy.performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://policy.example/privacy"), view.getData());
    }

    @Test
    public void scheduleTileOpensOnlyWhenNothingIsPending() {
        MainActivity home = home();
        // scheduleCode is what the schedule tile runs. With prank_dial_schedule at 0, it opens
        // ScheduleActivity.
        home.scheduleCode();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        String[] toasts = {"10 seconds", "30 seconds", "1 minute", "5 minutes", "10 minutes", "30 minutes"};
        for (int i = 1; i <= 6; i++) {
            // Values 1 to 6 mark a pending call, and each picks the toast's delay text, from 10
            // seconds up to 30 minutes. The value 7 is outside that range, and it neither opens
            // the screen nor shows a toast.
            prefs().edit().putInt("prank_dial_schedule", i).apply();
            home.scheduleCode();
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals("Your call comes in " + toasts[i - 1], ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        prefs().edit().putInt("prank_dial_schedule", 7).apply();
        home.scheduleCode();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
