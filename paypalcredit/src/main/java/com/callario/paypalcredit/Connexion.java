/*
 * Builds one Retrofit 1 REST adapter per instance and uses it to post error reports to the server
 * as form fields. The adapter runs on an OkHttp client with 15-second connect and read timeouts
 * and a Gson converter that uses yyyy-MM-dd dates. Callers create an instance and then call
 * sendErrorRequest, and the result comes back asynchronously through the Retrofit callback.
 * readResult turns a raw Response body into a single string.
 */
package com.callario.paypalcredit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class Connexion{

    /**
     * Base endpoint that the relative path in SendErrorService is resolved against.
     */
    public static final String API_URL = "https://api.example/make_money/";
    Gson gson;
    Context context;
    RestAdapter restAdapter;
    OkHttpClient okHttpClient;

    /**
     * Order matters here: gson and okHttpClient must exist before the adapter is built, because
     * the builder captures both of them.
     */
    public Connexion(){
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();

        okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .build();
    }

    /**
     * Creates a service proxy from the shared adapter on every call and posts errorText as the
     * "error" form field; success or failure is reported later through callback.
     */
    public void sendErrorRequest(String errorText, Callback<Response> callback) {
        SendErrorService errorService =
                restAdapter.create(SendErrorService.class);

        errorService.send(errorText, callback);
    }

    /**
     * Concatenates body lines without separators, so a body of "a\nb" comes back as "ab"; returns
     * null if opening or reading the body throws IOException, and the inner finally closes the
     * reader even when reading fails.
     */
    public String readResult(Response result){
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        try{
            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
            String line;
            try {
                while (( line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                reader.close();
            }
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }


    /**
     * A void return with a trailing Callback parameter is what makes this Retrofit 1 call
     * asynchronous.
     */
    public interface SendErrorService {
        @FormUrlEncoded
        @POST("/save_errorGetPaypalCredit.php")
        void send(
                @Field("error") String error,
                Callback<Response> callback);
    }
}
