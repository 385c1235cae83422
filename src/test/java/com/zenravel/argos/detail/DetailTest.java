/*
 * Drives a panel's detail screen (SubscriberDetailActivity), the areas screen
 * (SubscriberDetailActivityNew), and the PIN and programming screens opened from the detail screen
 * under Robolectric, against a backend reached through call() and backend(). Each test starts with
 * ownPanel, which signs a new user in, creates an installation and a panel, and keeps the panel in
 * the shared field that openDetail and openAreasView pass to the screens' intent factories.
 * Commands are sent by clicking. waitPolling moves the main looper clock on by a second before
 * each check so that the screens' polling timers run and bring in the new status. PIN dialogs are
 * driven through ShadowDialog, which is reset after each one so that the next getLatestDialog
 * finds only a dialog opened later.
 */
package com.zenravel.argos.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailActivity;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailActivityNew;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenter;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenterNew;
import com.zenravel.argos.view.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Random;

/** DET1-DET9, PIN1-PIN2, PRG1-PRG2: a panel's detail screens, its PIN and its programming. */
public class DetailTest extends AppTest {

    /** The panel as the subscriber list hands it to the detail screens. */
    private Subscriber panel;

    /**
     * Runs before every test, so every screen built in a test finds App.ringTone already set to a
     * ringtone whose media source the player shadow knows.
     */
    @Before
    public void deviceRingtone() {
        // The host device has no playable default ringtone; give it one and read it as App does.
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // An empty MediaInfo is enough to register this data source with ShadowMediaPlayer, which
        // wants media info for a source before it accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo());
        App.ringTone = RingtoneManager.getRingtone(app, ringtone);
    }


    @Test
    public void detailShowsStatusAreasNightButtonAndLastEvent() throws Exception {
        ownPanel();
        // The last event is set on the backend before the screen opens, so the screen's first load
        // already carries it.
        backend().panel(panel.accountCode, "{\"Event\":\"1130\",\"Description\":\"Burglary in the hall\"}");
        Activity d = openDetail();
        // The status arrives after the activity is set up, so the test waits for the event code
        // before reading the whole screen.
        waitFor(() -> text(d, R.id.text_last_event_code).equals("1130"));
        String screen = screenText(d);
        // screenText is matched as "viewId: text" pairs, and the whole screen text is the failure
        // message, so a failing run shows what was drawn.
        assertTrue(screen, screen.contains("cmd_subscriber_text: Disarmed") && screen.contains("cmd_a4_text: Area 4")
                && screen.contains("text_last_event_desc: Burglary in the hall"));
        TextView night = d.findViewById(R.id.cmd_night_mode_text);
        assertEquals("Night mode", night.getText().toString());
        // A freshly created panel is disarmed, and in that state the night button's label is drawn
        // in the green command colour.
        assertEquals(ContextCompat.getColor(app, R.color.cmd_green), night.getCurrentTextColor());
    }

    @Test
    public void armAndDisarmThePanel() throws Exception {
        ownPanel();
        Activity d = openDetail();
        // The same button toggles. The first click must end in Armed and the second in Disarmed,
        // and each result is waited for with the clock running because the new state only reaches
        // the screen through polling.
        d.findViewById(R.id.img_subscriber).performClick();
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Armed") && text(d, R.id.text_last_event_code).equals("3401"));
        d.findViewById(R.id.img_subscriber).performClick();
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Disarmed") && text(d, R.id.text_last_event_code).equals("1401"));
    }

    @Test
    public void nightModeOnAndOff() throws Exception {
        ownPanel();
        Activity d = openDetail();
        d.findViewById(R.id.img_night).performClick();
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Night mode"));
        // In night mode the area 1 label turns white, while in the disarmed state it is green, as
        // armAndDisarmOneArea checks.
        assertEquals(ContextCompat.getColor(app, R.color.white), ((TextView) d.findViewById(R.id.cmd_a1_text)).getCurrentTextColor());
        d.findViewById(R.id.img_night).performClick();
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Disarmed"));
    }

