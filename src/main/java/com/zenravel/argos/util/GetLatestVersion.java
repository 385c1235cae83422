/*
 * Reads the version of the free edition published on the store listing page. The store is a
 * host set in the preferences (App.SHARED_STORE_URL, the public store by default). Any failure
 * (no network, no version on the page) ends the task with an exception, which the caller gets from
 * get() as an ExecutionException.
 */
package com.zenravel.argos.util;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.zenravel.argos.App;

import java.io.IOException;

public class GetLatestVersion extends AsyncTask<Void, Void, String> {

    public static final String DEFAULT_STORE_URL = "https://play.google.com";
    private static final String LISTED_PACKAGE = "com.zenravel.argos.free";
    private static final String VERSION_MARK = "itemprop=\"softwareVersion\">";

    @Override
    protected String doInBackground(Void... params) {
        String store = App.getPrefs(ApplicationLifecycleManager.getAppContext())
                .getString(App.SHARED_STORE_URL, DEFAULT_STORE_URL);
        Request request = new Request.Builder()
                .url(store + "/store/apps/details?id=" + LISTED_PACKAGE + "&hl=en")
                .build();
        String html;
        try {
            html = new OkHttpClient().newCall(request).execute().body().string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        int start = html.indexOf(VERSION_MARK);
        if (start < 0) throw new IllegalStateException("No version on the store listing " + request.urlString());
        start += VERSION_MARK.length();
        return html.substring(start, html.indexOf('<', start)).trim();
    }
}
