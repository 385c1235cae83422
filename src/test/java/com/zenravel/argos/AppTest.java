package com.zenravel.argos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenravel.argos.api.common.CustomUrl;
import com.zenravel.argos.ui.area.detail.AreaPresenter;
import com.zenravel.argos.ui.events.EventsPresenter;
import com.zenravel.argos.ui.events.events_filter.EventsFilterPresenter;
import com.zenravel.argos.ui.gallery.GalleryPresenter;
import com.zenravel.argos.ui.installations.InstallationsActivity;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.installations.create.CreateInstallationPresenter;
import com.zenravel.argos.ui.login.LoginActivity;
import com.zenravel.argos.ui.output.list.OutputsPresenter;
import com.zenravel.argos.ui.settings_menu.app_settings.AppSettingsPresenter;
import com.zenravel.argos.ui.settings_menu.update_email.UpdateEmailPresenter;
import com.zenravel.argos.ui.settings_menu.update_pass.UpdatePassPresenter;
import com.zenravel.argos.ui.subscribers.create.CreateSubscriberPresenter;
import com.zenravel.argos.ui.subscribers.list.SubscribersActivity;
import com.zenravel.argos.ui.subscribers.list.SubscribersPresenter;
import com.zenravel.argos.ui.zone.list.ZonesPresenter;
import com.zenravel.argos.util.ApplicationLifecycleManager;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.util.Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the app's tests: the app under Robolectric, talking to the backend stand-in (stubs/backend)
 * on a free loopback port, reached through the app's own base-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Backend backend;
    private static int users;
    protected static final String PASSWORD = "secret1";
    protected App app;

    @Before
    public void pointAppAtBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0, "1.0");
        }
        app = (App) RuntimeEnvironment.getApplication();
        forgetProcessState();
        CustomUrl.setBaseUrl(app, backend.url());
    }

    /** App.onCreate sets Picasso's process-wide instance, and throws if one is left. */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        forgetProcessState();
    }

    /**
     * Each test is a new start of the app: what lives once a process (shared presenters and lists,
     * settings, the one-shot flags of the login) starts anew. Cleared again when the test begins, since an
     * answer of the last test's requests may still arrive after it ended.
     */
    private static void forgetProcessState() {
        for (Class<?> shared : new Class<?>[]{AreaPresenter.class, UpdatePassPresenter.class, UpdateEmailPresenter.class,
                AppSettingsPresenter.class, ZonesPresenter.class, CreateSubscriberPresenter.class, InstallationsPresenter.class,
                CreateInstallationPresenter.class, EventsPresenter.class, EventsFilterPresenter.class, OutputsPresenter.class,
                GalleryPresenter.class}) {
            ReflectionHelpers.setStaticField(shared, "sInstance", null);
        }
        InstallationsPresenter.clearInstallations();
        SubscribersPresenter.clearSubscribers();
        ReflectionHelpers.setStaticField(SharedSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(ApplicationLifecycleManager.class, "startedActivities", 0);
        Util.gcmToken = null;
        InstallationsActivity.uniqueInst = null;
        SubscribersActivity.firstTime = false;
    }

    /** The backend stand-in the app talks to. */
    protected static Backend backend() {
        return backend;
    }

    /**
     * A new active user of the stand-in with the given role, signed in through the login screen as a
     * user signs in; returns the screen that the login opens.
     */
    protected Activity signIn(String role) {
        String email = newEmail();
        backend.addUser(email, PASSWORD, role);
        return signInAs(email);
    }

    /** A user of the stand-in signed in through the login screen; returns the screen that the login opens. */
    protected Activity signInAs(String email) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.edit_email_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_pass_login)).setText(PASSWORD);
        login.findViewById(R.id.tv_enter).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return startNext(login);
    }

    /** A request to the stand-in as the signed-in user; see call(method, path, json, token). */
    protected JsonElement call(String method, String path, String json) throws Exception {
        return call(method, path, json, App.getPrefs(app).getString(App.SHARED_TOKEN, null));
    }

    /** A request to the stand-in with that token (none if null) and body (none if null), not refused; its "results". */
    protected static JsonElement call(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("authorization", token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            JsonObject reply = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(reply.toString(), c.getResponseCode() < 400);
            return reply.get("results");
        }
    }

    /** A new e-mail on every call, so each test has users of its own in the shared stand-in. */
    protected static String newEmail() {
        return "user" + (++users) + "_" + System.nanoTime() + "@example.com";
    }

    /** Runs what the main looper holds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (the stand-in answers on RxJava's threads), 10 s at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that was started, created and resumed, or null. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the screen, one visible view a line, with the view's id name. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                String id = view.getId() > 0 ? idName(view) : "-";
                out.append("  ").append(id).append(": ").append(text);
                if (text.length() == 0 && hint != null) {
                    out.append("[").append(hint).append("]");
                }
                out.append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }
}
