/*
 * Robolectric tests for the invitations screens, run from both sides. The panel owner sends,
 * lists, views and deletes invitations; the invited user sees a badge, then accepts or rejects.
 * Each test builds its data over the HTTP API with newPanel, invite and answer. It then opens a
 * screen through startAfterLoads, which waits until the list adapter has been notified a given
 * number of times and shows the expected row count. Rows are read only after layout has measured
 * the window at 480x800, since a ListView has no child views before that. The panel id that
 * newPanel stores as current is the one sent() searches, so a later newPanel changes what sent()
 * returns.
 */
package com.zenravel.argos.invitations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.invitations.list.InvitationsActivity;
import com.zenravel.argos.ui.invitations.list.InvitationsPresenter;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

/** INV1..INV8: invitations seen by the panel's owner and by the invited user. */
public class InvitationsTest extends AppTest {

    // ---------------------------------------------------------------------------------------
    // The owner's side: a panel's sent invitations

    @Test
    public void inv7SendsAnInvitationWithTheAreasPicked() throws Exception {
        signIn("user");
        String guest = newUser();
        // A new panel has no invitations, so the list is awaited at zero rows.
        Activity list = openSentList(newPanel(), 0);
        list.findViewById(R.id.tv_new_invitation).performClick();
        Activity form = startNext(list);
        edit(form, R.id.edit_email_invitation).setText(guest);

        form.findViewById(R.id.img_areas_arrow).performClick();
        // The intent is peeked before the picker starts, so that the picker's result can be handed
        // back to the form for this same request.
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity picker = startNext(form);
        ListView areas = (ListView) picker.findViewById(R.id.list_installations);
        // Areas load asynchronously; the picker counts as ready once its adapter holds five rows.
        waitFor(() -> areas.getAdapter().getCount() == 5);
        assertTrue(screenText(picker).contains("Area 4"));
        // Row views exist only after a layout pass, so getChildAt(2) would otherwise return null.
        layout(picker);
        areas.performItemClick(areas.getChildAt(2), 2, 0);
        picker.onBackPressed();
        // The result is not delivered to the form on its own; receiveResult passes the picker's
        // result code and intent to it.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Area 2", edit(form, R.id.edit_areas_invitation).getText().toString());
        ((CheckBox) form.findViewById(R.id.checkbox_gallery)).setChecked(true);

        shadowOf(form).clickMenuItem(R.id.menu_save);
        // The form finishing is the sign that the save succeeded.
        waitFor(form::isFinishing);
        assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
        // sent() searches by the current subscriber id, which newPanel set for this panel.
        JsonObject sent = sent().get(0).getAsJsonObject();
        assertEquals(guest, sent.get("Email").getAsString());
        assertEquals(1, sent.getAsJsonArray("Areas").size());
        assertEquals("Area 2", sent.getAsJsonArray("Areas").get(0).getAsJsonObject().getAsJsonObject("Area").get("Name").getAsString());
        assertTrue(sent.get("allowPictures").getAsBoolean());
        assertEquals(1, backend().mailsTo(guest).size());

        // A pull reloads the list; tab 1 holds pending invitations, where the new one must show.
        pull(list);
        selectTab(list, 1);
        assertEquals(guest, rowText(list, 0, R.id.tv_invitation_email));
    }

    @Test
    public void areaPickerOpensAgainOnThePickAndUntickingItEmptiesTheField() throws Exception {
        signIn("user");
        Activity list = openSentList(newPanel(), 0);
        list.findViewById(R.id.tv_new_invitation).performClick();
        Activity form = startNext(list);
        // On first open nothing is ticked; the second open shows row 2 ticked, and tapping it
        // again clears the field.
        assertFalse(pickArea(form, 2));
        assertEquals("Area 2", edit(form, R.id.edit_areas_invitation).getText().toString());
        assertTrue(pickArea(form, 2));
        assertEquals("", edit(form, R.id.edit_areas_invitation).getText().toString());
    }

