/*
 * Robolectric tests of the cash-out path. cashOut plays from a counter of 1 down to 0, follows the
 * cash screen's button and returns the FifthActivity form. The tests post the form to Game's local
 * web API server and check the toasts for an empty field or a lost connection. They also drive the
 * JVM-wide crash handler that the form installs, while @After puts the previous handler back.
 */
package com.callario.paypalcredit;

import static com.callario.paypalcredit.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.net.URLDecoder;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashTest {

    /**
     * Read when JUnit creates the instance, before the test body can open FifthActivity and
     * replace the handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreTheCrashHandler() {
        // FifthActivity installs its ExceptionHandler for the whole JVM.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** The cash-out form, reached by bringing the counter to 0. */
    private static FifthActivity cashOut() {
        // With the default step of 1, one tap from 1 reaches 0, which opens FourthActivity.
        prefs().edit().putInt("MyCounter", 1).apply();
        ThirdActivity game = counterScreen().get();
        game.eggImage.performClick();
        FourthActivity cash = opened(game, FourthActivity.class).get();
        cash.cashButton.performClick();
        return opened(cash, FifthActivity.class).get();
    }

    @Test
    public void nameAndEmailArePostedAndTheCounterStartsAgain() throws Exception {
        // Calling server() first sets the proxy and trust properties before the form sends
        // anything.
        File log = server().log("saveGetPaypalCredit.php");
        FifthActivity form = cashOut();
        form.nameEditText.setText("Ann Lee");
        form.emailEditText.setText("ann@example.com");

        // While the server can't store posts, the user is told and can send again.
        assertTrue(log.mkdir());
        // The post fails here, and the check after the toast asserts that the button is enabled
        // again for a retry.
        form.redeemButton.performClick();
        // waitFor polls up to 250 × 20 ms, about 5 s; idle(0) runs the main-looper tasks that the
        // network thread posts, so the toast can show.
        assertTrue(waitFor(() -> {
            idle(0);
            return "Your request could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast());
        }));
        assertTrue(form.redeemButton.isEnabled());
        assertTrue(log.delete());

        form.redeemButton.performClick();
        assertTrue(waitFor(() -> {
            // The body is form-encoded, so the space becomes + and @ becomes %40; a read error
            // only means not yet.
            try {
                return received("saveGetPaypalCredit.php").contains("name=Ann+Lee&email=ann%40example.com");
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(waitFor(() -> {
            idle(0);
            return "Thank you! Your request is sent.".equals(ShadowToast.getTextOfLatestToast());
        }));
        assertFalse(form.redeemButton.isEnabled());
        // After 5 s of looper time the counter should be back at 1000000 and SecondActivity
        // started.
        idle(5000);
        assertEquals(1000000, prefs().getInt("MyCounter", 0));
        opened(form, SecondActivity.class);
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyFieldOrNoConnectionOnlyToasts() throws Exception {
        FifthActivity form = cashOut();
        form.nameEditText.setText("Ann");
        form.redeemButton.performClick();
        assertEquals("Please enter your name and your email", ShadowToast.getTextOfLatestToast());

        form.emailEditText.setText("ann@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector.isConnectingToInternet returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.redeemButton.performClick();
        assertEquals("You are not connected to the Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(form.redeemButton.isEnabled());
    }

    /** Turns System.exit into an exception, so that the crash path can run inside a test. */
    private static final class NoExit extends SecurityManager {
        /**
         * Allowing every other permission lets the test later remove this manager with
         * setSecurityManager(null).
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void aCrashAfterTheFormIsReportedToTheWebApi() throws Exception {
        server();
        FifthActivity form = cashOut();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);

        System.setSecurityManager(new NoExit());
        try {
            // Calling the handler directly runs the crash path on this thread without a real
            // uncaught throw.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom 42"));
            fail("the handler ends the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, the handler started ErrorActivity with the stack trace in the error
        // extra.
        Intent report = shadowOf(form).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("error").contains("java.lang.IllegalStateException: boom 42"));

        // The report goes out at once; the main looper, whose callback ends the app, is not run.
        Robolectric.buildActivity(ErrorActivity.class, report).create();
        assertTrue(waitFor(() -> {
            try {
                for (String line : received("save_errorGetPaypalCredit.php")) {
                    // Each logged line is one URL-encoded body of the form error=..., so the
                    // prefix is cut off before decoding.
                    String error = URLDecoder.decode(line.substring("error=".length()), "UTF-8");
                    if (error.contains("CAUSE OF ERROR") && error.contains("boom 42")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }));
    }
}
