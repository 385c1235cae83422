/*
 * Robolectric tests of an installation's subscriber list, the subscriber create and edit form, its
 * pickers and the barcode scanner. Each test first builds users, installations and panels on the
 * backend through `callAs`, which signs in once per email and caches the token. It then signs in
 * through the UI and opens the first installation's list with `openListController`. A panel's
 * account code is its serial without the first two characters, so serial "1A2B3C" shows code
 * "2B3C". List position 0 is the header row, so panels start at position 1.
 */
package com.zenravel.argos.subscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ConfirmDlg;
import com.zenravel.argos.ui.dialogs.ErrorStatusInfoDlg;
import com.zenravel.argos.ui.dialogs.MailInfoDlg;
import com.zenravel.argos.ui.subscribers.create.barcode.BarcodeScannerActivity;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailActivity;
import com.zenravel.argos.ui.subscribers.list.SubscribersActivity;
import com.zenravel.argos.view.CustomEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** SUB1-SUB10: the subscriber list of an installation, the subscriber form and the barcode scanner. */
public class SubscribersTest extends AppTest {

    // ---------------------------------------------------------------- the jobs

    @Test
    public void listShowsHeaderAndPanelsWithStatusAndErrorIcons() throws Exception { // SUB1
        // The next four lines build one installation with an address and two panels, then mark
        // Front armed with a low battery.
        String email = user("user");
        String inst = installation(email, "Beach house", "Sea Road 5");
        panel(email, inst, "Front", "1A2B3C", false);
        panel(email, inst, "Garage", "4D5E6F", false);
        // `backend().panel` overrides the stored state of the panel with that account code.
        backend().panel("2B3C", "{\"Status\":\"armed\",\"errorStatus\":[\"lowbattery\"]}");

        // Waits for two panel rows plus the header.
        Activity list = openList(email, 2);

        String screen = screenText(list);
        assertTrue(screen, screen.contains("tv_header_title: Beach house\n  tv_header_subtitle: Sea Road 5"));
        assertTrue(screen, screen.contains("tv_subscriber_name: Front\n  tv_account_code: 2B3C"));
        assertTrue(screen, screen.contains("tv_subscriber_name: Garage\n  tv_account_code: 5E6F"));
        // Row 1 is the first panel created; the order of creation holds in the list.
        View front = row(list, 1);
        assertEquals(R.mipmap.ic_central_armada_act, drawableId(front, R.id.img_anim_status));
        assertTrue(blinks(front, R.id.img_low_battery));
        assertFalse(blinks(front, R.id.img_networkfailure));
        // Garage had no status set and shows the disarmed icon.
        assertEquals(R.mipmap.ic_central_lista_desarmada_on, drawableId(row(list, 2), R.id.img_anim_status));
        // The owner may open the panel, so the no-entry icon stays hidden.
        assertEquals(View.INVISIBLE, front.findViewById(R.id.img_prohibido).getVisibility());
    }

    @Test
    public void listRefreshesOnResumePullAndPush() throws Exception { // SUB2
        String email = user("user");
        String inst = installation(email, "Flat", null);
        panel(email, inst, "Hall", "111111", false);
        panel(email, inst, "Office", "222222", false);
        ActivityController<?> list = openListController(email, 2);
        ListView rows = (ListView) list.get().findViewById(R.id.list_subscribers);

        panel(email, inst, "Shop", "333333", false);
        // Resuming the list reloads it: 4 items are the header and three panels.
        list.pause().resume();
        waitFor(() -> rows.getAdapter().getCount() == 4);

        panel(email, inst, "Store", "444444", false);
        // The pull: what SwipeRefreshLayout calls once the list is dragged down past its threshold
        Object pulled = ReflectionHelpers.getField(list.get().findViewById(R.id.swipe_container), "mListener");
        ((SwipeRefreshLayout.OnRefreshListener) pulled).onRefresh();
        // Five items: the header and four panels after the pull.
        waitFor(() -> rows.getAdapter().getCount() == 5);

        // A push for a panel of this installation reloads it; a panic code shows the alarm at once
        backend().panel("1111", "{\"Status\":\"armed\"}");
        // Event 1401 makes the list reload that panel from the backend, so the new status is
        // awaited.
        push(list.get(), "1401_1111");
        waitFor(() -> "armed".equals(((Subscriber) rows.getAdapter().getItem(1)).Status));
        push(list.get(), "1130_2222");
        // Event 1130 sets "alarm" directly, with no wait needed.
        assertEquals("alarm", ((Subscriber) rows.getAdapter().getItem(2)).Status);
    }