    @Test
    public void sendFormWithEmptyEmailShowsTheFieldError() throws Exception {
        signIn("user");
        Activity list = openSentList(newPanel(), 0);
        list.findViewById(R.id.tv_new_invitation).performClick();
        Activity form = startNext(list);
        shadowOf(form).clickMenuItem(R.id.menu_save);
        View email = form.findViewById(R.id.edit_email_invitation);
        // The error appears in the tv_error view inside the email field's own layout, so the wait
        // polls until that view has text.
        waitFor(() -> ((TextView) email.findViewById(R.id.tv_error)).getText().length() > 0);
        assertEquals("required", ((TextView) email.findViewById(R.id.tv_error)).getText().toString());
        assertFalse(form.isFinishing());
        // A form with an empty email must stay open and send nothing.
        assertEquals(0, sent().size());
    }

    @Test
    public void newInvitationPastTheFreeCountShowsTheProDialog() throws Exception {
        signIn("user");
        String panel = newPanel();
        String first = newUser(), second = newUser();
        // With two accepted invitations the new-invitation tap still opens the form.
        answer(invite(panel, first), first, "accepted");
        answer(invite(panel, second), second, "accepted");
        Activity list = openSentList(panel, 2);
        list.findViewById(R.id.tv_new_invitation).performClick();
        assertEquals("CreateInvitationActivity", startNext(list).getClass().getSimpleName());

        // After a third, pending, invitation and a pull, the same tap starts no screen and shows
        // the ProInfDlg dialog instead.
        invite(panel, newUser());
        pull(list);
        list.findViewById(R.id.tv_new_invitation).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(pro instanceof ProInfDlg && pro.isShowing());
    }

    @Test
    public void inv5SentListShowsEachStatusUnderItsTab() throws Exception {
        signIn("user");
        String panel = newPanel();
        String accepted = newUser(), pending = newUser(), rejected = newUser();
        answer(invite(panel, accepted), accepted, "accepted");
        invite(panel, pending);
        answer(invite(panel, rejected), rejected, "rejected");
        // Tab 0 is loaded first and is awaited at one row, the accepted one.
        Activity list = openSentList(panel, 1);

        assertEquals(1, rows(list));
        assertEquals(accepted, rowText(list, 0, R.id.tv_invitation_email));
        // Tab 1 holds pending invitations and tab 2 rejected ones; each shows exactly its one row.
        selectTab(list, 1);
        assertEquals(1, rows(list));
        assertEquals(pending, rowText(list, 0, R.id.tv_invitation_email));
        selectTab(list, 2);
        assertEquals(1, rows(list));
        assertEquals(rejected, rowText(list, 0, R.id.tv_invitation_email));
    }

    @Test
    public void inv6ShowsOneInvitation() throws Exception {
        signIn("user");
        String panel = newPanel();
        String guest = newUser();
        // The permission flags alternate true, false, true, false, so that the Yes/No order
        // checked at the end is unambiguous.
        String id = call("POST", "v1/invitation", "{\"Email\":\"" + guest + "\",\"Subscriber_2\":\"" + panel
                + "\",\"Keyfob\":\"KF12\",\"allowPictures\":true,\"allowZones\":false,\"allowOutputs\":true,\"allowEvents\":false}")
                .getAsJsonObject().get("_id").getAsString();
        answer(id, guest, "accepted");
        Activity list = openSentList(panel, 1);
        ((ListView) list.findViewById(R.id.list_invitations)).performItemClick(row(list, 0), 0, 0);
        // on a device east of UTC: the server's UTC time is shown in the device's time
        TimeZone zone = TimeZone.getDefault();
        Activity detail;
        // GMT+05:00 is in effect only while the detail screen is created; finally restores the
        // default zone even if creation throws, so other tests are unaffected.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            detail = startNext(list);
        } finally {
            TimeZone.setDefault(zone);
        }
        // The expected text parses the server's Sent string as UTC and formats it in GMT+05:00; a
        // time of 10:00:00.000Z is therefore expected as 15:00:00.
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        api.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        shown.setTimeZone(TimeZone.getTimeZone("GMT+05:00"));
        assertEquals(shown.format(api.parse(sent().get(0).getAsJsonObject().get("Sent").getAsString())),
                ((TextView) detail.findViewById(R.id.tv_invitation_sent_date)).getText().toString());

