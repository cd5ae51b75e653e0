/*
 * Screen where the user enters a name and an email and submits them to the server as form fields,
 * with a rating link and a banner ad. A submit goes through only if there is a connection and both
 * fields are non-empty. On success the button is disabled, a preference value is written, and
 * after five seconds the screen is replaced by SecondActivity. It installs ExceptionHandler on
 * creation and builds its own Retrofit adapter with the same settings as Connexion.
 */
package com.callario.paypalcredit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FifthActivity extends Activity {

    /**
     * Same endpoint as Connexion; the path in MyService is resolved against it.
     */
    public static final String API_URL = "https://api.example/make_money/";
    Button redeemButton;
    RelativeLayout rateButton;
    EditText nameEditText;
    EditText emailEditText;
    Gson gson;
    RestAdapter restAdapter;
    OkHttpClient okHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Construction alone installs the global crash handler, so the instance does not need to
        // be kept.
        new ExceptionHandler(FifthActivity.this);

        setContentView(R.layout.content_fifth);

        redeemButton = (Button) findViewById(R.id.redeemButton);
        rateButton = (RelativeLayout) findViewById(R.id.rateButton);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);

        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();

        okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        // Must be built before the click listeners can call send(), because saveEmailRequest uses
        // restAdapter.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .build();

        // Checks connectivity first and then that both fields are non-empty, with a separate toast
        // for each failed check; whitespace-only input still passes isEmpty.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new ConnectionDetector(FifthActivity.this).isConnectingToInternet()) {
                    if(!nameEditText.getText().toString().isEmpty() && !emailEditText.getText().toString().isEmpty()) {
                        send();
                    }
                    else{
                        Toast.makeText(FifthActivity.this,getResources().getString(R.string.enter_informations), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(FifthActivity.this,getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store app's market: URI first; if no activity can handle it,
                // ActivityNotFoundException falls back to the web page for the same package.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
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
        // Expects an AdView with id adView in content_fifth; loadAd returns at once and the ad
        // fills in asynchronously.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /*
    * METHOD send()
    * SEND THE INFORMATIONS TO THE SAVING SCRIPT
    * */
    public void send(){
        // Field values are read when send() runs; the callback fires later, after the request
        // finishes.
        saveEmailRequest(nameEditText.getText().toString(), emailEditText.getText().toString(), new Callback<Response>() {
            @Override
            public void success(Response s, Response response) {
                // Disabling the button blocks a second submission during the 5000 ms wait before
                // navigation.
                redeemButton.setEnabled(false);
                Toast.makeText(FifthActivity.this,getResources().getString(R.string.email_success_dialog), Toast.LENGTH_LONG).show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences mCounterSettings = getSharedPreferences("com.callario.paypalcredit", MODE_PRIVATE);
                        // Writes 1000000 under "MyCounter" in the app's private preferences before
                        // SecondActivity is started and this screen is finished.
                        mCounterSettings.edit().putInt("MyCounter", 1000000).apply();
                        startActivity(new Intent(FifthActivity.this,  SecondActivity.class));
                        FifthActivity.this.finish();
                    }
                }, 5000);
            }

            @Override
            public void failure(RetrofitError error) {
                // The button stays enabled on failure, so the user can tap again to retry.
                Toast.makeText(FifthActivity.this,getResources().getString(R.string.email_error_dialog), Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
    * METHOD saveEmailRequest()
    * CALL THE URL
    * @param name NAME
    * @param email EMAIL
    * */
    public void saveEmailRequest(String name, String email,Callback<Response> callback) {
        // Builds a proxy from the shared adapter on every call; name and email are sent as the
        // "name" and "email" form fields.
        MyService emailService =
                restAdapter.create(MyService.class);

        emailService.post(name,email,callback);
    }

    /*
    * INTERFACE CONTAINING THE POST URL AND PARAMETERS
    * */
    public interface MyService {
        /**
         * A void return plus a Callback parameter makes this an asynchronous Retrofit 1 call.
         */
        @FormUrlEncoded
        @POST("/saveGetPaypalCredit.php")
        void post(
                @Field("name") String name,
                @Field("email") String email,
                Callback<Response> callback);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any layout is inflated, lets Calligraphy apply
        // its custom fonts to every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
