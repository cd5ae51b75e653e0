/*
 * Home screen with a banner ad, an underlined "mentions" link and a button that leads to
 * ThirdActivity. The link opens a near-full-screen dialog of text sections. An interstitial ad is
 * requested at creation. When the button is tapped with a connection, a loaded interstitial is
 * shown and ThirdActivity starts only after it closes; if nothing is loaded, ThirdActivity starts
 * at once. Without a connection the tap only shows a toast, and fonts come from the
 * Calligraphy-wrapped context.
 */
package com.callario.paypalcredit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bluejamesbond.text.DocumentView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SecondActivity extends AppCompatActivity {

    TextView mentions;
    Button homeButton;
    /**
     * Holds this activity so the anonymous listeners can use it as a Context.
     */
    Context context;
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Assigned before any listener that reads it is registered.
        context = this;

        //StatusBar coloration for Lollipop and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //WINDOW ADDCHILDRENFLAGS POUR ON PUISSE LIRE WINDOW.SETSTATUSBARCOLOR
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //COLORATION DE LA STATUSBAR
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mentions = (TextView) findViewById(R.id.mentions);
        homeButton = (Button) findViewById(R.id.homeButton);
        mAdView = (AdView) findViewById(R.id.adView);
        // Created and loaded once per screen; its listener is set before any show() call, so
        // closing the ad always triggers the navigation below.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // After the interstitial is shown, onAdClosed is the only way forward: it starts
        // ThirdActivity and finishes this screen, so Back does not return here.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, ThirdActivity.class));
                SecondActivity.this.finish();
            }
        });
        // Loading runs asynchronously and isLoaded() stays false until it finishes, so an early
        // tap skips the ad and navigates directly.
        requestNewInterstitial();

        mentions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Dialog is built on every tap, so repeated taps create separate dialogs.
                final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.mentions_dialog);

                Display display=getWindowManager().getDefaultDisplay();

                // Récupere la largeur et la hauteur de l'ecran de l'appareil
                int width = display.getWidth();
                // getWidth and getHeight return the display size in pixels.
                int height = display.getHeight();

                // Efface les marges et precise dans quel ratio
                // on veut que la fenetre s'affiche
                dialog.getWindow().setLayout(width-width * 5 / 100,height-height * 10 / 100);

                // Each lookup expects its id in mentions_dialog; if an id is absent, findViewById
                // returns null and the matching setText call below throws NullPointerException.
                DocumentView privacy = (DocumentView) dialog.findViewById(R.id.privacy);
                DocumentView info = (DocumentView) dialog.findViewById(R.id.info);
                DocumentView log = (DocumentView) dialog.findViewById(R.id.log);
                DocumentView cookies = (DocumentView) dialog.findViewById(R.id.cookies);
                DocumentView service = (DocumentView) dialog.findViewById(R.id.services);
                DocumentView security = (DocumentView) dialog.findViewById(R.id.security);
                DocumentView links = (DocumentView) dialog.findViewById(R.id.links);
                DocumentView children = (DocumentView) dialog.findViewById(R.id.children);
                DocumentView changes = (DocumentView) dialog.findViewById(R.id.changes);
                DocumentView contact = (DocumentView) dialog.findViewById(R.id.contact);
                DocumentView survey1 = (DocumentView) dialog.findViewById(R.id.survey1);
                DocumentView survey2 = (DocumentView) dialog.findViewById(R.id.survey2);
                DocumentView survey3 = (DocumentView) dialog.findViewById(R.id.survey3);
                DocumentView survey4 = (DocumentView) dialog.findViewById(R.id.survey4);

                // Each section gets the string resource that matches it; this must run after
                // setContentView on the dialog, or the views would not exist.
                privacy.setText(getResources().getString(R.string.privacy2));
                info.setText(getResources().getString(R.string.info2));
                log.setText(getResources().getString(R.string.log2));
                cookies.setText(getResources().getString(R.string.cookies2));
                service.setText(getResources().getString(R.string.service2));
                security.setText(getResources().getString(R.string.security2));
                links.setText(getResources().getString(R.string.links2));
                children.setText(getResources().getString(R.string.children2));
                changes.setText(getResources().getString(R.string.changes2));
                contact.setText(getResources().getString(R.string.contact2));
                survey1.setText(getResources().getString(R.string.survey1));
                survey2.setText(getResources().getString(R.string.survey2));
                survey3.setText(getResources().getString(R.string.survey3));
                survey4.setText(getResources().getString(R.string.survey4));


                // The background is set before show(), so the dialog appears with the transparent3
                // color straight away.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent3)));

                dialog.show();
            }
        });

        // OR-ing the flags adds the underline while keeping the TextView's existing paint flags.
        mentions.setPaintFlags(mentions.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before either branch, so an offline tap neither shows
                // the ad nor navigates.
                if (new ConnectionDetector(SecondActivity.this).isConnectingToInternet()) {
                    // If the ad is loaded, navigation waits for onAdClosed; otherwise
                    // ThirdActivity starts straight away.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        startActivity(new Intent(context, ThirdActivity.class));
                        SecondActivity.this.finish();
                    }
                }
                else {
                    Toast.makeText(SecondActivity.this,getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        initBanner();
    }

    /*
    * METHOD initBanner()
    * INIT BANNER
    * */
    public void initBanner(){
        // Plain banner request with no test device, unlike the interstitial request below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void requestNewInterstitial() {
        // The interstitial request registers a test device identifier; the ad then loads into
        // mInterstitialAd in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same Calligraphy wrapping as in FifthActivity; it must happen in attachBaseContext,
        // before any layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