        String screen = screenText(detail);
        assertTrue(screen, screen.contains("tv_invitation_email: " + guest));
        assertTrue(screen, screen.contains("tv_invitation_status: Accepted"));
        assertTrue(screen, screen.contains("tv_accepted_rejected_label: Accepted"));
        // screenText lists views as "id: text" lines; (?s) lets .* cross newlines, so only the
        // day/month/year shape is checked here.
        assertTrue(screen, screen.matches("(?s).*tv_invitation_sent_date: \\d\\d/\\d\\d/\\d{4} .*"));
        assertTrue(screen, screen.matches("(?s).*tv_invitation_accepted_date: \\d\\d/\\d\\d/\\d{4} .*"));
        assertTrue(screen, screen.contains("tv_keyfob_serial: KF12"));
        // The four flags must appear in this order with Yes/No matching the posted booleans.
        assertTrue(screen, screen.matches("(?s).*gallery_text: Yes\n.*zones_text: No\n.*outputs_text: Yes\n.*events_text: No\n.*"));
    }

    @Test
    public void inv8DeletesThroughTheSwipeMenu() throws Exception {
        signIn("user");
        String panel = newPanel();
        String guest = newUser();
        answer(invite(panel, guest), guest, "accepted");
        Activity list = openSentList(panel, 1);

        // The row's button opens its swipe menu; the menu is the row's second child, and its first
        // item is delete.
        row(list, 0).findViewById(R.id.img_open_swipe_menu).performClick();
        View menuItem = ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0);
        assertTrue(menuItem.isShown());
        menuItem.performClick();
        // Deleting asks for confirmation first; tapping OK removes the row, and then the server
        // has no invitation for the panel.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete this invitation?",
                ((TextView) confirm.findViewById(R.id.tv_confirm_description)).getText().toString());
        confirm.findViewById(R.id.tv_confirm_ok).performClick();
        waitFor(() -> rows(list) == 0);
        assertEquals(0, sent().size());
    }

    // ---------------------------------------------------------------------------------------
    // The invited user's side

    @Test
    public void inv1BadgeAndMenuTitleCountPendingInvitations() throws Exception {
        // The first sign-in only records an email in prefs; the panels and invitations below are
        // made after the second sign-in.
        signIn("user");
        String guest = emailOfSignedIn();
        signIn("user");
        // One accepted and two pending invitations: the badge and the menu title count only the
        // two pending ones.
        answer(invite(newPanel(), guest), guest, "accepted");
        invite(newPanel(), guest);
        invite(newPanel(), guest);

        Activity home = signInAs(guest);
        TextView badge = (TextView) home.findViewById(R.id.tv_invitations_indicator);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals("Invitations (2)", menuTitle(home, R.id.menu_settings_invitations));
    }

    @Test
    public void inv2ListsReceivedPendingInvitations() throws Exception {
        Activity pendingList = pendingListOf(2);
        String screen = screenText(pendingList);
        assertTrue(screen, screen.contains("tv_header_intro: You have 2 pending invitations"));
        assertEquals(2, rows(pendingList));
        // Panel names come from newPanel as "Panel " plus hex digits.
        assertTrue(rowText(pendingList, 0, R.id.tv_invitation_subscriber).startsWith("Panel "));
        assertTrue(rowText(pendingList, 0, R.id.tv_invitation_sent_date).matches("\\d.*"));
    }

    @Test
    public void inv3AcceptsAnInvitation() throws Exception {
        Activity pendingList = pendingListOf(1);
        row(pendingList, 0).findViewById(R.id.tv_accept_invitation).performClick();
        waitFor(() -> rows(pendingList) == 0);
        // Accepting shows a dialog whose tv_mail_ok view is visible; the header then reads that no
        // invitations remain.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mail_ok).isShown());
        assertTrue(screenText(pendingList).contains("tv_header_intro: You have no pending invitations"));
        assertEquals("accepted", received().get(0).getAsJsonObject().get("Status").getAsString());
    }

    @Test
    public void inv4RejectsAnInvitation() throws Exception {
        Activity pendingList = pendingListOf(2);
        // Panel names are unique, so the name read from row 1 picks out the one invitation that
        // must now be rejected while the rest stay pending.
        String second = rowText(pendingList, 1, R.id.tv_invitation_subscriber);
        row(pendingList, 1).findViewById(R.id.tv_reject_invitation).performClick();
        waitFor(() -> rows(pendingList) == 1);
        assertTrue(screenText(pendingList).contains("tv_header_intro: You have 1 pending invitation"));
        for (JsonElement v : received()) {
            JsonObject o = v.getAsJsonObject();
            assertEquals(second.equals(o.getAsJsonObject("Subscriber").get("Name").getAsString()) ? "rejected" : "pending",
                    o.get("Status").getAsString());
        }
    }

    @Test
    public void acceptOnARowShownAfterScrollingAnswersThatRow() throws Exception {
        Activity pendingList = pendingListOf(6);
        ListView list = (ListView) pendingList.findViewById(R.id.list_pending_invitations);
        // Six rows do not all fit in 800 pixels, so the list is scrolled and laid out until
        // position 5 is on screen.
        while (list.getLastVisiblePosition() < 5) {
            list.scrollListBy(100);
            layout(pendingList);
        }
        String last = rowText(pendingList, 5, R.id.tv_invitation_subscriber);
        // This checks that a tap on a row reached by scrolling answers that row's invitation and
        // not another one.
        row(pendingList, 5).findViewById(R.id.tv_accept_invitation).performClick();
        waitFor(() -> rows(pendingList) == 5);
        for (JsonElement v : received()) {
            JsonObject o = v.getAsJsonObject();
            assertEquals(last.equals(o.getAsJsonObject("Subscriber").get("Name").getAsString()) ? "accepted" : "pending",
                    o.get("Status").getAsString());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** Opens the form's area picker, taps row i and goes back; whether row i showed ticked as the picker opened. */
    private static boolean pickArea(Activity form, int i) {
        form.findViewById(R.id.img_areas_arrow).performClick();
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity picker = startNext(form);
        ListView areas = (ListView) picker.findViewById(R.id.list_installations);
        waitFor(() -> areas.getAdapter().getCount() == 5);
        layout(picker);
        // Read before the tap, because the tap toggles the tick.
        boolean ticked = areas.getChildAt(i).findViewById(R.id.img_select_point).isSelected();
        areas.performItemClick(areas.getChildAt(i), i, 0);
        picker.onBackPressed();
        // Hands the picker's result to the form, as the system would when the picker closes.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return ticked;
    }

    /** A signed-in user with n pending invitations from n panels of another user, on the pending list. */
    private Activity pendingListOf(int n) throws Exception {
        // Only the email of this first sign-in is kept; the invitations come from the user signed
        // in next.
        signIn("user");
        String guest = emailOfSignedIn();
        signIn("user");
        for (int i = 0; i < n; i++) {
            invite(newPanel(), guest);
        }
        // The guest signs in and opens the invitations entry of the home screen's menu.
        Activity home = signInAs(guest);
        shadowOf(home).clickMenuItem(R.id.menu_settings_invitations);
        // the screen loads its list at create and again at resume: a person taps on the settled list
        return startAfterLoads(PendingInvitationsActivity.class, shadowOf(home).getNextStartedActivity(), 2, n);
    }

    private String emailOfSignedIn() {
        // Returns null when no email has been stored.
        return App.getPrefs(app).getString(App.SHARED_LAST_VALID_EMAIL, null);
    }

    private static String newUser() {
        String email = newEmail();
        // The user is registered with PASSWORD, so token() can later sign them in to answer
        // invitations.
        backend().addUser(email, PASSWORD, "user");
        return email;
    }

    /** The panel's sent list as its detail screen opens it, once the first tab shows the rows of its load. */
    private Activity openSentList(String panel, int rows) {
        // Only _id is set on the subscriber; the presenter builds the intent from it.
        Subscriber s = new Subscriber();
        s._id = panel;
        // the load sent at create answers later (an empty list looks the same before it)
        return startAfterLoads(InvitationsActivity.class, InvitationsPresenter.newInvitationsActivity(app, s), 1, rows);
    }

    /** The screen started as a user opens it, once its list has been redrawn from loads answers and shows rows. */
    private static Activity startAfterLoads(Class<? extends Activity> screenClass, Intent open, int loads, int rows) {
        // Only create runs here, so the observer is registered before start and resume.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass, open).create();
        // A one-element array lets the anonymous observer increment a count that the wait below
        // reads.
        int[] answered = {0};
        listOf(screen.get()).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0]++;
            }
        });
        Activity list = screen.start().postCreate(null).resume().visible().get();
        // Both conditions are needed, since before its load answers an empty list looks the same
        // as an empty result; pendingListOf passes 2, so n rows seen after the create load alone
        // are not enough.
        waitFor(() -> answered[0] >= loads && rows(list) == rows);
        return list;
    }

    /** A pull on the list: the refresh listener runs as at the end of a pull, then the reply is awaited. */
    private void pull(Activity list) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_container);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field, so this helper depends on that field name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Refreshing is set first so that the wait sees the screen clear it once the reply
        // arrives.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        layout(list);
    }

    private void selectTab(Activity list, int i) {
        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(i).select();
        // Laid out again so that the rows read next belong to the newly selected tab.
        layout(list);
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Fixed exact 480x800 measure specs give the window a screen-sized area, so the lists
        // create their visible child views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    private static ListView listOf(Activity a) {
        View v = a.findViewById(R.id.list_invitations);
        // The owner's list and the pending list use different ids; the first one found is used.
        return (ListView) (v != null ? v : a.findViewById(R.id.list_pending_invitations));
    }

    private static int rows(Activity a) {
        // Laid out first so that later row() calls see children for the current data.
        layout(a);
        return listOf(a).getAdapter().getCount();
    }

    /** The row view at list position p (laid out on screen). */
    private static View row(Activity a, int p) {
        ListView list = listOf(a);
        // p is an adapter position; child views are indexed from the first visible row, so
        // position 5 with first visible 2 is child 3, and a row off screen gives null.
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    private static String rowText(Activity a, int p, int id) {
        return ((TextView) row(a, p).findViewById(id)).getText().toString();
    }

    private static EditText edit(Activity form, int id) {
        // Each form field is a compound view; its text box is the inner edit_custom view.
        return (EditText) form.findViewById(id).findViewById(R.id.edit_custom);
    }

    private static String menuTitle(Activity a, int item) {
        // Pending tasks run first so that the title reflects the latest count.
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(item).getTitle().toString();
    }

    /** An installation and a panel of the signed-in user, made through the stand-in's HTTP API, as current. */
    private String newPanel() throws Exception {
        String inst = call("POST", "v1/installation", "{\"Name\":\"Home\"}").getAsJsonObject().get("_id").getAsString();
        // The hex value lies between 0x100000 and 0xFFFFFE, so it always has six digits; it serves
        // as name suffix, serial number and account code.
        String hex = Integer.toHexString(0x100000 + new Random().nextInt(0xEFFFFF));
        String sub = call("POST", "v1/subscriber", "{\"Name\":\"Panel " + hex + "\",\"serialNumber\":\"" + hex
                + "\",\"accountCode\":\"" + hex + "\",\"Installation\":\"" + inst + "\"}").getAsJsonObject().get("_id").getAsString();
        // Making these ids current is what sent() relies on.
        Subscriber.setCurrentInstallationId(inst);
        Subscriber.setCurrentSubscriberId(sub);
        return sub;
    }

    /** The signed-in user invites email to the panel; returns the invitation's id. */
    private String invite(String panel, String email) throws Exception {
        // Only email and panel are sent; other fields take whatever the server assigns.
        return call("POST", "v1/invitation", "{\"Email\":\"" + email + "\",\"Subscriber_2\":\"" + panel + "\"}")
                .getAsJsonObject().get("_id").getAsString();
    }

    /** The invited user accepts or rejects. */
    private void answer(String invitation, String email, String status) throws Exception {
        // The invited user's own token is used, not the signed-in user's.
        call("PUT", "v1/invitation/" + invitation, "{\"Status\":\"" + status + "\"}", token(email));
    }

    private JsonArray sent() throws Exception {
        return call("POST", "v1/invitation/search",
                "{\"Type\":\"sent\",\"Subscriber_2\":\"" + Subscriber.getCurrentSubscriberId() + "\"}").getAsJsonArray();
    }

    private JsonArray received() throws Exception {
        // Not limited to a panel: all received invitations of the calling user.
        return call("POST", "v1/invitation/search", "{\"Type\":\"received\"}").getAsJsonArray();
    }

    /** A new token of that user's. */
    private String token(String email) throws Exception {
        // Signs in over the API with the shared PASSWORD and returns the Token field.
        return call("POST", "v1/signin", "{\"userName\":\"" + email + "\",\"Passwd\":\"" + PASSWORD + "\"}", null)
                .getAsJsonObject().get("Token").getAsString();
    }
}