    @Test
    public void blinkingErrorIconExplainsItself() throws Exception { // SUB3
        String email = user("user");
        String inst = installation(email, "Villa", null);
        panel(email, inst, "Main", "ABCDEF", false);
        panel(email, inst, "Back", "ABCDE0", false);
        backend().panel("CDEF", "{\"errorStatus\":[\"alarmmemory\"]}");
        ActivityController<?> controller = openListController(email, 2);
        Activity list = controller.get();

        // Row 2 has no alarm memory, so a click on its icon opens no dialog.
        row(list, 2).findViewById(R.id.img_alarmemory).performClick();
        assertNull(shown(ErrorStatusInfoDlg.class));
        row(list, 1).findViewById(R.id.img_alarmemory).performClick();
        Dialog dlg = shown(ErrorStatusInfoDlg.class);
        assertEquals(app.getString(R.string.alarm_memory_title),
                ((TextView) dlg.findViewById(R.id.tv_error_status_title)).getText().toString());
        dlg.dismiss();

        // the panel clears the error: its icon stops blinking and explains nothing
        backend().panel("CDEF", "{\"errorStatus\":[]}");
        controller.pause().resume();
        ListView rows = list.findViewById(R.id.list_subscribers);
        // The resume reload is asynchronous; the wait lasts until the first panel's error list is
        // empty.
        waitFor(() -> ((Subscriber) rows.getAdapter().getItem(1)).errorStatus.isEmpty());
        assertFalse(blinks(row(list, 1), R.id.img_alarmemory));
        row(list, 1).findViewById(R.id.img_alarmemory).performClick();
        assertNull(shown(ErrorStatusInfoDlg.class));
    }

    @Test
    public void headerPinAsksForDirections() throws Exception { // SUB4
        String email = user("user");
        installation(email, "Farm", "Old Lane 2");
        // Zero panels: only the header is shown.
        Activity list = openList(email, 0);

        list.findViewById(R.id.img_header_map).performClick();

        Intent maps = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The coordinates come from the fixed latitude 40.4 and longitude -3.7 that `installation`
        // gives every address.
        assertEquals("http://maps.google.com/maps?q=40.4,-3.7", maps.getDataString());
    }

    @Test
    public void addsPanelWithPickedTypeAndInstallation() throws Exception { // SUB5
        String email = user("user");
        String inst = installation(email, "Home", null);
        panel(email, inst, "Old", "0A0A0A", false);
        panel(email, inst, "Older", "0B0B0B", false);
        Activity list = openList(email, 2);
        // Created after the list opened, so only the form's installation picker can show it.
        String other = installation(email, "Cabin", null);

        list.findViewById(R.id.tv_new_subscriber).performClick();
        Activity form = startNext(list);
        // The form starts with the installation the list belongs to.
        assertTrue(screenText(form).contains("edit_custom: Home"));
        type(form, R.id.edit_name_subscriber, "Kitchen");
        type(form, R.id.edit_serialNumber_subscriber, "C0FFEE");
        // Moving focus off the serial lets the form fill the code from it.
        leave(form);

        pick(form, R.id.img_subscriber_type_arrow, 2);      // header, KNOX, 4G, KD
        pick(form, R.id.img_installation_arrow, 2);         // header, Home, Cabin
        String screen = screenText(form);
        // The dump starts with the activity name, then the title reading new subscriber.
        assertTrue(screen, screen.startsWith("CreateSubscriberActivity\n  -: " + app.getString(R.string.new_subscriber)));
        assertTrue(screen, screen.contains(": C0FFEE") && screen.contains(": 4G") && screen.contains(": Cabin"));

        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(() -> shown(MailInfoDlg.class) != null);
        idle();
        // Exactly one mail dialog, even after idling again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MailInfoDlg).count());
        // The new panel lands in Cabin, the installation picked, not in Home.
        JsonObject created = callAs(email, "GET", "v1/installation/" + other, null)
                .getAsJsonArray("Subscribers").get(0).getAsJsonObject();
        assertEquals("Kitchen", created.get("Name").getAsString());
        // "C0FFEE" gives "FFEE", its last four characters.
        assertEquals("FFEE", created.get("accountCode").getAsString());
        assertEquals("4G", created.get("Device").getAsString());
    }

