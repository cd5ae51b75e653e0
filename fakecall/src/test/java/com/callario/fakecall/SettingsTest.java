/*
 * Robolectric tests of the settings screens reached from home: caller, character, schedule,
 * ringtone and voice. Each test drives a screen through its buttons and answers pickers and
 * permission requests through Robolectric's shadows. It then checks the stored preferences, the
 * copied files under fakeCall, the toast, and that the screen closes two seconds later. Several
 * tests then open the call screen to confirm it uses what was saved. Where a screen asks for
 * permissions through Dexter, they are granted first.
 */
package com.callario.fakecall;

import static com.callario.fakecall.Fakes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These bytes only need to be compared byte for byte with the copy.
     */
    private static final byte[] CLIP = {1, 2, 3, 4, 5};

    /** Answers the file picker that the activity opened last with the given file. */
    private static void pick(Activity activity, Uri uri) {
        // receiveResult delivers the result with the request code used when the chooser was
        // started, so the activity's own request-code check passes.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static byte[] copied(String name) throws Exception {
        return Files.readAllBytes(new File(filesPath(name)).toPath());
    }

    private static void closesAfterTwoSeconds(Activity activity) {
        // The screen is not finished at once; the 2000 ms posted delay must pass first.
        assertFalse(activity.isFinishing());
        idle(2000);
        assertTrue(activity.isFinishing());
    }

    private static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    @Test
    public void callerIsSavedAndShownOnTheCall() throws Exception {
        MainActivity home = home();
        CallerActivity caller = tap(home, R.id.callerLn, CallerActivity.class);
        caller.nameEt.setText("Ann");
        caller.numberEt.setText("555 1234");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 50 PNG. Its 50 px height is checked again on the call screen to show that the
        // saved file is the one displayed.
        Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        caller.selectPicture.performClick();
        pick(caller, picked("face.png", png.toByteArray()));
        caller.saveCaller.performClick();
        assertEquals("The caller is set", ShadowToast.getTextOfLatestToast());
        // The picture is stored as the copy's path, not the picked Uri, and the copy holds the
        // same bytes as the source.
        assertEquals(filesPath("callerPicture"), prefs().getString("picture", ""));
        assertArrayEquals(png.toByteArray(), copied("callerPicture"));
        assertEquals(0, prefs().getInt("picType", -1));
        closesAfterTwoSeconds(caller);

        CallActivity call = tap(home, R.id.callRl, CallActivity.class);
        assertEquals("Ann", call.nameTV.getText().toString());
        assertEquals("555 1234", call.numberTV.getText().toString());
        assertEquals(50, ((BitmapDrawable) call.callerPicture.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void callerWithAnEmptyFieldIsNotSaved() {
        CallerActivity caller = tap(home(), R.id.callerLn, CallerActivity.class);
        caller.nameEt.setText("Ann");
        // With the number left empty, the error toast shows, nothing is written, and the screen
        // stays open.
        caller.saveCaller.performClick();
        assertEquals("Please fill in the name and the number", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("callerName"));
        idle(2000);
        assertFalse(caller.isFinishing());
    }

    @Test
    public void characterBecomesTheCallerAndIsBorderedNextTime() {
        MainActivity home = home();
        CharacterActivity screen = tap(home, R.id.characterRl, CharacterActivity.class);
        assertEquals(3, screen.characterList.getAdapter().getItemCount());
        // Child 1 is the boss; having no background means the row is not bordered before the tap.
        View boss = screen.characterList.getChildAt(1);
        assertNull(boss.getBackground());
        boss.performClick();
        assertEquals("Your caller is now Boss", ShadowToast.getTextOfLatestToast());
        assertEquals("Boss", prefs().getString("callerName", ""));
        assertEquals(R.drawable.character_boss, prefs().getInt("pictureD", 0));
        assertEquals(1, prefs().getInt("picType", 0));
        // The tap borders the chosen row at once.
        assertNotNull(boss.getBackground());
        closesAfterTwoSeconds(screen);

        CallActivity call = tap(home, R.id.callRl, CallActivity.class);
        assertEquals("Boss", call.nameTV.getText().toString());
        assertEquals(R.drawable.character_boss, shadowOf(call.callerPicture.getDrawable()).getCreatedFromResId());

        // Reopening the screen finds the boss bordered, through its picType 1 and pictureD check.
        screen = tap(home, R.id.characterRl, CharacterActivity.class);
        assertNull(screen.characterList.getChildAt(0).getBackground());
        assertNotNull(screen.characterList.getChildAt(1).getBackground());
    }

    @Test
    public void eachDelayIsScheduledAndTheAlarmRings() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        MainActivity home = home();
        ScheduleActivity schedule = tap(home, R.id.scheduleRl, ScheduleActivity.class);
        Button[] buttons = {schedule.seconds10Button, schedule.seconds30Button, schedule.minutes1Button,
                schedule.minutes5Button, schedule.minutes10Button, schedule.minutes30Button};
        // Expected delays in seconds for the six buttons, in the order of prank_dial_schedule
        // values 1 to 6.
        int[] delays = {10, 30, 60, 300, 600, 1800};
        int[] toasts = {R.string.schedule1, R.string.schedule2, R.string.schedule3, R.string.schedule4,
                R.string.schedule5, R.string.schedule6};
        for (int i = 0; i < 6; i++) {
            long before = System.currentTimeMillis();
            buttons[i].performClick();
            assertEquals(i + 1, prefs().getInt("prank_dial_schedule", 0));
            assertEquals(app().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // Each choice replaces the alarm set before it.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // The delay is measured from before the click, so the trigger must be at least the
            // delay and at most 2 s later. Example: the 10 s button gives 10000 to 11999 ms.
            long delay = alarm.getTriggerAtMs() - before;
            assertTrue(delay >= delays[i] * 1000L && delay < delays[i] * 1000L + 2000);
        }
        // Choosing a delay closes the schedule screen.
        assertTrue(schedule.isFinishing());

        // While the call is pending the tile only says when it comes.
        home.findViewById(R.id.scheduleRl).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Your call comes in 30 minutes", ShadowToast.getTextOfLatestToast());

        // Firing the alarm starts the call screen. Once that screen is set up, the pending flag is
        // back to 0.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(0);
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        Robolectric.buildActivity(CallActivity.class, ring).setup();
        assertEquals(0, prefs().getInt("prank_dial_schedule", -1));
    }

    @Test
    public void pickedRingtoneIsCopiedAndUsedAndDefaultResets() throws Exception {
        // The permission is granted in advance so the screen's storage check passes.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = home();
        RingtoneActivity ringtone = tap(home, R.id.ringtoneRl, RingtoneActivity.class);
        ringtone.selectRingtone.performClick();
        pick(ringtone, picked("song.mp3", CLIP));
        // The pick is copied to fakeRingtone.mp3, and prank_dial_ringtone 1 selects it.
        assertArrayEquals(CLIP, copied("fakeRingtone.mp3"));
        assertEquals(1, prefs().getInt("prank_dial_ringtone", 0));
        assertEquals("Your ringtone is set", ShadowToast.getTextOfLatestToast());
        closesAfterTwoSeconds(ringtone);

        playable(Uri.parse(filesPath("fakeRingtone.mp3")));
        CallActivity call = tap(home, R.id.callRl, CallActivity.class);
        idle(300);
        assertEquals(source("fakeRingtone.mp3"), shadowOf(call.myRingTone).getDataSource());

        ringtone = tap(home, R.id.ringtoneRl, RingtoneActivity.class);
        // The default button sets the flag back to 0.
        ringtone.setDefaultRingtone.performClick();
        assertEquals(0, prefs().getInt("prank_dial_ringtone", 1));
        assertEquals("The default ringtone is set", ShadowToast.getTextOfLatestToast());
        closesAfterTwoSeconds(ringtone);
    }

    @Test
    public void ringtoneScreenClosesWhenStorageIsDenied() {
        // Dexter keeps a request that an earlier test left unanswered, and ignores checks after it.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        RingtoneActivity ringtone = tap(home(), R.id.ringtoneRl, RingtoneActivity.class);
        Intent ask = shadowOf(app()).getNextStartedActivity();
        // The permission request appears as a DexterActivity. Building it and answering with a
        // denial drives the ringtone screen's denial handling.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        dexter.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        // The denial is reported in a snackbar inside the ringtone screen, which then closes.
        TextView snackbar = (TextView) ringtone.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Storage access is needed to define your call ringtone!", snackbar.getText().toString());
        closesAfterTwoSeconds(ringtone);
    }

    @Test
    public void voiceFromAFileFromTheMicOrNone() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        MainActivity home = home();
        VoiceActivity fromFile = tap(home, R.id.voiceRl, VoiceActivity.class);
        // Picking a file sets voiceEnabled to 1, recording sets it to 2, and removing the voice
        // sets it to 0.
        fromFile.addVoice.performClick();
        pick(fromFile, picked("hello.mp3", CLIP));
        assertArrayEquals(CLIP, copied("fakeVoice.mp3"));
        assertEquals(1, prefs().getInt("voiceEnabled", 0));
        assertEquals("The caller voice is set", ShadowToast.getTextOfLatestToast());
        closesAfterTwoSeconds(fromFile);

        VoiceActivity recorded = tap(home, R.id.voiceRl, VoiceActivity.class);
        recorded.recordVoice.performClick();
        // The recorder writes to fakeVoiceRecord.mp3 under fakeCall.
        ShadowMediaRecorder recorder = shadowOf(recorded.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(filesPath("fakeVoiceRecord.mp3"), recorder.getOutputPath());
        // The button shows an mm:ss counter updated from a timer thread, so the test waits in real
        // time.
        assertTrue(waitFor(() -> recorded.recordVoice.getText().toString().matches("Stop \\d\\d:\\d\\d")));
        recorded.recordVoice.performClick();
        // A second tap stops and releases the recorder and restores the button text.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("Record a voice", recorded.recordVoice.getText().toString());
        assertEquals(2, prefs().getInt("voiceEnabled", 0));
        assertEquals("Your recording is the caller voice", ShadowToast.getTextOfLatestToast());
        closesAfterTwoSeconds(recorded);

        VoiceActivity none = tap(home, R.id.voiceRl, VoiceActivity.class);
        none.removeVoice.performClick();
        assertEquals(0, prefs().getInt("voiceEnabled", 2));
        assertEquals("The caller voice is removed", ShadowToast.getTextOfLatestToast());
        closesAfterTwoSeconds(none);
    }

    @Test
    public void leavingWhileRecordingKeepsTheTake() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<VoiceActivity> voice = Robolectric.buildActivity(VoiceActivity.class).setup();
        voice.get().recordVoice.performClick();
        // Pausing and stopping the screen mid-recording releases the recorder and still selects
        // the recording as the caller voice.
        voice.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(voice.get().recorder).getState());
        assertEquals(2, prefs().getInt("voiceEnabled", 0));
    }
}
