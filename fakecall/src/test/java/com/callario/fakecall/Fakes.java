package com.callario.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/** What the fakecall tests share: reaching screens as a user does, time, swipes and files. */
final class Fakes {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("com.callario.fakecall", Context.MODE_PRIVATE);
    }

    static MainActivity home() {
        // Call screens that earlier tests leave open keep their hint timer running. Android's own
        // view animations stay still on views that are not drawn; Robolectric's would move the clock.
        ShadowView.setUseRealViewAnimations(true);
        // The call screen rings with the system's default ringtone.
        playable(android.provider.Settings.System.DEFAULT_RINGTONE_URI);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that from started last, checking that it is of the given class. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps a home tile and builds the screen it opened. */
    static <T extends Activity> T tap(MainActivity home, int tile, Class<T> type) {
        home.findViewById(tile).performClick();
        idle(0);
        return opened(home, type);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, in real time as the app's timer threads run, until done holds on the main looper. */
    static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        return done.getAsBoolean();
    }

    /** The media player's view of a file under the app's fakeCall folder. */
    static DataSource source(String name) {
        return DataSource.toDataSource(app(), Uri.parse(filesPath(name)));
    }

    /** A fling from the middle of the view, moved by dx, dy within 100 ms. */
    static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = 200, y = 200;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The media player knows this source as a 10 s clip. */
    static void playable(Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    static String filesPath(String name) {
        return app().getFilesDir().getAbsolutePath() + File.separator + "fakeCall" + File.separator + name;
    }

    /** A file outside the app, as a picker hands it back. */
    static Uri picked(String name, byte[] content) throws IOException {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return Uri.fromFile(file);
    }
}
