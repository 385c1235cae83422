package com.zenravel.argos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.zenravel.argos.api.common.CustomUrl;
import com.zenravel.argos.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: creates App, points it at the backend given by
 * -Dargos.url (the stand-in in this process when none is given) through the server-address setting,
 * and the store setting, launches the manifest's LAUNCHER activity and prints what the screen shows. -Dargos.steps takes
 * "id=text" (type into a text view or a form's CustomEditText), "click=id" and "back" steps separated by ";", printing
 * the screen after each. As on a device, a screen that finishes returns to the one below, handing it its result;
 * an intent that opens no screen of the app (a permission request, a map link) is printed and the start stays.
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
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        Map<Activity, IntentForResult> openedBy = new HashMap<>();
        screens.push(Robolectric.buildActivity(cls, launch).setup());
        settle();
        Activity screen = follow(screens, openedBy);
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
            screen = follow(screens, openedBy);
            System.out.println(AppTest.screenText(screen));
        }
    }

    /**
     * Opens the screens that the shown one asked for and prints the other intents; closes the finished screens,
     * resuming the one below with the result it asked for. Returns the screen shown then.
     */
    private static Activity follow(Deque<ActivityController<? extends Activity>> screens,
                                   Map<Activity, IntentForResult> openedBy) throws Exception {
        for (boolean moved = true; moved; ) {
            moved = false;
            IntentForResult next = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
            ResolveInfo target = next == null ? null : screens.peek().get().getPackageManager().resolveActivity(next.intent, 0);
            if (next != null && (target == null || !target.activityInfo.packageName.equals(screens.peek().get().getPackageName()))) {
                System.out.println("asked for: " + next.intent);
                moved = true;
            } else if (next != null) {
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    screens.forEach(c -> c.get().finish());
                }
                ActivityController<? extends Activity> below = screens.peek().pause();
                screens.push(Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), next.intent).setup());
                below.stop();
                openedBy.put(screens.peek().get(), next);
                moved = true;
            }
            for (ActivityController<? extends Activity> done : new ArrayList<>(screens)) {
                if (!done.get().isFinishing() || screens.size() == 1) {
                    continue;
                }
                IntentForResult how = openedBy.remove(done.get());
                boolean shown = done == screens.peek();
                screens.remove(done);
                if (shown) {
                    done.pause();
                    screens.peek().restart();
                    if (how != null && how.requestCode >= 0) {
                        shadowOf(screens.peek().get()).receiveResult(how.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    screens.peek().resume();
                    done.stop();
                }
                done.destroy();
                moved = true;
            }
            if (moved) {
                settle();
            }
        }
        return screens.peek().get();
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
