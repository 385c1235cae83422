package com.zenravel.argos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenravel.argos.api.common.CustomUrl;
import com.zenravel.argos.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Starts the app in its host, Robolectric: creates App, points it at the backend given by
 * -Dargos.url (the stand-in in this process when none is given) through the server-address setting,
 * and the store setting, launches the manifest's LAUNCHER activity and prints what the screen shows. -Dargos.steps takes
 * "id=text" (type into a text view or a form's CustomEditText), "click=id" and "back" steps separated by ";", printing
 * the screen after each.
 * Not a test: the README's start runs it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        String url = System.getProperty("argos.url");
        if (url == null || url.isEmpty()) {
            url = Backend.start(0, "1.0").url();
        }
        CustomUrl.setBaseUrl(app, url);
        // the update check reads the store listing from the stand-in too (a host, no trailing slash)
        App.getPrefs(app).edit().putString(App.SHARED_STORE_URL, url.replaceAll("/$", "")).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
        settle();
        System.out.println(AppTest.screenText(screen));
        String steps = System.getProperty("argos.steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            String[] kv = step.trim().split("=", 2);
            if (kv[0].equals("back")) {
                screen.onBackPressed();
            } else if (kv[0].equals("click")) {
                view(screen, kv[1]).performClick();
            } else {
                View field = view(screen, kv[0]);
                if (field instanceof CustomEditText) {
                    ((CustomEditText) field).setText(kv[1]);
                } else {
                    ((TextView) field).setText(kv[1]);
                }
            }
            settle();
            Activity next = AppTest.startNext(screen);
            if (next != null) {
                screen = next;
                settle();
            }
            System.out.println(AppTest.screenText(screen));
        }
    }

    private static View view(Activity screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        return screen.findViewById(id);
    }

    /** Gives the backend's answers time to arrive and runs them on the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            AppTest.idle();
            Thread.sleep(25);
        }
    }
}
