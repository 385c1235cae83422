/*
 * Follows the app's activities to tell whether the app is in the foreground (some activity
 * started and not yet stopped), as the push listener asks, and keeps the application context for
 * the helpers that are built without one.
 */
package com.zenravel.argos.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static int startedActivities = 0;
    private static Context appContext;

    public static boolean isAppVisible() {
        return startedActivities > 0;
    }

    /**
     * The application context, known once the first activity is created.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
