/*
 * Robolectric tests of the incoming-call screen, opened from the home screen's call tile as a user
 * would open it. They check the caller text and picture chosen from the preferences, the ringtone
 * and vibration under each ringer mode, the answer and decline swipes, and the in-call controls
 * and timer. They also check that ending or leaving a call stops its media and timers. Looper time
 * is moved with Fakes.idle, while the screen's own timer threads are waited on in real time with
 * waitFor.
 */
package com.callario.fakecall;

import static com.callario.fakecall.Fakes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private static ShadowMediaPlayer.State state(android.media.MediaPlayer player) {
        return shadowOf(player).getState();
    }

    private static String text(CallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Advancing 300 ms of looper time lets the work the screen posts on opening run before the
     * assertions.
     */
    private static CallActivity ring() {
        CallActivity call = tap(home(), R.id.callRl, CallActivity.class);
        idle(300);
        return call;
    }

    @Test
    public void callRingsWithTheDefaults() throws Exception {
        CallActivity call = ring();
        // With empty preferences, the layout's placeholder name and number are shown.
        assertEquals("Unknown", text(call, R.id.name));
        assertEquals("(524) 785 219", text(call, R.id.number));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(call.myRingTone));
        assertTrue(vibrating());
        // The hint arrows are animated from a timer thread through the main looper.
        assertTrue(waitFor(() -> call.a1.getAnimation() != null));
        Animation first = call.a1.getAnimation();
        // A new Animation object means the timer has animated the arrow again, so the hint keeps
        // cycling.
        assertTrue(waitFor(() -> call.a1.getAnimation() != first));
    }

    @Test
    public void customRingtoneAndSavedCaller() {
        // prank_dial_ringtone 1 selects the copied fakeRingtone.mp3 instead of the system default.
        // playable registers the file with the shadow media player so it can be prepared.
        prefs().edit().putInt("prank_dial_ringtone", 1).putString("callerName", "Ann")
                .putString("callerNumber", "555").apply();
        playable(Uri.parse(filesPath("fakeRingtone.mp3")));
        CallActivity call = tap(home(), R.id.callRl, CallActivity.class);
        idle(300);
        assertEquals("Ann", text(call, R.id.name));
        assertEquals("555", text(call, R.id.number));
        assertEquals(source("fakeRingtone.mp3"), shadowOf(call.myRingTone).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(call.myRingTone));
    }

    @Test
    public void ringerModes() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // In silent mode no ringtone player is created and nothing vibrates. In vibrate mode the
        // phone vibrates with no ringtone.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CallActivity call = ring();
        assertNull(call.myRingTone);
        assertFalse(vibrating());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        call = ring();
        assertNull(call.myRingTone);
        assertTrue(vibrating());
    }

    @Test
    public void answerPlaysTheVoiceAndEndCallCloses() throws Exception {
        // voiceEnabled 1 plays the picked file fakeVoice.mp3. The later tests use 2 for the
        // recording and 0 for no voice.
        prefs().edit().putInt("voiceEnabled", 1).apply();
        playable(Uri.parse(filesPath("fakeVoice.mp3")));
        CallActivity call = ring();
        // A 300 px rightward fling on the answer control answers the call.
        swipe(call.answer, 300, 0);
        idle(100);
        // Answering releases the ringtone player (state END) and stops the vibration, then the
        // voice starts.
        assertEquals(ShadowMediaPlayer.State.END, state(call.myRingTone));
        assertFalse(vibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(call.voice));
        assertEquals(source("fakeVoice.mp3"), shadowOf(call.voice).getDataSource());
        assertEquals(View.VISIBLE, call.lnAnswering.getVisibility());
        assertEquals(View.GONE, call.rl2.getVisibility());
        assertEquals(View.VISIBLE, call.hold.getVisibility());
        // The call timer runs on its own thread, so the test waits in real time for an mm:ss
        // status.
        assertTrue(waitFor(() -> text(call, R.id.callStatus).matches("\\d\\d:\\d\\d")));

        // Each tap toggles a color filter on the icon, which marks whether the control is on.
        call.lnSpeaker.performClick();
        assertNotNull(call.speakerImg.getColorFilter());
        call.lnSpeaker.performClick();
        assertNull(call.speakerImg.getColorFilter());
        call.lnMute.performClick();
        assertNotNull(call.muteImg.getColorFilter());

        // Ending drops the voice player and finishes the screen 2 s later: not yet at 1900 ms, but
        // done by 2100 ms.
        call.endCall.performClick();
        assertEquals("Call ended", text(call, R.id.callStatus));
        assertEquals(app().getResources().getColor(R.color.red_call),
                ((ColorDrawable) call.callerLn.getBackground()).getColor());
        assertNull(call.voice);
        idle(1900);
        assertFalse(call.isFinishing());
        idle(200);
        assertTrue(call.isFinishing());
    }

    @Test
    public void leavingAnAnsweredCallWithBackEndsItsTimersAndInCallAudio() throws Exception {
        prefs().edit().putInt("voiceEnabled", 1).apply();
        playable(Uri.parse(filesPath("fakeVoice.mp3")));
        MainActivity home = home();
        home.findViewById(R.id.callRl).performClick();
        idle(0);
        // An explicit controller lets the test drive pause, stop and destroy itself.
        ActivityController<CallActivity> controller =
                Robolectric.buildActivity(CallActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CallActivity call = controller.get();
        idle(300);
        swipe(call.answer, 300, 0);
        idle(100);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // An answered call puts the audio manager in MODE_IN_CALL, and leaving the screen must
        // restore MODE_NORMAL.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        call.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        idle(0);
        // The test takes a snapshot, then lets two real seconds pass. Unchanged animation and
        // timer text show that both timer threads stopped with the activity.
        Animation hint = call.a1.getAnimation();
        CharSequence time = call.callStatus.getText();
        Thread.sleep(2000);
        idle(0);
        assertSame(hint, call.a1.getAnimation());
        assertEquals(time, call.callStatus.getText());
    }

    @Test
    public void answerPlaysTheRecordingOrNothing() {
        prefs().edit().putInt("voiceEnabled", 2).apply();
        playable(Uri.parse(filesPath("fakeVoiceRecord.mp3")));
        CallActivity call = ring();
        swipe(call.answer, 300, 0);
        idle(100);
        assertEquals(source("fakeVoiceRecord.mp3"), shadowOf(call.voice).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(call.voice));

        prefs().edit().putInt("voiceEnabled", 0).apply();
        call = ring();
        swipe(call.answer, 300, 0);
        idle(100);
        // With voiceEnabled 0 the voice player is never given a source, so it stays IDLE while the
        // screen still shows the call as answered.
        assertEquals(ShadowMediaPlayer.State.IDLE, state(call.voice));
        assertEquals(View.VISIBLE, call.lnAnswering.getVisibility());
    }

    @Test
    public void declineShowsCallEndedAndCloses() {
        CallActivity call = ring();
        // A leftward fling on the reject control declines the call.
        swipe(call.reject, -300, 0);
        assertEquals("Call ended", text(call, R.id.callStatus));
        assertEquals(View.INVISIBLE, call.rl2.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, state(call.myRingTone));
        assertFalse(vibrating());
        idle(2000);
        assertTrue(call.isFinishing());
    }

    @Test
    public void onlyTheRightSwipeAnswersAndOnlyTheLeftDeclines() {
        // Wrong directions and 60 px moves, which are below the 100 px threshold, must all leave
        // the call ringing.
        CallActivity call = ring();
        swipe(call.answer, -300, 0);
        swipe(call.answer, 0, 300);
        swipe(call.answer, 0, -300);
        swipe(call.answer, 60, 0);
        swipe(call.reject, 300, 0);
        swipe(call.reject, 0, 300);
        swipe(call.reject, -60, 0);
        idle(100);
        assertEquals(View.VISIBLE, call.rl2.getVisibility());
        assertEquals(View.INVISIBLE, call.lnAnswering.getVisibility());
        assertEquals("Incoming call", text(call, R.id.callStatus));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(call.myRingTone));
    }

    @Test
    public void pictureFromAFileIsTurnedByItsExifOrientation() throws Exception {
        File photo = new File(app().getFilesDir(), "photo.jpg");
        // A 40 by 20 JPEG tagged as rotated 90 degrees must be shown 20 wide and 40 high.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        prefs().edit().putString("picture", photo.getPath()).apply();
        CallActivity call = ring();
        Bitmap shown = ((BitmapDrawable) call.callerPicture.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    @Test
    public void pictureFromACharacterOrTheLayoutDefault() {
        CallActivity call = ring();
        // With no picture saved, the layout's caller_default drawable stays. picType 1 with
        // pictureD shows that character's drawable.
        assertEquals(R.drawable.caller_default, shadowOf(call.callerPicture.getDrawable()).getCreatedFromResId());

        prefs().edit().putInt("picType", 1).putInt("pictureD", R.drawable.character_boss).apply();
        call = ring();
        assertEquals(R.drawable.character_boss, shadowOf(call.callerPicture.getDrawable()).getCreatedFromResId());
    }
}
