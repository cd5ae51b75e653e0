/*
 * Shows an error screen and sends the report text from the "error" extra to the server through
 * Connexion. It then ends the process whether the upload succeeds or fails, and ExceptionHandler
 * launches it after a crash.
 */
package com.callario.paypalcredit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_error);

        Intent intent = getIntent();
        // Null if the activity was started without the extra; it is passed to the request
        // unchanged.
        String error = intent.getStringExtra("error");

        Connexion connexion = new Connexion();
        connexion.sendErrorRequest(error,new Callback<Response>() {
                     @Override
                     public void success(Response s, Response response) {
                         Log.i("error", "exception trigged");
                         // Both callback paths finish the activity and exit the process, so the
                         // app closes only after the request has returned or failed.
                         ErrorActivity.this.finish();
                         System.exit(0);
                     }

                     @Override
                     public void failure(RetrofitError error) {
                         Log.i("error","exception trigged");
                         ErrorActivity.this.finish();
                         System.exit(0);
                     }
                 }
        );

    }

}
