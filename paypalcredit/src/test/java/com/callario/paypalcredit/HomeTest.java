/*
 * Robolectric tests of the home screen's two buttons. The start button's first test clicks with an
 * interstitial loaded and expects the ad shown, then the counter screen opened and the home screen
 * finishing. Its second test clicks with no ad loaded and expects the counter screen opened and
 * the home screen finishing. Its third test clicks with no active network and expects only a
 * toast. The mentions button must open a dialog whose fourteen text views each hold their matching
 * string.
 */
package com.callario.paypalcredit;

import static com.callario.paypalcredit.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsTheInterstitialThenTheCounter() {
        SecondActivity home = home();
        assertTrue(home.mInterstitialAd.isLoaded());
        home.homeButton.performClick();
        assertFalse(home.mInterstitialAd.isLoaded());
        ThirdActivity counter = opened(home, ThirdActivity.class).get();
        assertTrue(home.isFinishing());
        assertEquals("1000000", counter.counterTv.getText().toString());
    }

    @Test
    public void startWithoutAnAdOpensTheCounterAtOnce() {
        SecondActivity home = home();
        // A fresh InterstitialAd on which loadAd was never called reports isLoaded false, so this
        // click has to take the path that opens the counter without showing an ad.
        home.mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(home);
        home.homeButton.performClick();
        opened(home, ThirdActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineStartOnlyToasts() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow connectivity service reports being offline; it
        // is set before the screen is built and clicked, so the click sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SecondActivity home = home();
        home.homeButton.performClick();
        assertEquals("You are not connected to the Internet", ShadowToast.getTextOfLatestToast());
        // No started activity and no finishing together prove the click did nothing but toast.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void mentionsShowTheFourteenSections() {
        SecondActivity home = home();
        home.mentions.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This array and the texts array below are parallel: views[i] must show the string
        // texts[i], so a section's view and string are added, removed or reordered as a pair.
        int[] views = {R.id.privacy, R.id.info, R.id.log, R.id.cookies, R.id.services, R.id.security, R.id.links,
                R.id.children, R.id.changes, R.id.contact, R.id.survey1, R.id.survey2, R.id.survey3, R.id.survey4};
        int[] texts = {R.string.privacy2, R.string.info2, R.string.log2, R.string.cookies2, R.string.service2,
                R.string.security2, R.string.links2, R.string.children2, R.string.changes2, R.string.contact2,
                R.string.survey1, R.string.survey2, R.string.survey3, R.string.survey4};
        for (int i = 0; i < views.length; i++) {
            assertEquals(app().getString(texts[i]), ((TextView) dialog.findViewById(views[i])).getText().toString());
        }
    }
}
