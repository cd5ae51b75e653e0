/*
 * Robolectric tests of ThirdActivity, the counter screen. Each test reaches it from the launcher
 * through Game.counterScreen and checks the counter saved under MyCounter, which one tap shows to
 * start at 1000000. They cover taps and the floating -1, the rating prompt at exactly 999800 and
 * the switch to the cash screen at 0. They also cover the four boost buttons that lock each other
 * for a minute, the ad rewards that restart the screen, music, the tutorial overlays and the store
 * link. Time is moved with Game.idle on the main looper.
 */
package com.callario.paypalcredit;

import static com.callario.paypalcredit.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {

    /**
     * The default of -1 tells a missing key apart from a counter of 0.
     */
    private static int saved() {
        return prefs().getInt("MyCounter", -1);
    }

    private static Button[] boosts(ThirdActivity game) {
        // The more apps button is left out, so locked() says nothing about it.
        return new Button[]{game.get5Button, game.share10Button, game.get100Button, game.get500Button};
    }

    private static void locked(ThirdActivity game, boolean locked) {
        for (Button boost : boosts(game)) {
            assertEquals(!locked, boost.isEnabled());
        }
    }

    private static int backgroundOf(View view) {
        // Returns the drawable resource id the background was created from, for comparing with
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Lets time pass frame by frame, as a paused Choreographer needs. */
    private static void frames(long millis) {
        // Steps are 100 ms, rounded up: frames(5000) makes 50 calls and frames(5100) makes 51.
        for (long t = 0; t < millis; t += 100) {
            idle(100);
        }
    }

    /** The activity that the ad restarted the counter screen into. */
    private static ThirdActivity restarted(ThirdActivity game) {
        // The ad rewards finish this screen and start a new ThirdActivity, which is built here
        // from that started intent.
        assertTrue(game.isFinishing());
        return opened(game, ThirdActivity.class).get();
    }

    @Test
    public void eachTapTakesTheStepOff() {
        ThirdActivity game = counterScreen().get();
        game.eggImage.performClick();
        assertEquals(999999, saved());
        assertEquals("999999", game.counterTv.getText().toString());
        // The -1 label is the last view added to parentRl by the tap.
        TextView floating = (TextView) game.parentRl.getChildAt(game.parentRl.getChildCount() - 1);
        assertEquals("-1", floating.getText().toString());
    }

    @Test
    public void exactly999800AsksForARating() {
        // From 999802 the first tap gives 999801 with no dialog, and the second gives 999800,
        // where the rating dialog appears.
        prefs().edit().putInt("MyCounter", 999802).apply();
        ThirdActivity game = counterScreen().get();
        game.eggImage.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        game.eggImage.performClick();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals("Enjoying the game?", shadowOf(rate).getTitle().toString());
    }

    @Test
    public void reachingZeroOpensTheCashScreen() {
        prefs().edit().putInt("MyCounter", 3).apply();
        ThirdActivity game = counterScreen().get();
        // Step 5 from 3 would give -2, but the saved counter stops at 0.
        game.step = 5;
        game.eggImage.performClick();
        assertEquals(0, saved());
        opened(game, FourthActivity.class);
        assertTrue(game.isFinishing());
    }

    @Test
    public void x5VideoBoostsTheStepForAMinute() {
        ThirdActivity game = counterScreen().get();
        game.get5Button.performClick();
        assertEquals("x5 for one minute!", ShadowToast.getTextOfLatestToast());
        locked(game, true);
        for (Button boost : boosts(game)) {
            assertEquals(R.drawable.paypal_credit_shadow_grey, backgroundOf(boost));
        }
        game.eggImage.performClick();
        // One tap at step 5: 1000000 - 5 = 999995.
        assertEquals(999995, saved());
        idle(1000);
        // After 1 s the x5 button shows the remaining time, 00 : 59 or so.
        assertTrue(game.get5Button.getText().toString().matches("00 : 5\\d"));
        idle(59000);
        // At 60 s the boost ends: the buttons unlock, the label returns and a tap takes 1 again,
        // giving 999994.
        locked(game, false);
        assertEquals(R.drawable.pink_button_drawable, backgroundOf(game.share10Button));
        assertEquals("x5", game.get5Button.getText().toString());
        game.eggImage.performClick();
        assertEquals(999994, saved());
    }

    @Test
    public void shareBoostsTheStepOnReturn() {
        ActivityController<ThirdActivity> controller = counterScreen();
        ThirdActivity game = controller.get();
        game.share10Button.performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Coming back from the chooser is what grants the x2 boost.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, game.step);
        assertEquals("x2 for one minute!", ShadowToast.getTextOfLatestToast());
        locked(game, true);
        idle(60000);
        assertEquals(1, game.step);
        locked(game, false);
        // The boost is granted once per share.
        controller.pause().resume();
        assertEquals(1, game.step);
    }

    @Test
    public void adColonyTakes100OffOverTenSeconds() {
        ThirdActivity game = counterScreen().get();
        game.get100Button.performClick();
        // Frames follow the clock, so the run down can be seen half way.
        ShadowChoreographer.setPaused(true);
        ThirdActivity next = restarted(game);
        assertEquals("100 less on the counter!", ShadowToast.getTextOfLatestToast());
        locked(next, true);
        assertEquals(R.drawable.paypal_credit_shadow_grey, backgroundOf(next.get100Button));
        // Half way through the 10 s run down, the counter is strictly between its start and its
        // end.
        frames(5000);
        assertTrue(saved() < 1000000 && saved() > 999900);
        // Now 10.1 s have passed in total, enough for the full 100 off: 999900.
        frames(5100);
        assertEquals(999900, saved());
        // The lock lasts about a minute, and afterwards the adcolony key is found reset to 0.
        idle(50000);
        locked(next, false);
        assertEquals(0, prefs().getInt("adcolony", -1));
    }

    @Test
    public void vungleTakes200OffAndLocksThe500Button() {
        ThirdActivity game = counterScreen().get();
        game.get500Button.performClick();
        ThirdActivity next = restarted(game);
        assertEquals("200 less on the counter!", ShadowToast.getTextOfLatestToast());
        locked(next, true);
        idle(10000);
        // 1000000 - 200 = 999800 after 10 s.
        assertEquals(999800, saved());
        idle(50000);
        locked(next, false);
        assertEquals(0, prefs().getInt("vungle", -1));
    }

    @Test
    public void vungleStillRewardsOnAScreenThatABoostRestarted() {
        ActivityController<ThirdActivity> old = counterScreen();
        old.get().get100Button.performClick();
        // Android's order: the old screen pauses, the new one starts, then the old one goes.
        old.pause();
        // Built from the intent the old screen started, before the old one is stopped and
        // destroyed.
        ActivityController<ThirdActivity> next = opened(old.get(), ThirdActivity.class);
        old.stop().destroy();
        // A minute later the first boost's lock is over, so the 500 button can be tapped.
        idle(60000);
        next.get().get500Button.performClick();
        restarted(next.get());
        idle(10000);
        // Both rewards count, 1000000 - 100 - 200 = 999700, though the screen that started the
        // first ad is gone.
        assertEquals(999700, saved());
    }

    @Test
    public void moreAppsTakes200OffWithoutLockingAndTheCounterStopsAtZero() {
        // 150 - 200 would be -50, so the saved counter should end at 0.
        prefs().edit().putInt("MyCounter", 150).apply();
        ThirdActivity game = counterScreen().get();
        game.moreappsButton.performClick();
        ThirdActivity next = restarted(game);
        locked(next, false);
        idle(10000);
        assertEquals(0, saved());
        assertEquals(0, prefs().getInt("more", -1));
        // Reaching 0 this way starts no further screen, unlike a tap that ends at 0.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void musicTogglesAndSurvivesARestart() {
        ActivityController<ThirdActivity> controller = counterScreen();
        ThirdActivity game = controller.get();
        // The first tap stores 1 and shows the off icon while the player is not yet released; the
        // second stores 0 and releases it.
        game.musicRl.performClick();
        assertEquals(1, prefs().getInt("music", 0));
        assertEquals(R.drawable.paypal_credit_music_off, shadowOf(game.musicIcon.getDrawable()).getCreatedFromResId());
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());
        game.musicRl.performClick();
        assertEquals(0, prefs().getInt("music", 1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());

        game.musicRl.performClick();
        // A new screen reads the stored 1 and again shows the off icon with a live player.
        ThirdActivity again = counterScreen().get();
        assertEquals(R.drawable.paypal_credit_music_off, shadowOf(again.musicIcon.getDrawable()).getCreatedFromResId());
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(again.mp).getState());
    }

    @Test
    public void leavingAndComingBackLeavesNoPlayerOnOnceMusicIsOff() {
        ActivityController<ThirdActivity> controller = counterScreen();
        ThirdActivity game = controller.get();
        game.musicRl.performClick();
        MediaPlayer before = game.mp;
        // Pausing releases the player; on resume a new one is made in its place.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        controller.stop().restart().resume();
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());
        game.musicRl.performClick();
        // A tap then releases the new player as well, and the old one stays released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());
    }

    @Test
    public void tutorialChainThenSurvey() {
        ActivityController<ThirdActivity> controller = counterScreen();
        ThirdActivity game = controller.get();
        // Two seconds of looper time pass before the first overlay is looked for.
        idle(2000);
        ShadowLog.clear();
        ShowcaseView[] shown = new ShowcaseView[6];
        for (int i = 0; i < 6; i++) {
            // The array is rebuilt on each pass, so it reads the sv fields as they are at that
            // point in the chain.
            ShowcaseView[] overlays = {game.sv1, game.sv2, game.sv3, game.sv4, game.sv5, game.sv6};
            shown[i] = overlays[i];
            assertNotNull("overlay " + (i + 1), shown[i]);
            shown[i].findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
            idle(1000);
        }
        // SC = 1 records the tutorial as done, and a PollFish log line shows the survey started.
        assertEquals(1, prefs().getInt("SC", 0));
        assertFalse(ShadowLog.getLogsForTag("PollFish").isEmpty());

        // Later plain returns start the survey again; a return from an ad does not.
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals(1, ShadowLog.getLogsForTag("PollFish").size());
        // The test treats the return from a share like a return from an ad: the resume after it is
        // checked to log no PollFish line.
        game.share10Button.performClick();
        ShadowLog.clear();
        controller.pause().resume();
        assertTrue(ShadowLog.getLogsForTag("PollFish").isEmpty());
    }

    @Test
    public void rateOpensTheStorePage() {
        ThirdActivity game = counterScreen().get();
        game.rateButton.performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.callario.paypalcredit", store.getDataString());
    }
}