    @Test
    public void editsAndDeletesFromTheSwipeMenu() throws Exception { // SUB6, SUB7
        String email = user("user");
        String inst = installation(email, "Store", null);
        panel(email, inst, "Door", "123456", false);
        panel(email, inst, "Till", "654321", false);
        ActivityController<?> controller = openListController(email, 2);
        Activity list = controller.get();

        // Item 0 of the swipe menu edits the panel.
        menu(list, 1, 0);
        Activity form = startNext(list);
        waitFor(() -> screenText(form).contains("edit_custom: Door"));
        assertTrue(screenText(form).contains("-: " + app.getString(R.string.edit_subscriber)));
        type(form, R.id.edit_name_subscriber, "Front door");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(form::isFinishing);
        // Resuming after the form closes reloads the list with the new name.
        controller.pause().resume();
        waitFor(() -> screenText(list).contains("Front door"));

        // Item 1 deletes; row 2 is Till, serial "654321", so the confirm dialog shows code "4321".
        menu(list, 2, 1);
        Dialog confirm = shown(ConfirmDlg.class);
        assertEquals("4321", ((TextView) confirm.findViewById(R.id.tv_confirm_code)).getText().toString());
        confirm.findViewById(R.id.tv_confirm_ok).performClick();
        ListView rows = list.findViewById(R.id.list_subscribers);
        // After the delete: the header and one panel.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(1, callAs(email, "GET", "v1/installation/" + inst, null).getAsJsonArray("Subscribers").size());
    }

    @Test
    public void recycledRowShowsItsOwnOwnerAndOpensItsOwnMenu() throws Exception { // SUB1, SUB6
        String installer = user("installer");
        String admin = newEmail();
        // `addUser` returns the new user's id, which the avatar update below needs.
        String adminId = backend().addUser(admin, PASSWORD, "administrator");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8x8 PNG, Base64 encoded without line breaks, becomes the admin's avatar.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        callAs(admin, "PUT", "v1/user/" + adminId, "{\"Avatar\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        String inst = installation(installer, "Mall", null);
        // A support panel owned by the admin, in the installer's installation: its row shows the
        // owner's avatar.
        panel(admin, inst, "Shared", "0A1A2A", true);
        ActivityController<?> controller = openListController(installer, 1);
        Activity list = controller.get();
        // Nine own panels with serials "0B1B20" to "0B1B28" make 11 items with the header, enough
        // to scroll.
        for (int i = 0; i < 9; i++) panel(installer, inst, "Shop " + i, "0B1B2" + i, false);
        controller.pause().resume();
        ListView rows = list.findViewById(R.id.list_subscribers);
        // The avatar loads after the list, so the wait also covers it.
        waitFor(() -> rows.getAdapter().getCount() == 11 && ((Subscriber) rows.getAdapter().getItem(1)).ownerAvatar != null);
        push(list, "1130_1A2A");
        View first = row(list, 1);
        assertNotNull(((ImageView) first.findViewById(R.id.profileSubsImageView)).getDrawable());

        // scrolled off the top, the row comes back at the bottom for one of the installer's own panels
        waitFor(() -> {
            // Scrolls 20 pixels per poll until row 1 has left the top and its view has been reused
            // lower down.
            rows.scrollListBy(20);
            return rows.getFirstVisiblePosition() > 1 && rows.indexOfChild(first) >= 0;
        });
        // Reused for one of the installer's own panels, the view no longer holds the admin's
        // avatar.
        assertNull(((ImageView) first.findViewById(R.id.profileSubsImageView)).getDrawable());
        first.findViewById(R.id.img_open_swipe_menu_subs).performClick();
        // The swipe menu is the row's second child, and it opens on this same reused view.
        assertEquals(View.VISIBLE, ((ViewGroup) first).getChildAt(1).getVisibility());
    }

