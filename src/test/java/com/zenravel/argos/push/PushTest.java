/*
 * Robolectric tests of how the app gets its GCM token and handles push messages, and of what a tap
 * on the resulting notification opens. The `push` helper broadcasts a GCM receive intent, catches
 * the service start it causes, runs `MiGcmListenerService` with that intent and returns the first
 * notification posted. `newPanel` creates an installation and one panel on the backend through
 * `call`, which authenticates with the token the signed-in app saved, and leaves the installation
 * JSON in a field for later use. Sign-in, polling, idling and screen reading come from the
 * inherited `AppTest`. The static ringtone is cleared after each test so it cannot carry into the
 * next.
 */
package com.zenravel.argos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.installations.InstallationsActivity;
import com.zenravel.argos.ui.login.LoginActivity;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailActivity;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenter;
import com.zenravel.argos.ui.subscribers.list.SubscribersActivity;
import com.zenravel.argos.ui.subscribers.list.SubscribersPresenter;
import com.zenravel.argos.util.ApplicationLifecycleManager;
import com.zenravel.argos.util.MiGcmListenerService;
import com.zenravel.argos.util.MiInstanceIDListenerService;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PushTest extends AppTest {

    /**
     * Read before each test; pushes whose "from" differs from it post no notification.
     */
    private String sender;
    /**
     * Set only by `newPanel`; null until it runs, and read to build the subscriber list's start
     * intent.
     */
    private JsonObject installation;

    @Before
    public void readSenderId() {
        sender = app.getString(R.string.senderid);
    }

    /**
     * `App.ringTone` is static and outlives a test, so a ringtone given here would otherwise still
     * be set in the next test.
     */
    @After
    public void forgetRingtone() {
        App.ringTone = null;
    }

    @Test
    public void tokenIsFetchedAtStartAndSentWithTheLogin() throws Exception {
        // Without Play services (Robolectric's device) Google's dialog shows and nothing registers
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Lets the Play services check run and its dialog show before the assertions.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Util.gcmToken);

        // With the Play packages installed, the availability check passes and a second launch can
        // register.
        installPlayServices();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The token is fetched in the background, so this polls until it arrives.
        waitFor(() -> Util.gcmToken != null);
        // The expected token comes from `InstanceID` for the same sender and scope, so this only
        // matches if the app asked with both.
        assertEquals(InstanceID.getInstance(app).getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), Util.gcmToken);
        String email = newEmail();
        backend().addUser(email, PASSWORD, "user");
        ((EditText) login.findViewById(R.id.edit_email_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_pass_login)).setText(PASSWORD);
        login.findViewById(R.id.tv_enter).performClick();
        // The device is registered on the backend after the login request returns, so this polls
        // for it.
        waitFor(() -> backend().deviceOf(email) != null);
        // `deviceOf` returns a JSON array; the first device's "Id" must be the token the app
        // fetched.
        JsonObject device = new JsonParser().parse(backend().deviceOf(email)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(Util.gcmToken, device.get("Id").getAsString());
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        // Starting the refresh service on its own, with no activity open, must fetch the token
        // again.
        Robolectric.buildService(MiInstanceIDListenerService.class).create().startCommand(0, 1);
        waitFor(() -> Util.gcmToken != null);
        assertEquals(InstanceID.getInstance(app).getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), Util.gcmToken);
    }

    @Test
    public void alarmPushNotifiesAndItsTapOpensThePanel() throws Exception {
        signIn("user");
        String code = newPanel("Shop");
        giveRingtone();
        // Sound allowed and a ringtone given, so an alarm event should start the ring.
        SharedSettings.getInstance(app).AllowSoundRingTonesForAlarms = true;
        // The message is "event_code": for example, "1130_4821" is event 1130 on the panel with
        // code 4821.
        Notification n = push(sender, "1130_" + code);
        assertEquals("Alarm notification: " + code, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Activation: Burglary alarm", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[Subscriber ID: " + code + ", Event ID: 1130, Activation: Burglary alarm]",
                Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertTrue(App.getRingTone().isPlaying());

        // The notification's intent opens `LoginActivity`, which passes control down login,
        // installations, subscriber list and panel detail. Each screen starts the next after its
        // own loading, hence the waits between steps.
        Activity login = tap(n);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity installations = startNext(login);
        assertTrue(installations instanceof InstallationsActivity);
        Activity list = startNext(installations);
        assertTrue(list instanceof SubscribersActivity);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity panel = startNext(list);
        assertTrue(panel instanceof SubscriberDetailActivity);
        waitFor(() -> screenText(panel).contains("Shop"));
    }

    @Test
    public void quietPushesAndUnknownCodes() throws Exception {
        // Another sender shows nothing; our sender with the siren not allowed shows it silently
        signIn("user");
        giveRingtone();
        // Two pushes run here: the first comes from another sender, and a second from our sender
        // follows below with sound left off.
        assertNull(push("123456789", "1130_" + newPanel("Shop")));
        // No message shows nothing; letters where the event code's digits go still notify
        assertNull(push(sender, null));
        // "1ABC" is not numeric, yet a notification is still posted.
        assertNotNull(push(sender, "1ABC_0000"));
        // A code no installation has: the tap opens the installations list, and no panel
        Notification n = push(sender, "1130_0000_Nowhere");
        assertEquals("Alarm notification: Nowhere", n.extras.getString(Notification.EXTRA_TITLE));
        // `AllowSoundRingTonesForAlarms` was never set in this test, so the ringtone stays silent
        // although it exists.
        assertFalse(App.getRingTone().isPlaying());
        Activity login = tap(n);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity installations = startNext(login);
        assertTrue(installations instanceof InstallationsActivity);
        idle();
        // With no installation matching the code, the installations screen starts nothing further.
        assertNull(shadowOf(installations).peekNextStartedActivity());
    }

    @Test
    public void visibleAppUpdatesTheOpenListAndDetail() throws Exception {
        signIn("user");
        String code = newPanel("Shop");
        // Keeps the list from jumping straight to its only panel (see
        // `afterLoginTheOnlyPanelOpensDirectly` in the subscribers tests).
        SubscribersActivity.firstTime = false;
        ActivityController<SubscribersActivity> list = Robolectric.buildActivity(SubscribersActivity.class,
                SubscribersPresenter.newSubscribersActivity(app, new Gson().fromJson(installation, Installation.class))).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.list_subscribers);
        // Two adapter items: the header and the single panel.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        Subscriber shown = (Subscriber) rows.getAdapter().getItem(1);
        assertEquals("disarmed", shown.Status);
        // The visible list updates the same `Subscriber` object in place; the status is read right
        // after the push, with no reload awaited.
        push(sender, "1130_" + code);
        assertEquals("alarm", shown.Status);

        // Pausing and stopping the list leaves the detail screen as the one in front.
        list.pause().stop();
        Activity detail = Robolectric.buildActivity(SubscriberDetailActivity.class,
                SubscriberDetailPresenter.newSubscriberDetailActivity(app, shown)).setup().get();
        waitFor(() -> screenText(detail).contains("Shop"));
        push(sender, "3401_" + code);
        assertTrue(screenText(detail), screenText(detail).contains("text_last_event_code: 3401"));
    }

    @Test
    public void hiddenAppSendsNoScreenUpdates() {
        // No activity has been started in this test, so the lifecycle manager reports the app
        // hidden.
        assertFalse(ApplicationLifecycleManager.isAppVisible());
        assertNotNull(push(sender, "1130_0000"));
        // The test treats any broadcast action beginning with "Sub" as a screen update; none may
        // have been sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction(), sent.getAction().startsWith("Sub"));
        }
    }

    /** A push as GCM hands it to the receiver the manifest declares; returns the notification it posts. */
    private Notification push(String from, String message) {
        // Clearing earlier notifications makes the one returned belong to this push alone.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Clearing earlier service starts makes the next started service the one this broadcast
        // caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from).putExtra("message", message));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        // The manifest's GCM receiver must hand the message to this service.
        assertEquals(MiGcmListenerService.class.getName(), start.getComponent().getClassName());
        // The service is not run on its own by Robolectric; it is created and started here with
        // the intent the receiver built.
        Robolectric.buildService(MiGcmListenerService.class, start).create().startCommand(0, 1);
        idle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Returns null when the service posted nothing.
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** Taps the notification: starts the activity its intent names. */
    private Activity tap(Notification n) {
        // The pending intent's saved intent is what the system would launch on a tap; the test
        // opens it as a `LoginActivity`.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Activity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        idle();
        return login;
    }

    /** Gives the device Play services and the Play Store, signed with Google's key as the library checks it. */
    private void installPlayServices() throws Exception {
        // The Play services library's own list of accepted signing certificates is read by
        // reflection, and its first entry's bytes become the packages' signature.
        Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        known.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]));
        // The ad views of earlier tests may still ask for the advertising id: refuse that bind as a device without it would
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Both packages get the library's required version code, that signature and an enabled
        // application, so `GoogleApiAvailability` reports success.
        for (String pkg : new String[]{GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            p.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[]{google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = pkg;
            p.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    /** Gives the device a playable default ringtone, and the app the one App.onCreate then gets. */
    private void giveRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // `ShadowMediaPlayer` needs media info for a data source before it will prepare it. The
        // info gives 3000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        App.ringTone = RingtoneManager.getRingtone(app, uri);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Raises the ring stream to its maximum before any push plays the ringtone.
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
    }

    /** A new installation of the signed-in user with one panel; returns the panel's 4-character code. */
    private String newPanel(String name) throws Exception {
        installation = call("v1/installation", "{\"Name\":\"Home\"}");
        String inst = installation.get("_id").getAsString();
        while (true) {
            // Random code from 1000 to 9999 and a serial from 0x100000 to 0xFFFFFE, so always 4
            // digits and 6 hex characters.
            String code = String.valueOf(1000 + new Random().nextInt(9000));
            String serial = Integer.toHexString(0x100000 + new Random().nextInt(0xEFFFFF));
            // A refused create, such as a code or serial already taken, returns null and the loop
            // draws again.
            if (call("v1/subscriber", "{\"Name\":\"" + name + "\",\"serialNumber\":\"" + serial + "\",\"accountCode\":\""
                    + code + "\",\"Installation\":\"" + inst + "\"}") != null) {
                return code;
            }
        }
    }

    /** POSTs to the stand-in as the signed-in user; the results, or null when refused. */
    private JsonObject call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().url() + path).openConnection();
        c.setRequestMethod("POST");
        // The raw token the app saved at sign-in is sent as the authorization header.
        c.setRequestProperty("authorization", App.getPrefs(app).getString(App.SHARED_TOKEN, null));
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 400 or above counts as a refusal and yields null instead of reading the
        // body.
        if (c.getResponseCode() >= 400) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("results");
        }
    }
}