    @Test
    public void armAndDisarmOneArea() throws Exception {
        ownPanel();
        Activity d = openDetail();
        // Only area 2 changes: its label turns white while area 1 keeps the green colour. The
        // second click turns area 2 back to green.
        d.findViewById(R.id.img_area2).performClick();
        waitPolling(() -> text(d, R.id.text_last_event_code).equals("3402"));
        assertEquals(ContextCompat.getColor(app, R.color.white), ((TextView) d.findViewById(R.id.cmd_a2_text)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.cmd_green), ((TextView) d.findViewById(R.id.cmd_a1_text)).getCurrentTextColor());
        d.findViewById(R.id.img_area2).performClick();
        waitPolling(() -> text(d, R.id.text_last_event_code).equals("1402"));
        assertEquals(ContextCompat.getColor(app, R.color.cmd_green), ((TextView) d.findViewById(R.id.cmd_a2_text)).getCurrentTextColor());
    }

    @Test
    public void refusedCommandAsksForThePinAndResendsIt() throws Exception {
        ownPanel();
        // With an empty old PIN the backend takes newPin, so from now on commands on this panel
        // need the PIN 4321.
        call("PUT", "v1/subscriber/" + panel._id, "{\"Pin\":\"\",\"newPin\":\"4321\"}");
        Activity d = openDetail();
        d.findViewById(R.id.img_subscriber).performClick();
        // The panel refuses the unauthenticated command, and the screen answers by asking for the
        // PIN in an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.pin_required), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Back closes the PIN dialog as its cancel button does
        ShadowDialog.getLatestDialog().cancel();
        // Without this reset, getLatestDialog would still return the cancelled dialog, and the
        // next waitFor would pass at once.
        ShadowDialog.reset();
        idle();
        // After a cancel the pending-request indicator must be hidden again, so the screen is not
        // left waiting for a command that was never resent.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.cmd_subscriber_onrequest).getVisibility());
        d.findViewById(R.id.img_subscriber).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A wrong PIN brings up a second dialog with the notAuthorized message, and the right PIN
        // typed into that dialog resends the command.
        enterPin("1111");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.notAuthorized), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        enterPin("4321");
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Armed"));
    }

    @Test
    public void aCancelledAreaPinLeavesThePanelCommandToThePin() throws Exception {
        ownPanel();
        call("PUT", "v1/subscriber/" + panel._id, "{\"Pin\":\"\",\"newPin\":\"4321\"}");
        // One zone in area 1 gives the areas list exactly one row, which the wait below relies on.
        call("POST", "v1/zone", "{\"Subscriber\":\"" + panel._id + "\",\"serialNumber\":\"A1B2C3\",\"Name\":\"Door\",\"Areas\":[1]}");
        BaseActivity n = openAreasView();
        ListView areas = (ListView) n.findViewById(R.id.list_areas);
        waitFor(() -> areas.getChildCount() == 1);
        // The PIN prompt for an area command is cancelled. The panel command that follows must
        // raise its own prompt and succeed with the PIN, not carry over the cancelled area
        // request.
        areas.getChildAt(0).findViewById(R.id.img_area_armada).performClick();
        cancelPin();
        n.findViewById(R.id.img_central_armada).performClick();
        enterPin();
        // panelStatus reads the status from the backend, not from the screen, so this checks that
        // the command really arrived.
        waitPolling(() -> "armed".equals(panelStatus()));

        Activity d = openDetail();
        waitFor(() -> text(d, R.id.cmd_subscriber_text).equals("Armed"));
        // The same sequence is repeated on the detail screen: area 2 is cancelled, then the whole
        // panel is disarmed with the PIN, and 1401 must be the last event.
        d.findViewById(R.id.img_area2).performClick();
        cancelPin();
        d.findViewById(R.id.img_subscriber).performClick();
        enterPin();
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Disarmed") && text(d, R.id.text_last_event_code).equals("1401"));
    }

    @Test
    public void pollingGoesOnAfterComingBackFromASubScreen() throws Exception {
        ownPanel();
        // The controller is kept so the test can drive the activity lifecycle by hand, which
        // openDetail does not allow.
        ActivityController<SubscriberDetailActivity> c = Robolectric.buildActivity(SubscriberDetailActivity.class,
                SubscriberDetailPresenter.newSubscriberDetailActivity(app, panel)).setup();
        Activity d = c.get();
        waitFor(() -> text(d, R.id.cmd_subscriber_text).equals("Disarmed"));
        d.findViewById(R.id.layout_zones).performClick();
        // Pause and stop, then finishing the started zones screen, then restart, start and resume
        // mimic leaving for a sub-screen and coming back with Back.
        c.pause().stop();
        startNext(d).finish();
        c.restart().start().resume();
        idle();
        // After coming back, a command must still show up through polling, so polling has to
        // restart when the screen resumes.
        d.findViewById(R.id.img_subscriber).performClick();
        waitPolling(() -> text(d, R.id.cmd_subscriber_text).equals("Armed"));
    }

    @Test
    public void buttonsOpenTheSubScreensAndGuestsGetNoProgramming() throws Exception {
        // The guest is created before ownPanel signs in the owner, because the guest's e-mail is
        // needed later for the invitation.
        String guestEmail = newEmail();
        backend().addUser(guestEmail, PASSWORD, "user");
        ownPanel();
        Activity d = openDetail();
        // The buttons and screens arrays are paired by index: the click on buttons[i] must start
        // an activity whose class name ends with screens[i].
        int[] buttons = {R.id.layout_zones, R.id.layout_outputs, R.id.layout_users, R.id.layout_last_event_container,
                R.id.layout_pin, R.id.layout_programming};
        String[] screens = {"ZonesActivity", "OutputsActivity", "InvitationsActivity", "EventsActivity",
                "PinChangeActivity", "ProgramActivity"};
        for (int i = 0; i < buttons.length; i++) {
            d.findViewById(buttons[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each loop step sees
            // only the intent started by its own click.
            assertTrue(screens[i], shadowOf(d).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
        }
        d.findViewById(R.id.layout_pictures).performClick();
        // The panel has no pictures. The sleep and idle give any background load time to finish
        // before the test checks that no gallery was started.
        Thread.sleep(500);
        idle();
        assertNull("no pictures, no gallery", shadowOf(d).getNextStartedActivity());

        // The owner invites the guest to this panel. The guest then signs in and accepts, so the
        // guest's detail screen is the one a non-owner sees.
        String invitation = call("POST", "v1/invitation", "{\"Subscriber_2\":\"" + panel._id + "\",\"Email\":\"" + guestEmail + "\"}")
                .getAsJsonObject().get("_id").getAsString();
        signInAs(guestEmail);
        call("PUT", "v1/invitation/" + invitation, "{\"Status\":\"accepted\"}");
        Activity g = openDetail();
        assertEquals(View.GONE, g.findViewById(R.id.layout_programming).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.layout_users).getVisibility());
        // The owner's screen, built earlier, still shows programming; only the guest's screen
        // hides it, together with the users entry.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_programming).getVisibility());
    }

    @Test
    public void blinkingErrorIconsExplainThemselves() throws Exception {
        ownPanel();
        // Two error statuses are set. The disconnected icon is not among them, so clicking it must
        // open no dialog.
        backend().panel(panel.accountCode, "{\"errorStatus\":[\"lowbattery\",\"alarmmemory\"]}");
        Activity d = openDetail();
        d.findViewById(R.id.img_disconnected).performClick();
        assertNull("a panel that is not disconnected explains nothing", ShadowDialog.getLatestDialog());
        // A status listed in errorStatus makes its icon blink, which shows as a view animation set
        // on the icon.
        assertTrue(d.findViewById(R.id.img_low_battery).getAnimation() != null);
        d.findViewById(R.id.img_low_battery).performClick();
        assertEquals("Low battery", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_status_title)).getText().toString());
        d.findViewById(R.id.img_alarmemory).performClick();
        assertEquals(app.getString(R.string.alarm_memory_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_status_title)).getText().toString());
    }

    @Test
    public void panelInAlarmBlinksOnTheDetailScreen() throws Exception {
        ownPanel();
        backend().panel(panel.accountCode, "{\"Status\":\"alarm\"}");
        Activity d = openDetail();
        waitFor(() -> text(d, R.id.cmd_subscriber_text).equals(app.getString(R.string.msg_cmd_subscriber_alarm)));
        // In alarm, the panel button's background is an AnimationDrawable that is running; the
        // cast fails if the background is anything else.
        assertTrue(((AnimationDrawable) d.findViewById(R.id.img_subscriber).getBackground()).isRunning());
    }

    @Test
    public void alarmBlinksTheToolbar() throws Exception {
        ownPanel();
        backend().panel(panel.accountCode, "{\"Status\":\"alarm\"}");
        BaseActivity n = openAreasView();
        // The toolbar blinks: the test first waits for one colour, then moves the clock 400 ms and
        // expects the other colour.
        waitFor(() -> toolbarColor(n) == ContextCompat.getColor(app, R.color.background_2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ContextCompat.getColor(app, R.color.background_general), toolbarColor(n));
    }

    @Test
    public void areasViewArmsThePanelAndItsAreasAndOpensAnArea() throws Exception {
        ownPanel();
        // Two zones in areas 1 and 2 make the areas list show exactly two rows.
        call("POST", "v1/zone", "{\"Subscriber\":\"" + panel._id + "\",\"serialNumber\":\"A1B2C3\",\"Name\":\"Door\",\"Areas\":[1]}");
        call("POST", "v1/zone", "{\"Subscriber\":\"" + panel._id + "\",\"serialNumber\":\"A1B2C4\",\"Name\":\"Hall\",\"Areas\":[2]}");
        BaseActivity n = openAreasView();
        ListView areas = (ListView) n.findViewById(R.id.list_areas);
        waitFor(() -> areas.getChildCount() == 2);
        assertTrue(screenText(n), screenText(n).contains("tv_area_name: Area 2"));

        // Arming the whole panel must select the armed icon in both area rows; the childCount
        // check guards against a list in the middle of a rebuild.
        n.findViewById(R.id.img_central_armada).performClick();
        waitPolling(() -> areas.getChildCount() == 2 && areas.getChildAt(0).findViewById(R.id.img_area_armada).isSelected()
                && areas.getChildAt(1).findViewById(R.id.img_area_armada).isSelected());
        // Disarming the second area leaves the first one armed.
        areas.getChildAt(1).findViewById(R.id.img_area_desarmada).performClick();
        waitPolling(() -> areas.getChildCount() == 2 && areas.getChildAt(1).findViewById(R.id.img_area_desarmada).isSelected()
                && areas.getChildAt(0).findViewById(R.id.img_area_armada).isSelected());
        // the second row's view, recycled for the first area, disarms the first area
        areas.getAdapter().getView(0, areas.getChildAt(1), areas).findViewById(R.id.img_area_desarmada).performClick();
        // The click made through the recycled row must act on area 1, the position that getView
        // bound, not on area 2, which the row showed before.
        waitPolling(() -> areas.getChildCount() == 2 && areas.getChildAt(0).findViewById(R.id.img_area_desarmada).isSelected());

        n.findViewById(R.id.img_central_more).performClick();
        // The more button expands the ll_central_more section.
        assertEquals(View.VISIBLE, n.findViewById(R.id.ll_central_more).getVisibility());
        // Tapping an area row starts an activity whose class name ends with AreaActivity.
        areas.performItemClick(areas.getChildAt(0), 0, 0);
        assertTrue(shadowOf(n).getNextStartedActivity().getComponent().getClassName().endsWith("AreaActivity"));
    }

    @Test
    public void areasViewNightModeKeepsItsAreasAndCommands() throws Exception {
        ownPanel();
        call("POST", "v1/zone", "{\"Subscriber\":\"" + panel._id + "\",\"serialNumber\":\"A1B2C3\",\"Name\":\"Door\",\"Areas\":[1]}");
        BaseActivity n = openAreasView();
        ListView areas = (ListView) n.findViewById(R.id.list_areas);
        waitFor(() -> areas.getChildCount() == 1);
        n.findViewById(R.id.img_central_noche).performClick();
        // Night mode must not empty or rebuild the area list into more rows, and disarming
        // afterwards must clear night mode and report "disarmed" on the backend.
        waitPolling(() -> n.findViewById(R.id.img_central_noche).isSelected());
        assertEquals(1, areas.getChildCount());
        n.findViewById(R.id.img_central_desarmada).performClick();
        waitPolling(() -> !n.findViewById(R.id.img_central_noche).isSelected() && "disarmed".equals(panelStatus()));
    }

    @Test
    public void areasViewShowsFiveAreasAndAPanelThatReportsNoStatus() throws Exception {
        ownPanel();
        // An extra area is posted for the panel and a zone is put in areas 1 to 5; the panel
        // reports a null Status.
        call("POST", "v1/area", "{\"accountCode\":\"" + panel.accountCode + "\"}");
        call("POST", "v1/zone", "{\"Subscriber\":\"" + panel._id + "\",\"serialNumber\":\"A1B2C3\",\"Name\":\"Door\",\"Areas\":[1,2,3,4,5]}");
        backend().panel(panel.accountCode, "{\"Status\":null}");
        BaseActivity n = openAreasView();
        ListView areas = (ListView) n.findViewById(R.id.list_areas);
        // getCount counts adapter items, not drawn rows, so all five areas count even if fewer fit
        // on the screen.
        waitFor(() -> areas.getCount() == 5);
    }

    @Test
    public void areasViewOfAPanelWithoutAreasDrawsItsNewStatus() throws Exception {
        ownPanel();
        // Every area the backend lists for the panel is deleted, so the screen draws a panel with
        // no area rows.
        for (JsonElement a : call("GET", "v1/subscriber/" + panel._id, null).getAsJsonObject().getAsJsonArray("Areas")) {
            call("DELETE", "v1/area/" + a.getAsJsonObject().get("_id").getAsString(), null);
        }
        backend().panel(panel.accountCode, "{\"Status\":\"partialarmed\"}");
        BaseActivity n = openAreasView();
        // A panel with no areas that reports partialarmed must still select the night button.
        waitFor(() -> n.findViewById(R.id.img_central_noche).isSelected());
    }

    @Test
    public void changeThePin() throws Exception {
        ownPanel();
        Activity p = openDetailButton(R.id.layout_pin);
        // With no PIN set, the old PIN is left empty. The new PIN "12" is refused on the screen:
        // the form stays open and shows the error string formatted with 1.
        form(p, R.id.edit_old_pin, "", R.id.edit_new_pin, "12", R.id.edit_new_pin_repeat, "12");
        p.findViewById(R.id.tv_enter).performClick();
        assertFalse(p.isFinishing());
        assertTrue(screenText(p), screenText(p).contains(String.format(app.getString(R.string.error), 1)));

        // A valid PIN closes the screen with the "updated" toast.
        form(p, R.id.edit_old_pin, "", R.id.edit_new_pin, "2468", R.id.edit_new_pin_repeat, "2468");
        p.findViewById(R.id.tv_enter).performClick();
        waitFor(p::isFinishing);
        assertEquals(app.getString(R.string.updated), ShadowToast.getTextOfLatestToast());

        Activity again = openDetailButton(R.id.layout_pin);
        // The old PIN is now 2468, so 1111 is wrong. The backend's "wrong PIN" message is shown,
        // and the screen stays open.
        form(again, R.id.edit_old_pin, "1111", R.id.edit_new_pin, "1357", R.id.edit_new_pin_repeat, "1357");
        again.findViewById(R.id.tv_enter).performClick();
        waitFor(() -> screenText(again).contains("wrong PIN"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPinMailsIt() throws Exception {
        String owner = ownPanel();
        // A PIN is set so that there is one to mail. ownPanel returned the owner's e-mail, which
        // is the mailbox read below.
        call("PUT", "v1/subscriber/" + panel._id, "{\"Pin\":\"\",\"newPin\":\"8642\"}");
        Activity p = openDetailButton(R.id.layout_pin);
        p.findViewById(R.id.tv_forgot_pin).performClick();
        waitFor(() -> app.getString(R.string.email_was_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The mail sent to the owner must contain the panel's PIN.
        assertTrue(backend().mailsTo(owner).toString(), backend().mailsTo(owner).toString().contains("8642"));
        assertFalse(p.isFinishing());
    }

    @Test
    public void writeAConfigValue() throws Exception {
        ownPanel();
        Activity p = openDetailButton(R.id.layout_programming);
        // A value of one blank is treated as empty. The sleep and idle give a request time to
        // finish, and the screen must still be open afterwards.
        form(p, R.id.edit_p_address, "100", R.id.edit_p_value, " ");
        p.findViewById(R.id.tv_apply).performClick();
        Thread.sleep(300);
        idle();
        assertFalse("an empty value sends nothing", p.isFinishing());
        // A real value is sent, the screen closes with the command_processed toast, and the detail
        // screen then shows the write as its last event.
        form(p, R.id.edit_p_address, "100", R.id.edit_p_value, "7");
        p.findViewById(R.id.tv_apply).performClick();
        waitFor(p::isFinishing);
        assertEquals(app.getString(R.string.command_processed), ShadowToast.getTextOfLatestToast());
        Activity d = openDetail();
        waitFor(() -> text(d, R.id.text_last_event_desc).startsWith("Address 100 set to 7"));
    }

    @Test
    public void requestAJriUpdate() throws Exception {
        ownPanel();
        Activity p = openDetailButton(R.id.layout_programming);
        // Toasts are cleared first so the count below counts only what this tap showed.
        ShadowToast.reset();
        p.findViewById(R.id.tv_jri_update).performClick();
        waitFor(() -> app.getString(R.string.update_jri_cmd).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("told once", 1, ShadowToast.shownToastCount());
        assertFalse(p.isFinishing());
        Activity d = openDetail();
        // The update request is logged on the panel, and the detail screen then shows 1412 as its
        // last event code.
        waitFor(() -> text(d, R.id.text_last_event_code).equals("1412"));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** Signs a new user in and gives it an installation with a panel; returns the user's e-mail. */
    private String ownPanel() throws Exception {
        // The role passed to signIn is "user", so the signed-in user owns the installation and
        // panel created next.
        signIn("user");
        String inst = call("POST", "v1/installation", "{\"Name\":\"Home\"}").getAsJsonObject().get("_id").getAsString();
        // This always gives six lowercase hex digits: nextInt returns 0 to 0xEFFFFE, so the values
        // run from 0x100000 ("100000") to 0xFFFFFE ("fffffe"). The result is reused as the name
        // suffix, serial number and account code, so each test gets its own panel.
        String hex = Integer.toHexString(0x100000 + new Random().nextInt(0xEFFFFF));
        JsonObject sub = call("POST", "v1/subscriber", "{\"Name\":\"Panel " + hex + "\",\"serialNumber\":\"" + hex
                + "\",\"accountCode\":\"" + hex + "\",\"Installation\":\"" + inst + "\"}").getAsJsonObject();
        // The current installation id is set before any screen is built from the panel.
        Subscriber.setCurrentInstallationId(inst);
        // Gson maps the created subscriber's JSON onto Subscriber; the tests use its _id and
        // accountCode fields.
        panel = new Gson().fromJson(sub, Subscriber.class);
        // A dialog left over from signing in would otherwise be taken for a PIN dialog by the
        // waits on getLatestDialog.
        ShadowDialog.reset();
        return App.getPrefs(app).getString(App.SHARED_LAST_VALID_EMAIL, null);
    }

    /** The panel's status as the stand-in reports it. */
    private String panelStatus() {
        try {
            // The checked exception from call is turned into an AssertionError, so this method can
            // be used inside the lambdas that waitPolling and waitFor take.
            return call("GET", "v1/subscriber/" + panel._id, null).getAsJsonObject().get("Status").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits while the clock runs, so the screens' polling timers tick. */
    private static void waitPolling(java.util.function.BooleanSupplier done) {
        // Each check first runs the main looper for one simulated second, so a condition that only
        // polling can make true will eventually hold.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    private Activity openDetail() {
        Activity d = Robolectric.buildActivity(SubscriberDetailActivity.class,
                SubscriberDetailPresenter.newSubscriberDetailActivity(app, panel)).setup().get();
        // A non-empty status text shows that the first status load has come in, so the tests start
        // from a drawn screen.
        waitFor(() -> text(d, R.id.cmd_subscriber_text).length() > 0);
        return d;
    }

    private Activity openDetailButton(int button) {
        Activity d = openDetail();
        d.findViewById(button).performClick();
        // Returns the activity started by the button, not the detail screen itself.
        return startNext(d);
    }

    private BaseActivity openAreasView() {
        return Robolectric.buildActivity(SubscriberDetailActivityNew.class,
                SubscriberDetailPresenterNew.newSubscriberDetailActivityNew(app, panel)).setup().get();
    }

    private static int toolbarColor(BaseActivity activity) {
        // The cast assumes the app bar background is a plain ColorDrawable.
        return ((ColorDrawable) activity.getAppBarLayout().getBackground()).getColor();
    }

    private static void enterPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog)).setText(pin);
        // The PIN goes into edit_dialog and is sent with the positive button. The reset and idle
        // then let the command run and leave any newer dialog to be found by the next wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
        idle();
    }

    /** Waits for the PIN dialog and cancels it, or enters the panel's PIN 4321. */
    private static void cancelPin() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowDialog.reset();
        idle();
    }

    private static void enterPin() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // 4321 is the PIN that the tests calling this set with a PUT before opening a screen.
        enterPin("4321");
    }

    private static void form(Activity a, Object... idsAndTexts) {
        // The arguments alternate between an Integer view id and a String text; each of those
        // views must be a CustomEditText. An odd argument count runs past the array's end.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((CustomEditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
