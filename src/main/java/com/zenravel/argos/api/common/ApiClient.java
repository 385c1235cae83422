/*
 * Builds the one Retrofit client of the app: the base URL is CustomUrl, read again on every
 * request, so a change made on the base URL screen applies at once; bodies are Gson (volatile
 * fields are UI-only state, as in Setting.parseSettings) and calls return rx Observables.
 */
package com.zenravel.argos.api.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Modifier;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class ApiClient {

    private static Retrofit retrofit;
    private static Context appContext;

    /**
     * The client is built once per application: CustomUrl reads that application's preferences.
     */
    public static synchronized Retrofit getInstance(Context context) {
        if (retrofit == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.VOLATILE, Modifier.TRANSIENT, Modifier.STATIC)
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(new CustomUrl(appContext))
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