    @Test
    public void afterLoginTheOnlyPanelOpensDirectly() throws Exception { // SUB8
        String email = user("user");
        // One installation with exactly one panel.
        panel(email, installation(email, "Studio", null), "Solo", "0C0C0C", false);

        Activity list = openList(email, 1);

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SubscriberDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The list clears the flag after opening the panel, so it happens once per login.
        assertFalse(SubscribersActivity.firstTime);
    }

    // ---------------------------------------------------------------- the rules they rest on

    /** SUB9: a panel opens only in a known status, and only for its owner, a user, or an installer on a supported panel. */
    @Test
    public void detailOpensOnlyForKnownStatusAndAllowedRole() throws Exception {
        String installer = user("installer");
        String admin = user("administrator");
        String inst = installation(installer, "Works", null);
        // The next three lines give an installer three of the admin's panels: one without support,
        // one with support, and one disconnected.
        panel(admin, inst, "Guarded", "0D0D0D", false);
        panel(admin, inst, "Shared", "0E0E0E", true);
        panel(admin, inst, "Offline", "0F0F0F", true);
        backend().panel("0F0F", "{\"errorStatus\":[\"disconnected\"]}");
        Activity list = openList(installer, 3);

        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_prohibido).getVisibility());
        // The installer on an unsupported panel of another owner gets the privileges toast.
        tap(list, 1);
        assertEquals(app.getString(R.string.subscriber_privileges_error), ShadowToast.getTextOfLatestToast());
        // A disconnected panel's status is unknown, so it gets the info error toast.
        tap(list, 3);
        assertEquals(app.getString(R.string.detail_subscriber_info_error), ShadowToast.getTextOfLatestToast());
        // Neither refused tap started an activity.
        assertNull(shadowOf(list).getNextStartedActivity());

        tap(list, 2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SubscriberDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(SubscriberDetailActivity.class, detail).setup().get();
        idle();
        assertTrue(screenText(shown).contains("Shared"));
    }

    /** SUB5: a 6-character serial fills a missing 4-character code from its last four characters. */
    @Test
    public void serialFillsTheAccountCode() throws Exception {
        Activity form = newPanelForm();
        type(form, R.id.edit_serialNumber_subscriber, "1A2B3C");
        leave(form);
        assertEquals("2B3C", text(form, R.id.edit_account_code_subscriber));

        // Once a code is typed, a new serial no longer replaces it.
        type(form, R.id.edit_account_code_subscriber, "9999");
        type(form, R.id.edit_serialNumber_subscriber, "4D5E6F");
        leave(form);
        assertEquals("9999", text(form, R.id.edit_account_code_subscriber));
    }

    /** SUB5: the code must be 4 or 6 hex digits and the serial 6; the code's error wins; a taken serial is told. */
    @Test
    public void codeAndSerialAreCheckedBeforeAndBySaving() throws Exception {
        Activity form = newPanelForm();
        type(form, R.id.edit_name_subscriber, "Porch");
        // "G" is not a hex digit, so the code is refused even though the serial is valid.
        save(form, "12G4", "1A2B3C");
        assertEquals(app.getString(R.string.subscriber_code_error), ShadowToast.getTextOfLatestToast());
        // Both are 5 characters long; only the code's error is shown.
        save(form, "12345", "1A2B3");
        assertEquals(app.getString(R.string.subscriber_code_error), ShadowToast.getTextOfLatestToast());
        // The code is valid now, so the 5-character serial is the one reported.
        save(form, "2B3C", "1A2B3");
        assertEquals(app.getString(R.string.serial_number_error), ShadowToast.getTextOfLatestToast());

        String email = user("user");
        panel(email, installation(email, "Elsewhere", null), "Taken", "7A7B7C", false);
        // Both pass the local checks; the backend refuses the serial already used in another
        // user's installation, and the form stays open.
        save(form, "2B3C00", "7A7B7C");
        waitFor(() -> app.getString(R.string.already_registered_subscriber).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    /** SUB10: the scanner returns the decoded text, which the form turns into serial and code and locks; a non-digit one is refused. */
    @Test
    public void scannedBarcodeFillsSerialAndCode() throws Exception {
        Activity form = newPanelForm();
        // Granted up front, so the click opens the scanner instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.img_bar_code).performClick();
        Intent asked = shadowOf(form).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, asked).setup().get();

        // The scanner's private camera is read by reflection so frames can be fed to its preview
        // callback.
        android.hardware.Camera camera = ReflectionHelpers.getField(scanner, "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // One synthetic frame at the camera's preview size is enough to decode.
        shadowOf(camera).invokePreviewCallback(frame("0001193046", size.width, size.height));

        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("0001193046", result.getStringExtra("extra_barcode_value"));
        // A value with non-digit characters is refused with the form's read-error toast.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("extra_barcode_value", "AR-GOS-001"));
        assertEquals("Error leyendo el código, vuelve a intentarlo.", ShadowToast.getTextOfLatestToast());
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, result);
        // The test expects the digits 1193046 to show as "123456", their hexadecimal form, with
        // the code as the last four characters.
        assertEquals("123456", text(form, R.id.edit_serialNumber_subscriber));
        assertEquals("3456", text(form, R.id.edit_account_code_subscriber));
        // A scanned serial is locked against editing.
        assertFalse(inner(form, R.id.edit_serialNumber_subscriber).isFocusable());
    }

    // ---------------------------------------------------------------- helpers

    private final java.util.Map<String, String> tokens = new java.util.HashMap<>();

    private static String user(String role) {
        String email = newEmail();
        backend().addUser(email, PASSWORD, role);
        return email;
    }

    /** A request to the stand-in as that user; returns "results". */
    private JsonObject callAs(String email, String method, String path, String json) throws Exception {
        // Signs in only on the first request for this email, then reuses the cached token.
        if (!tokens.containsKey(email)) {
            String signin = "{\"userName\":\"" + email + "\",\"Passwd\":\"" + PASSWORD + "\"}";
            tokens.put(email, call("POST", "v1/signin", signin, null).getAsJsonObject().get("Token").getAsString());
        }
        return call(method, path, json, tokens.get(email)).getAsJsonObject();
    }

    private String installation(String email, String name, String address) throws Exception {
        // An address is optional; when given, it always gets latitude 40.4 and longitude -3.7.
        String addr = address == null ? "" : ",\"Addresses\":{\"Address\":\"" + address + "\",\"Lat\":\"40.4\",\"Lng\":\"-3.7\"}";
        return callAs(email, "POST", "v1/installation", "{\"Name\":\"" + name + "\"" + addr + "}").get("_id").getAsString();
    }

    private void panel(String email, String inst, String name, String serial, boolean support) throws Exception {
        // The account code is the serial minus its first two characters, so a 6-character serial
        // gives a 4-character code.
        callAs(email, "POST", "v1/subscriber", "{\"Name\":\"" + name + "\",\"Installation\":\"" + inst + "\",\"serialNumber\":\""
                + serial + "\",\"accountCode\":\"" + serial.substring(2) + "\",\"Support\":" + support + "}");
    }


    /** Signs in and taps the user's first installation: its subscriber list, with this many panels. */
    private ActivityController<?> openListController(String email, int panels) {
        Activity installations = signInAs(email);
        ListView places = (ListView) installations.findViewById(R.id.list_installations);
        waitFor(() -> places.getChildCount() > 0);
        // The first installation is opened; tests with two installations rely on the older one
        // coming first.
        places.performItemClick(places.getChildAt(0), 0, 0);
        Intent next = shadowOf(installations).getNextStartedActivity();
        assertEquals(SubscribersActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SubscribersActivity> list = Robolectric.buildActivity(SubscribersActivity.class, next).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.list_subscribers);
        TextView title = (TextView) list.get().findViewById(R.id.tv_header_title);
        // Waits for the title, and for both the adapter and the laid-out children to hold the
        // panels plus the header, so `row` finds views.
        waitFor(() -> title.length() > 0 && rows.getAdapter().getCount() == panels + 1 && rows.getChildCount() == panels + 1);
        return list;
    }

    private Activity openList(String email, int panels) {
        return openListController(email, panels).get();
    }

    private static View row(Activity list, int position) {
        ListView rows = list.findViewById(R.id.list_subscribers);
        // A `ListView` only holds the visible rows as children, so the position is shifted by the
        // first visible one.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static void tap(Activity list, int position) {
        ListView rows = list.findViewById(R.id.list_subscribers);
        rows.performItemClick(row(list, position), position, 0);
        idle();
    }

    /** Opens the row's swipe menu with its button and clicks item index. */
    private static void menu(Activity list, int position, int index) {
        View row = row(list, position);
        row.findViewById(R.id.img_open_swipe_menu_subs).performClick();
        ((ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1)).getChildAt(index).performClick();
        idle();
    }

    private static void push(Activity list, String message) {
        // Sends the list's own update action directly, skipping GCM and the notification.
        list.sendBroadcast(new Intent(SubscribersActivity.SUBSCRIBERS_ACTIVITY_ID).putExtra("message", message));
        idle();
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Idles first so dialogs opened by a click just made are counted; returns null if none of
        // that type is showing.
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    private static int drawableId(View row, int id) {
        // The resource id the icon's drawable was built from, as Robolectric records it.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean blinks(View row, int id) {
        View icon = row.findViewById(id);
        // Blinking means an animation is set and has started, not just assigned.
        return icon.getAnimation() != null && icon.getAnimation().hasStarted();
    }

    private static EditText inner(Activity form, int id) {
        // `CustomEditText` wraps a plain `EditText` whose id is `edit_custom`.
        return ((CustomEditText) form.findViewById(id)).findViewById(R.id.edit_custom);
    }

    private static void type(Activity form, int id, String text) {
        // Focusing first lets a later focus change count as leaving this field.
        inner(form, id).requestFocus();
        ((CustomEditText) form.findViewById(id)).setText(text);
    }

    private static void leave(Activity form) {
        inner(form, R.id.edit_name_subscriber).requestFocus();
    }

    private static String text(Activity form, int id) {
        return ((CustomEditText) form.findViewById(id)).getText().toString();
    }

    private static void save(Activity form, String code, String serial) {
        type(form, R.id.edit_account_code_subscriber, code);
        type(form, R.id.edit_serialNumber_subscriber, serial);
        // Clears earlier toasts so the latest one belongs to this save.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.menu_save);
        idle();
    }

    /** Clicks the picker arrow, taps the picker's row, goes back and hands its result to the form. */
    private static void pick(Activity form, int arrow, int row) {
        form.findViewById(arrow).performClick();
        Intent asked = shadowOf(form).getNextStartedActivity();
        ActivityController<? extends Activity> picker;
        try {
            // The picker's class is taken from the started intent, so the same helper serves both
            // pickers.
            picker = Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ListView rows = (ListView) picker.get().findViewById(R.id.list_installations);
        // Row indexes count the picker's header, so row 2 is its second entry.
        waitFor(() -> rows.getChildCount() > row);
        rows.performItemClick(rows.getChildAt(row), row, 0);
        picker.get().onBackPressed();
        // The picker's result is handed to the form by hand, as if returning from it.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        idle();
    }

    /** A new user's create form, opened from the list of its sole installation. */
    private Activity newPanelForm() throws Exception {
        String email = user("user");
        installation(email, "Lodge", null);
        Activity list = openList(email, 0);
        list.findViewById(R.id.tv_new_subscriber).performClick();
        return startNext(list);
    }

    /** A camera preview frame (NV21) showing the text as a Code 128 barcode. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
        // NV21 holds a full luminance plane plus half as many bytes of chroma: a 640x480 preview
        // gives 460800 bytes. Filling everything with 128 first leaves the chroma neutral.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luminance plane is drawn: 0 for a bar, 255 for a gap.
                nv21[y * width + x] = (byte) (bars.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }
}
