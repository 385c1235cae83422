package com.zenravel.argos.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.api.common.CustomUrl;
import com.zenravel.argos.installations.InstallationsTest;
import com.zenravel.argos.ui.installations.InstallationsActivity;
import com.zenravel.argos.ui.login.LoginActivity;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.view.CustomEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import backend.Backend;

/** ACC2..ACC15: signing in, the account screens and the settings menu, as a user runs them. */
@Config(shadows = InstallationsTest.StreetGeocoder.class)
public class AccountTest extends AppTest {

    // ---------------------------------------------------------------------------------------
    // Login screen: ACC2..ACC6

    @Test
    public void acc2LogInStoresTheSessionFetchesSettingsAndOpensInstallations() {
        Activity next = signIn("installer");
        assertTrue(next instanceof InstallationsActivity);
        // The settings arrive after sign-in rather than with it, so the test waits until the
        // subscriber type holds KNOX before it reads the other preferences, the device type among
        // them.
        waitFor(() -> App.getPrefs(app).getString(App.SHARED_SETTINGS_SUBSCRIBER_TYPE, "").contains("KNOX"));
        assertEquals("installer", App.getPrefs(app).getString(App.SHARED_ROLE, null));
        // A missing token would make getString return null and fail with a NullPointerException
        // rather than an assertion message.
        assertTrue(App.getPrefs(app).getString(App.SHARED_TOKEN, null).length() > 10);
        assertTrue(App.getPrefs(app).getString(App.SHARED_USER_ID, null).startsWith("u"));
        // Every e-mail from newEmail begins with "user", so this shows the signed-in address was
        // stored as the last valid one.
        assertTrue(App.getPrefs(app).getString(App.SHARED_LAST_VALID_EMAIL, "").startsWith("user"));
        assertTrue(App.getPrefs(app).getString(App.SHARED_SETTINGS_DEVICE_TYPE, "").contains("Keypad"));
    }

    @Test
    public void acc2LoginChecksTheFieldsAndShowsTheServersMessage() {
        String email = newEmail();
        backend().addUser(email, PASSWORD, "user");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // Bad e-mail format and empty password are refused by the screen itself, so the error is
        // read straight after login's idle, with no waiting.
        login(login, "not-an-email", PASSWORD);
        assertEquals(app.getString(R.string.wrong_email), text(login, R.id.tv_info_error_login));
        login(login, email, "");
        // The expected message is min_length_pass formatted with a minimum of 1.
        assertEquals(String.format(app.getString(R.string.min_length_pass), 1), text(login, R.id.tv_info_error_login));
        assertNull(shadowOf(login).peekNextStartedActivity());

        login(login, email, "wrong");
        waitFor(() -> text(login, R.id.tv_info_error_login).equals("Wrong e-mail or password"));
        assertNull(App.getPrefs(app).getString(App.SHARED_TOKEN, null));
    }

    @Test
    public void acc3RegisterSendsTheValidationMail() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        login.findViewById(R.id.tv_register).performClick();
        // Register opens as the next started activity of the login screen.
        Activity register = startNext(login);
        String email = newEmail();
        type(register, R.id.edit_email_register, email);
        type(register, R.id.edit_pass_register, PASSWORD);
        type(register, R.id.edit_pass_repeat_register, "other");
        register.findViewById(R.id.tv_enter).performClick();
        // A mismatched repeat is reported under the first password field, not under the repeat
        // field.
        assertEquals(app.getString(R.string.pass_dont_match), error(register, R.id.edit_pass_register));

        type(register, R.id.edit_pass_repeat_register, PASSWORD);
        register.findViewById(R.id.tv_enter).performClick();
        waitFor(register::isFinishing);
        assertEquals(app.getString(R.string.email_validation_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend().mailsTo(email).size());
    }

