package com.callario.paypalcredit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import webapi.WebApiServer;

/** What the paypalcredit tests share: reaching screens as a player does, time and the web API. */
final class Game {

    private static WebApiServer server;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("com.callario.paypalcredit", Context.MODE_PRIVATE);
    }

    /** The launcher screen; every media source plays as a 2 s clip. */
    static SecondActivity home() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        return Robolectric.buildActivity(SecondActivity.class).setup().get();
    }

    /** Builds the activity that from started last, checking that it is of the given class. */
    static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The counter screen, reached from the launcher's start button. */
    static ActivityController<ThirdActivity> counterScreen() {
        SecondActivity home = home();
        home.homeButton.performClick();
        return opened(home, ThirdActivity.class);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits in real time, as the web API answers on its own threads, until done holds. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The web API stand-in, which the app reaches through the JVM's proxy and trust settings. */
    static synchronized WebApiServer server() throws IOException {
        if (server == null) {
            File folder = Files.createTempDirectory("webapi").toFile();
            // Before the server is made: its TLS context fixes the JVM's default trust.
            System.setProperty("javax.net.ssl.trustStore", new File(folder, "webapi.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "webapi");
            server = new WebApiServer(0, folder);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** The form bodies that a script of the web API has received. */
    static List<String> received(String script) throws IOException {
        File log = server().log(script);
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }
}
