/*
 * Checks that the package's launcher intent targets the login screen, and that the login screen
 * built from that intent fills its e-mail field with the stored last valid e-mail.
 */
package com.zenravel.argos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenravel.argos.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ACC1: the launcher starts and shows the login form with the last valid e-mail filled in. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsLoginWithLastValidEmail() throws Exception {
        // commit writes synchronously, so the value is stored before the login screen reads it.
        App.getPrefs(app).edit().putString(App.SHARED_LAST_VALID_EMAIL, "ana@example.com").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        idle();

        assertEquals("ana@example.com", ((EditText) login.findViewById(R.id.edit_email_login)).getText().toString());
    }
}