    @Test
    public void acc3RegisterRefusesAnEmptyFieldAndATakenEmail() {
        String taken = newEmail();
        backend().addUser(taken, PASSWORD, "user");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = startNext(login);
        type(register, R.id.edit_email_register, taken);
        register.findViewById(R.id.tv_enter).performClick();
        // With only the e-mail typed, the empty password fails the length check before the taken
        // address is ever sent.
        assertEquals(String.format(app.getString(R.string.min_length_pass), 1), error(register, R.id.edit_pass_register));

        type(register, R.id.edit_pass_register, PASSWORD);
        type(register, R.id.edit_pass_repeat_register, PASSWORD);
        register.findViewById(R.id.tv_enter).performClick();
        waitFor(() -> error(register, R.id.edit_email_register).equals("shouldBeUnique"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void acc4ForgotPasswordSendsTheMail() {
        String email = newEmail();
        backend().addUser(email, PASSWORD, "user");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        login.findViewById(R.id.tv_forgot_pass).performClick();
        Activity forgot = startNext(login);
        forgot.findViewById(R.id.tv_enter).performClick();
        // With the e-mail field empty, the format check fails at once.
        assertEquals(app.getString(R.string.wrong_email), error(forgot, R.id.edit_email_forgotpass));

        type(forgot, R.id.edit_email_forgotpass, email);
        forgot.findViewById(R.id.tv_enter).performClick();
        // On success this screen does not finish; its intro text changes to email_was_sent
        // instead.
        waitFor(() -> text(forgot, R.id.tv_form_intro).equals(app.getString(R.string.email_was_sent)));
        assertEquals(1, backend().mailsTo(email).size());
    }

    @Test
    public void acc5ResendsTheActivationMailAfterUserNotActivated() throws Exception {
        String email = newEmail();
        // Signing up through the API leaves the account unactivated, with one validation mail
        // already sent.
        post("v1/signup", "{\"Email1\":\"" + email + "\",\"Passwd\":\"" + PASSWORD + "\"}");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        login(login, email, PASSWORD);
        // Signing in as an unactivated user turns the forgot-password link into a
        // resend-activation link.
        waitFor(() -> text(login, R.id.tv_forgot_pass).equals(app.getString(R.string.resend_activation_mail)));

        login.findViewById(R.id.tv_forgot_pass).performClick();
        waitFor(() -> app.getString(R.string.email_was_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The resend adds a second mail, and the login screen must not move on.
        assertEquals(2, backend().mailsTo(email).size());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The activation path is cut from the second mail starting at "/v1/activate/"; the +1
        // drops the leading slash because backend().url() already ends with one.
        String mail = backend().mailsTo(email).get(1);
        get(mail.substring(mail.indexOf("/v1/activate/") + 1));
        // Once activated, the same credentials succeed and start the next screen.
        login(login, email, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void acc6ServerAddressIsValidatedSavedAndUsed() {
        String good = backend().url();
        CustomUrl.setBaseUrl(app, "http://127.0.0.1:1/");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        login.findViewById(R.id.img_configure).performClick();
        Activity config = startNext(login);
        assertEquals("http://127.0.0.1/", field(config, R.id.edit_url));
        assertEquals("1", field(config, R.id.edit_port));
        type(config, R.id.edit_url, "not a url");
        config.findViewById(R.id.tv_enter).performClick();
        assertEquals(app.getString(R.string.invalid_url), error(config, R.id.edit_url));
        type(config, R.id.edit_url, "http://127.0.0.1/");
        type(config, R.id.edit_port, "80a");
        config.findViewById(R.id.tv_enter).performClick();
        assertEquals(app.getString(R.string.invalid_port), error(config, R.id.edit_port));
        // 70000 lies above the largest TCP port, 65535; the refusal is checked only by the screen
        // staying open.
        type(config, R.id.edit_port, "70000");
        config.findViewById(R.id.tv_enter).performClick();
        assertFalse(config.isFinishing());

        type(config, R.id.edit_port, good.replaceAll(".*:(\\d+)/", "$1"));
        config.findViewById(R.id.tv_enter).performClick();
        assertTrue(config.isFinishing());
        assertEquals(good, CustomUrl.getBaseUrl(app));
        String email = newEmail();
        backend().addUser(email, PASSWORD, "user");
        login(login, email, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        login.findViewById(R.id.img_configure).performClick();
        Activity reset = startNext(login);
        // An emptied address field resets the saved URL to CustomUrl.BASE_URL.
        type(reset, R.id.edit_url, "");
        reset.findViewById(R.id.tv_enter).performClick();
        assertEquals(CustomUrl.BASE_URL, CustomUrl.getBaseUrl(app));
    }

    // ---------------------------------------------------------------------------------------
    // Settings menu: ACC7..ACC15

    @Test
    public void acc7MyAccountEditsTheDataAndTheMapFillsTheAddress() {
        Activity home = signIn("user");
        Activity account = menu(home, R.id.menu_settings_my_account);
        // The account loads asynchronously; waiting until the display name starts with "user"
        // means the loaded data is in the form before the test types into it.
        waitFor(() -> field(account, R.id.edit_display_name).startsWith("user"));
        type(account, R.id.edit_first_name, "Ana");
        type(account, R.id.edit_phone1, "600 100 200");
        // The expected address is built from the tapped latitude and longitude, 40.4 and -3.7.
        map(account).performMapClick(new LatLng(40.4, -3.7));
        waitFor(() -> text(account, R.id.tv_account_address).equals("Calle 40.4 -3.7"));
        shadowOf(account).clickMenuItem(R.id.menu_save);
        waitFor(account::isFinishing);

        Activity again = menu(home, R.id.menu_settings_my_account);
        waitFor(() -> field(again, R.id.edit_first_name).equals("Ana"));
        String screen = screenText(again);
        assertTrue(screen, screen.contains("600 100 200") && screen.contains("tv_account_address: Calle 40.4 -3.7"));
        assertEquals(1, map(again).getMarkers().size());
    }

    @Test
    public void acc7AValidationErrorAsksForThePasswordAndSavesAgain() {
        Activity account = menu(signIn("user"), R.id.menu_settings_my_account);
        waitFor(() -> field(account, R.id.edit_display_name).startsWith("user"));
        type(account, R.id.edit_display_name, "");
        shadowOf(account).clickMenuItem(R.id.menu_save);
        waitFor(() -> error(account, R.id.edit_display_name).equals("required"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.edit_dialog)).setText(PASSWORD);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the "saving" progress dialog shows at once; the answer brings the next prompt
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        // After that second refusal the screen must still be open.
        assertFalse(account.isFinishing());
    }

    @Test
    public void acc7AnAccountThatFailedToLoadIsNotSaved() {
        Activity home = signIn("user");
        App.getPrefs(app).edit().putString(App.SHARED_USER_ID, "nobody").commit();
        Activity account = menu(home, R.id.menu_settings_my_account);
        idle();
        shadowOf(account).clickMenuItem(R.id.menu_save);
        idle();
        assertFalse(account.isFinishing());
    }

    @Test
    public void acc8DeleteMyAccountReturnsToLogin() throws Exception {
        Activity account = menu(signIn("user"), R.id.menu_settings_my_account);
        // The e-mail is read before deletion because the final sign-in needs it to prove the
        // account is gone.
        String email = App.getPrefs(app).getString(App.SHARED_LAST_VALID_EMAIL, null);
        waitFor(() -> field(account, R.id.edit_display_name).startsWith("user"));
        account.findViewById(R.id.tv_delete_account).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming deletes the account, clears the token and opens login.
        confirm.findViewById(R.id.tv_confirm_ok).performClick();
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getPrefs(app).getString(App.SHARED_TOKEN, null));
        assertTrue(post("v1/signin", "{\"userName\":\"" + email + "\",\"Passwd\":\"" + PASSWORD + "\"}")
                .contains("InvalidUser"));
    }

    @Test
    public void acc9TheChosenLanguageIsStoredAndAppliedAtTheNextStart() {
        Activity account = menu(signIn("user"), R.id.menu_settings_my_account);
        account.findViewById(R.id.tv_account_language).performClick();
        // Robolectric does not hand results back by itself, so the request intent is kept for
        // receiveResult below.
        android.content.Intent pick = shadowOf(account).peekNextStartedActivityForResult().intent;
        Activity langs = startNext(account);
        ListView list = (ListView) langs.findViewById(R.id.list_installations);
        // The language list reuses the list_installations id; position headers + 1 picks the
        // second entry, which the test expects to be Spanish.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        langs.onBackPressed();
        // Passes the language screen's result code and intent back to the account screen, as the
        // platform would on return.
        shadowOf(account).receiveResult(pick, shadowOf(langs).getResultCode(), shadowOf(langs).getResultIntent());
        assertEquals("Español", text(account, R.id.tv_account_language));
        assertEquals("es", App.getPrefs(app).getString(App.SHARED_LANGUAGE, null));
        Locale before = Locale.getDefault();
        try {
            // App.onCreate sets Picasso's process-wide instance again, so it is cleared first;
            // onCreate applies the stored language.
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            app.onCreate();
            assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        } finally {
            // Restores the JVM default locale so the following tests do not run in Spanish.
            Locale.setDefault(before);
        }
    }

    @Test
    public void acc10ChangePasswordChecksLocallyAndOnTheServer() throws Exception {
        Activity form = menu(signIn("user"), R.id.menu_settings_update_pass);
        String email = App.getPrefs(app).getString(App.SHARED_LAST_VALID_EMAIL, null);
        form.findViewById(R.id.tv_update).performClick();
        // With every field empty, the new-password length check fails first.
        assertEquals(String.format(app.getString(R.string.min_length_pass), 1), error(form, R.id.edit_new_pass));
        type(form, R.id.edit_old_pass, "bad");
        type(form, R.id.edit_new_pass, "newpass");
        type(form, R.id.edit_new_pass_repeat, "other");
        form.findViewById(R.id.tv_update).performClick();
        assertEquals(app.getString(R.string.pass_dont_match), error(form, R.id.edit_new_pass));
        type(form, R.id.edit_new_pass_repeat, "newpass");
        form.findViewById(R.id.tv_update).performClick();
        waitFor(() -> error(form, R.id.edit_old_pass).equals("wrong password"));

        type(form, R.id.edit_old_pass, PASSWORD);
        form.findViewById(R.id.tv_update).performClick();
        waitFor(form::isFinishing);
        assertEquals(app.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
        assertTrue(post("v1/signin", "{\"userName\":\"" + email + "\",\"Passwd\":\"newpass\"}").contains("Token"));
    }

    @Test
    public void acc11ChangeEmailChecksLocallyAndOnTheServer() throws Exception {
        Activity home = signIn("user");
        Activity form = menu(home, R.id.menu_settings_update_email);
        form.findViewById(R.id.tv_update).performClick();
        // Empty e-mail gives wrong_email, differing fields give emails_dont_match, and matching
        // addresses that contain a space are still refused as malformed.
        assertEquals(app.getString(R.string.wrong_email), error(form, R.id.edit_email));
        String email = newEmail();
        type(form, R.id.edit_email, email);
        type(form, R.id.edit_email_repeat, "x" + email);
        form.findViewById(R.id.tv_update).performClick();
        assertEquals(app.getString(R.string.emails_dont_match), error(form, R.id.edit_email));
        type(form, R.id.edit_email, "me " + email);
        type(form, R.id.edit_email_repeat, "me " + email);
        form.findViewById(R.id.tv_update).performClick();
        assertEquals(app.getString(R.string.wrong_email), error(form, R.id.edit_email));
        form.onBackPressed();

        // A second opening of the screen has a presenter of its own.
        Activity second = menu(home, R.id.menu_settings_update_email);
        String taken = newEmail();
        backend().addUser(taken, PASSWORD, "user");
        type(second, R.id.edit_email, taken);
        type(second, R.id.edit_email_repeat, taken);
        second.findViewById(R.id.tv_update).performClick();
        waitFor(() -> error(second, R.id.edit_email).equals("shouldBeUnique"));
        type(second, R.id.edit_email, email);
        type(second, R.id.edit_email_repeat, email);
        second.findViewById(R.id.tv_update).performClick();
        waitFor(second::isFinishing);
        assertEquals(app.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
        assertTrue(post("v1/signin", "{\"userName\":\"" + email + "\",\"Passwd\":\"" + PASSWORD + "\"}").contains("Token"));
    }

    @Test
    public void acc12AppSettingsAreKept() {
        Activity home = signIn("user");
        Activity settings = menu(home, R.id.menu_settings_appSettings);
        SwitchCompat ring = (SwitchCompat) settings.findViewById(R.id.switch_enable_ring);
        SwitchCompat hide = (SwitchCompat) settings.findViewById(R.id.switch_enable_hide_excluded_zones);
        // The ring switch's starting value is not fixed, so only its inversion is checked.
        boolean ringBefore = ring.isChecked();
        assertFalse(hide.isChecked());
        // ring is switched by a touch sequence, hide by performClick; both paths must store the
        // setting.
        tap(ring);
        hide.performClick();
        assertEquals(!ringBefore, ring.isChecked());
        // Dropping the SharedSettings singleton makes getInstance read from storage again, so the
        // values checked are the persisted ones, not a cached object.
        ReflectionHelpers.setStaticField(SharedSettings.class, "instance", null);
        SharedSettings kept = SharedSettings.getInstance(app);
        assertEquals(!ringBefore, kept.AllowSoundRingTonesForAlarms);
        assertTrue(kept.HideExcludedZones);
        Activity again = menu(home, R.id.menu_settings_appSettings);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_enable_hide_excluded_zones)).isChecked());
        assertEquals(!ringBefore, ((SwitchCompat) again.findViewById(R.id.switch_enable_ring)).isChecked());
    }

    @Test
    public void acc13CheckForUpdatesComparesWithTheStoreListing() throws Exception {
        Activity home = signIn("user");
        App.getPrefs(app).edit().putString(App.SHARED_STORE_URL, host(backend())).commit();
        shadowOf(home).clickMenuItem(R.id.menu_check_updates);
        idle();
        AlertDialog same = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.last_version_installed), shadowOf(same).getMessage().toString());
        Backend newer = Backend.start(0, "1.3");
        try {
            App.getPrefs(app).edit().putString(App.SHARED_STORE_URL, host(newer)).commit();
            shadowOf(home).clickMenuItem(R.id.menu_check_updates);
            idle();
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.new_version_available) + ": v1.3", shadowOf(update).getMessage().toString());
        } finally {
            newer.stop();
        }
    }

    @Test
    public void acc14LogOutRemovesTheTokenAndOpensLogin() {
        Activity home = signIn("user");
        shadowOf(home).clickMenuItem(R.id.menu_settings_logout);
        idle();
        assertNull(App.getPrefs(app).getString(App.SHARED_TOKEN, null));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acc15AnInvalidTokenReturnsToLoginFromAFormAndFromAList() {
        Activity home = signIn("user");
        // An invalid token makes the account load fail; the app then clears the token and opens
        // login from that screen.
        App.getPrefs(app).edit().putString(App.SHARED_TOKEN, "expired").commit();
        shadowOf(home).clickMenuItem(R.id.menu_settings_my_account);
        idle();
        Activity account = startNext(home);
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getPrefs(app).getString(App.SHARED_TOKEN, null));

        App.getPrefs(app).edit().putString(App.SHARED_TOKEN, "expired").commit();
        ((android.view.ViewGroup) home.findViewById(R.id.search_edittext)).getChildAt(1).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private void login(Activity login, String email, String pass) {
        ((EditText) login.findViewById(R.id.edit_email_login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_pass_login)).setText(pass);
        login.findViewById(R.id.tv_enter).performClick();
        idle();
    }

    /** Opens a settings menu item and returns the screen it starts. */
    private static Activity menu(Activity screen, int item) {
        // assertTrue fails here when the click is not handled, instead of startNext later
        // returning null.
        assertTrue(shadowOf(screen).clickMenuItem(item));
        idle();
        return startNext(screen);
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(android.view.View view) {
        // Down and up 50 ms apart at point (5, 5) inside the view, so the switch receives a touch
        // sequence and not a performClick.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The stand-in's address as a store host (no path). */
    private static String host(Backend store) {
        return store.url().replaceAll("/$", "");
    }

    private static GoogleMap map(Activity screen) {
        // A one-element array lets the callback store the map; idle runs the callback, and null
        // comes back if it has not run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static void type(Activity screen, int id, String text) {
        ((CustomEditText) screen.findViewById(id)).setText(text);
    }

    private static String field(Activity screen, int id) {
        return ((CustomEditText) screen.findViewById(id)).getText().toString();
    }

    private static String error(Activity screen, int id) {
        // The error text sits in a tv_error child inside the custom field, found under the field's
        // own id.
        return ((TextView) screen.findViewById(id).findViewById(R.id.tv_error)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A POST without a token that returns the reply body for success and refusal alike, unlike
     * AppTest.call, which asserts success and extracts results.
     */
    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String get(String path) throws Exception {
        // A GET without a token, returning the body whatever the status.
        return read((HttpURLConnection) new URL(backend().url() + path).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Replies of 400 and above are read from the error stream, so tests can inspect refusals
        // such as InvalidUser.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
