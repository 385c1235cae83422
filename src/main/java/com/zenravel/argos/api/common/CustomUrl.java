/*
 * Supplies the Retrofit base URL by reading a saved override from the app preferences and falling
 * back to the BASE_URL constant when none is stored. url() rereads the preferences each time it is
 * called, so a value written by setBaseUrl is seen by later calls.
 */
package com.zenravel.argos.api.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenravel.argos.App;
import com.squareup.okhttp.HttpUrl;

import retrofit.BaseUrl;

public class CustomUrl implements BaseUrl {
    public static final String BASE_URL =  "https://api.cloudservice.example";
    private static final String TAG = "CustomUrl";
    private final Context context;

    public static final String BASE_URL_PRODUCTION = "https://api.cloudservice.example";
    public static final String BASE_URL_DEBUG = "https://api.cloudservice.example";

    public CustomUrl(Context context) {
        this.context = context;
    }

    @Override
    public HttpUrl url() {
        final String baseUrl = getBaseUrl(context);
        // HttpUrl.parse returns null when the stored string is not a valid http or https URL.
        return HttpUrl.parse(baseUrl);
    }

    public static String getBaseUrl(Context context) {
        SharedPreferences prefs = App.getPrefs(context);

        // The fallback depends on whether the key exists, not on the getString default; BASE_URL
        // is returned only when the key is absent.
        return prefs.contains(App.SHARED_BASE_URL)
                ? prefs.getString(App.SHARED_BASE_URL, null)
                : BASE_URL;
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        App.getPrefs(context).edit().putString(App.SHARED_BASE_URL, baseUrl).commit();

    }

}
