/*
 * Robolectric tests of the app's zone screens. Each test signs in, creates a panel and its zones
 * with direct API calls, then builds activities, taps views and checks two things: the text on
 * screen and the JSON read back from the server. The helpers share the work: openGrid reaches the
 * zone grid through the panel's detail screen, tile and menu find a grid tile by its tag and open
 * its popup, and pick drives a picker activity by hand and feeds its result back to the form that
 * opened it. The panel field is set by newPanel and read by zone, zoneNamed, images and openGrid,
 * so every test calls newPanel before those.
 */
package com.zenravel.argos.zones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.area.detail.AreaActivity;
import com.zenravel.argos.ui.area.select.AreasSelectActivity;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.gallery.GalleryActivity;
import com.zenravel.argos.ui.output.create.CreateOutputActivity;
import com.zenravel.argos.ui.output.create.CreateOutputPresenter;
import com.zenravel.argos.ui.subscribers.create.barcode.BarcodeScannerActivity;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailActivity;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailActivityNew;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenter;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenterNew;
import com.zenravel.argos.ui.zone.create.CreateZoneActivity;
import com.zenravel.argos.ui.zone.list.ZonesActivity;
import com.zenravel.argos.ui.zone.list.ZonesPresenter;
import com.zenravel.argos.ui.zone.select.ZonesSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** ZON1..ZON13 and AREA1..AREA3: a panel's zone grid, a zone's screens and form, an area's detail. */
public class ZonesTest extends AppTest {

    /**
     * Set by newPanel; null until then. JUnit 4 builds a new instance for each test method, so no
     * panel carries over from one test to the next.
     */
    private Subscriber panel;

    /** ZON1, ZON5: the grid's tiles, a tile's own tap and its menu, the zone's detail with its areas. */
    @Test
    public void gridTileMenuAndZoneDetail() throws Exception {
        signIn("installer");
        newPanel();
        // The backend's defaults give serials starting with "20" a camera and those starting with
        // "10" none. That is why only the first tile's menu below has the capture item. The last
        // argument is the area's Id (1..4), not its _id.
        zone("201234", "Hall", 1);
        zone("101234", "Door", 2);
        Activity grid = openGrid();
        String text = screenText(grid);
        assertTrue(text, text.contains("txt_zone: 1:Hall") && text.contains("txt_zone: 2:Door"));

        // titles ends every title with '|', so a full match also proves that no further item
        // follows.
        assertEquals("1:HALL|Capturar Imagen|Omitir Zona|Ver Detalles|Configuración|Excluir Zona|", titles(menu(grid, 0)));
        assertEquals("2:DOOR|Omitir Zona|Ver Detalles|Configuración|Excluir Zona|", titles(menu(grid, 1)));

        tile(grid, 0).findViewById(R.id.img_zone).performClick();
        Activity detail = startNext(grid);
        waitFor(() -> screenText(detail).contains("tv_item_select_name: Area 1"));
        text = screenText(detail);
        assertTrue(text, text.contains("tv_header_title: Hall") && text.contains("tv_zone_device: PIR CAM-W/B")
                && text.contains("tv_zone_serial_number: 201234"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_zone_photo).getVisibility());
    }

    /** ZON2, ZON13: captures from the menu and the detail up to the daily count, then the Pro dialog; the zone's gallery. */
    @Test
    public void captureUpToTheDailyCountThenProAndGallery() throws Exception {
        signIn("installer");
        newPanel();
        // Prefix "60" maps to the same device as "20" (device 20, type 70, camera), so this zone
        // can take pictures.
        String zid = zone("601234", "Cam", 1).get("_id").getAsString();
        Activity grid = openGrid();
        choose(menu(grid, 0), 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("requested"));
        // Each capture stores one image for the zone, so the gallery search for this zone id
        // counts the captures so far.
        assertEquals(1, images(zid));

        tile(grid, 0).findViewById(R.id.img_zone).performClick();
        Activity detail = startNext(grid);
        waitFor(() -> detail.findViewById(R.id.img_zone_photo).getVisibility() == View.VISIBLE);
        for (int n = 2; n <= 3; n++) {
            detail.findViewById(R.id.img_zone_photo).performClick();
            // The loop variable changes, so it is copied into an effectively final local before
            // the lambda can use it.
            int expected = n;
            waitFor(() -> images(zid) == expected);
        }
        detail.findViewById(R.id.img_zone_photo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProInfDlg);
        // The fourth tap shows the Pro dialog. The pause and idle give any capture request time to
        // arrive before the count is checked to still be 3.
        Thread.sleep(300);
        idle();
        assertEquals(3, images(zid));

        detail.findViewById(R.id.img_zone_gallery).performClick();
        // peek waits without taking the intent; getNextStartedActivity then takes it for the
        // checks.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(zid, gallery.getStringExtra("extra_zone_id"));
    }

    /** ZON3, ZON4: bypass and re-activate, exclude and enable, from the tile menu. */
    @Test
    public void bypassAndExcludeFromTheMenu() throws Exception {
        signIn("installer");
        newPanel();
        String zid = zone("101234", "Door", 1).get("_id").getAsString();
        Activity grid = openGrid();
        choose(menu(grid, 0), 2);
        // choose takes menu item ids, not positions. Item 2 sends a status list whose first entry
        // the backend stores as the zone's Status.
        waitFor(() -> "by-pass".equals(get("v1/zone/" + zid).getAsJsonObject().get("Status").getAsJsonArray().get(0).getAsString()));
        waitFor(() -> "Command sent".equals(ShadowToast.getTextOfLatestToast()));
        choose(menu(grid, 0), 5);
        // Excluding sets the second character of the two-character Type to F: the default "70" of
        // a "10…" serial becomes "7F". Enabling restores "70" further down.
        waitFor(() -> "7F".equals(get("v1/zone/" + zid).getAsJsonObject().get("Type").getAsString()));

        ((SwipeRefreshLayout.OnRefreshListener) grid).onRefresh();
        // The grid's menu only shows the new state after a reload, so onRefresh is called on the
        // activity directly and the titles are polled.
        waitFor(() -> titles(menu(grid, 0)).contains("Activar Zona|"));
        assertTrue(titles(menu(grid, 0)).contains("Habilitar Zona|"));
        choose(menu(grid, 0), 2);
        waitFor(() -> "standby".equals(get("v1/zone/" + zid).getAsJsonObject().get("Status").getAsJsonArray().get(0).getAsString()));
        choose(menu(grid, 0), 5);
        waitFor(() -> "70".equals(get("v1/zone/" + zid).getAsJsonObject().get("Type").getAsString()));
    }

    /** ZON6, ZON10, ZON11: a new zone from the grid with each picker of its own type; untyped detection digits go as "00". */
    @Test
    public void createZoneWithThePickers() throws Exception {
        signIn("installer");
        newPanel();
        zone("101234", "Door", 1);
        // tapped before the panel's read answers (nothing idles the main looper until then)
        Activity early = Robolectric.buildActivity(ZonesActivity.class, ZonesPresenter.newZonesActivity(app, panel._id, null))
                .create().start().postCreate(null).resume().get();
        early.findViewById(R.id.tv_new_zone).performClick();
        assertEquals(CreateZoneActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
        Activity grid = openGrid();
        grid.findViewById(R.id.tv_new_zone).performClick();
        Activity form = startNext(grid);
        assertTrue(screenText(form).contains("New zone"));

        // Device types are listed as 10, 20, 30, 73, E0, so row 4 is Keypad (E0). The absence of
        // "KNOX", which belongs to the panel-type list, shows that the picker loaded the
        // device-type list.
        String text = pick(form, R.id.img_device_type_arrow, 4, null);
        assertTrue(text, text.contains("Device type") && text.contains("PIR detector with camera") && !text.contains("KNOX"));
        text = pick(form, R.id.img_link_type_arrow, 0, null);
        assertTrue(text, text.contains("Link type") && text.contains("Radio") && !text.contains("KNOX"));
        // The first detection list holds only the position-1 zone types (24 hours, Instant,
        // Delayed, Fire, Interior), so row 1 is Instant, value "1", and "Normal" is absent.
        text = pick(form, R.id.img_detection_type_1_arrow, 1, null);
        assertTrue(text, text.contains("Detection type 1") && text.contains("Instant") && !text.contains("Normal"));
        // The second list holds only the position-2 types (Normal, Chime, Excluded), so row 1 is
        // Chime, value "1". Together with the Instant above this gives Type "11".
        text = pick(form, R.id.img_detection_type_2_arrow, 1, null);
        assertTrue(text, text.contains("Detection type 2") && text.contains("Chime") && !text.contains("Instant"));
        // Areas are listed by Id, so row 2 is Area 3. The text still contains Area 4 because all
        // four areas of the panel are listed.
        text = pick(form, R.id.img_areas_arrow, 2, null);
        assertTrue(text, text.contains("Area 4"));
        text = screenText(form);
        assertTrue(text, text.contains("edit_custom: Keypad") && text.contains("edit_custom: Wired")
                && text.contains("edit_custom: Instant") && text.contains("edit_custom: Chime") && text.contains("edit_custom: Area 3"));

        setField(form, R.id.edit_serial_number_zone, "E01234");
        setField(form, R.id.edit_name_zone, "Keys");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        // The form finishes only when the save succeeds. On an error answer it stays open, as the
        // empty-serial test shows.
        waitFor(form::isFinishing);
        JsonObject z = zoneNamed("Keys");
        assertEquals("E0", z.get("deviceType").getAsString());
        // The form sent "E0" with no detection digits after it, so the backend keeps
        // detectionParam at "00".
        assertEquals("00", z.get("detectionParam").getAsString());
        assertEquals("wired", z.get("Link").getAsString());
        assertEquals("11", z.get("Type").getAsString());
        assertEquals("Area 3", z.getAsJsonArray("Areas").get(0).getAsJsonObject().get("Name").getAsString());
    }

    /** ZON7, ZON8: edit from the tile menu (device input, link type, detection digit; an areas picker left early keeps the areas), then delete, which empties the grid. */
    @Test
    public void editThenDeleteZone() throws Exception {
        signIn("installer");
        newPanel();
        String zid = zone("201234", "Hall", 1).get("_id").getAsString();
        Activity grid = openGrid();
        choose(menu(grid, 0), 4);
        Activity form = startNext(grid);
        waitFor(() -> screenText(form).contains("edit_custom: Hall"));
        String text = screenText(form);
        assertTrue(text, text.contains("Edit zone") && text.contains("PIR detector with camera") && text.contains("edit_custom: Radio")
                && text.contains("edit_custom: Interior"));

        // Row 3 is Keyfob (73), and "35" is typed into that row's input. The form then sends
        // "7335", which the backend splits into deviceType "73" and detectionParam "35".
        pick(form, R.id.img_device_type_arrow, 3, "35");
        pick(form, R.id.img_link_type_arrow, 0, null);
        // Row 2 of the first detection list is Delayed ("2"). It replaces the first digit of the
        // zone's default "70" and keeps the second, which gives "20".
        pick(form, R.id.img_detection_type_1_arrow, 2, null);
        // The areas picker is left with back before any row is tapped. Its result is still
        // delivered, and the zone keeps its single area.
        form.findViewById(R.id.img_areas_arrow).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(AreasSelectActivity.class, request).create().get();
        picker.onBackPressed();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(form::isFinishing);
        JsonObject z = get("v1/zone/" + zid).getAsJsonObject();
        assertEquals(1, z.getAsJsonArray("Areas").size());
        assertEquals("73", z.get("deviceType").getAsString());
        assertEquals("35", z.get("detectionParam").getAsString());
        assertEquals("wired", z.get("Link").getAsString());
        assertEquals("20", z.get("Type").getAsString());

        choose(menu(grid, 0), 4);
        Activity again = startNext(grid);
        waitFor(() -> screenText(again).contains("edit_custom: Hall"));
        again.findViewById(R.id.tv_delete_zone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        assertEquals(1234, shadowOf(again).getResultCode());
        assertEquals(0, get("v1/subscriber/" + panel._id).getAsJsonObject().getAsJsonArray("Zones").size());
        ((SwipeRefreshLayout.OnRefreshListener) grid).onRefresh();
        waitFor(() -> tile(grid, 0) == null);
    }

    /** ZON9: prefill from a barcode on a fresh form and from a typed serial; an empty serial shows the server's error under the field. */
    @Test
    public void prefillFromSerialOrBarcodeAndEmptySerial() throws Exception {
        signIn("installer");
        newPanel();
        Subscriber.setCurrentSubscriberId(panel._id);
        Activity form = Robolectric.buildActivity(CreateZoneActivity.class,
                new Intent(app, CreateZoneActivity.class)).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.img_bar_code).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned value 731234 starts with "73", so the form prefills Keyfob from the
        // backend's defaults.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("extra_barcode_value", "731234"));
        waitFor(() -> screenText(form).contains("edit_custom: Keyfob"));
        assertTrue(screenText(form).contains("edit_custom: 731234"));

        EditText serial = field(form, R.id.edit_serial_number_zone);
        serial.requestFocus();
        // The prefill is only seen after focus leaves the serial field, so focus is moved to the
        // name field. 301234 maps to device 30 with Type "20", and its first digit 2 is Delayed.
        serial.setText("301234");
        field(form, R.id.edit_name_zone).requestFocus();
        waitFor(() -> screenText(form).contains("edit_custom: Door/window contact"));
        assertTrue(screenText(form).contains("edit_custom: Delayed"));

        serial.requestFocus();
        // With an empty serial the backend rejects the save with "required" for serialNumber. The
        // form shows this under the field, stays open and stores no zone.
        serial.setText("");
        field(form, R.id.edit_name_zone).requestFocus();
        setField(form, R.id.edit_name_zone, "Fob");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(() -> screenText(form).contains("required"));
        assertFalse(form.isFinishing());
        assertNull(zoneNamed("Fob"));
    }

    /** ZON12: zones picked for an output come back to the output form, and show picked when the picker opens again. */
    @Test
    public void pickZonesForAnOutput() throws Exception {
        signIn("installer");
        newPanel();
        zone("101234", "Door", 1);
        zone("301234", "Window", 1);
        Subscriber.setCurrentSubscriberId(panel._id);
        Activity form = Robolectric.buildActivity(CreateOutputActivity.class,
                CreateOutputPresenter.newCreateOutputActivity(app, null)).setup().get();
        // Zones are listed as "number:name". Row 1 picks Window, which then shows on the form.
        String text = pick(form, R.id.img_zones_arrow, 1, null);
        assertTrue(text, text.contains("1:Door") && text.contains("2:Window"));
        assertTrue(screenText(form).contains("2:Window"));

        form.findViewById(R.id.img_zones_arrow).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ZonesSelectActivity.class, request).create().start().resume().get();
        picker.onBackPressed();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Reopening the picker and leaving it with back keeps the earlier pick. Adding Door makes
        // two zones, which the form shows as "Several selected".
        pick(form, R.id.img_zones_arrow, 0, null);
        assertTrue(screenText(form).contains("Several selected"));
    }

    /**
     * AREA1..AREA3 from the panel's areas view: the area with its zones; arming asks the PIN again
     * until it is right, a tap on the current status sends nothing; a zone added to it and edited from it.
     */
    @Test
    public void areaWithZonesArmWithPinAddAndEditZone() throws Exception {
        signIn("installer");
        newPanel();
        zone("101234", "Door", 1);
        zone("301234", "Window", 2);
        // Setting the first PIN needs no old PIN. From then on every arm or disarm must carry Pin
        // "1234".
        call("PUT", "v1/subscriber/" + panel._id, "{\"newPin\":\"1234\"}");
        Activity areas = Robolectric.buildActivity(SubscriberDetailActivityNew.class,
                SubscriberDetailPresenterNew.newSubscriberDetailActivityNew(app, panel)).setup().get();
        ListView list = areas.findViewById(R.id.list_areas);
        // The list's headers come first, so a count above the header count means at least one area
        // row has loaded.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Activity area = startNext(areas);
        assertEquals(AreaActivity.class, area.getClass());
        waitFor(() -> screenText(area).contains("Door"));
        String text = screenText(area);
        assertTrue(text, text.contains("tv_header_title: Area 1") && text.contains(panel.Name) && !text.contains("Window"));
        String aid = get("v1/subscriber/" + panel._id).getAsJsonObject().getAsJsonArray("Areas").get(0).getAsJsonObject().get("_id").getAsString();

        // New areas are already disarmed, so tapping disarmed asks nothing. The pause and idle
        // give a dialog time to appear before its absence is checked.
        area.findViewById(R.id.img_area_desarmada).performClick();
        Thread.sleep(300);
        idle();
        assertNull(pinDialog());

        // The wrong PIN is rejected, so the PIN dialog comes back, and enterPin waits for it again
        // before the right PIN.
        area.findViewById(R.id.img_area_armada).performClick();
        enterPin("9999");
        enterPin("1234");
        // The command leaves the area at "onrequest" with one read to go. The first GET counts
        // that down and a later GET applies "armed", so the status has to be polled.
        waitFor(() -> "armed".equals(get("v1/area/" + aid).getAsJsonObject().get("Status").getAsString()));

        area.findViewById(R.id.tv_new_zone).performClick();
        Activity form = startNext(area);
        // A zone started from an area's screen comes with that area picked, and the delete button
        // stays hidden on a new zone.
        assertTrue(screenText(form).contains("edit_custom: Area 1"));
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tv_delete_zone).getVisibility());
        setField(form, R.id.edit_serial_number_zone, "731234");
        setField(form, R.id.edit_name_zone, "Fob");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(form::isFinishing);
        assertEquals("Area 1", zoneNamed("Fob").getAsJsonArray("Areas").get(0).getAsJsonObject().get("Name").getAsString());

        ((AreaActivity) area).onMenuItemClick(0, null, 0);
        Activity edit = startNext(area);
        waitFor(() -> screenText(edit).contains("edit_custom: Door"));
        assertTrue(screenText(edit).contains("Edit zone"));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers


    /** The PIN dialog on show, or null. */
    private static AlertDialog pinDialog() {
        // Dialogs stay in the shown list after they close, so only one still showing and holding
        // the PIN input counts.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.edit_dialog) != null) return (AlertDialog) d;
        return null;
    }

    /** Waits for the PIN dialog of the area, types the PIN and accepts. */
    private void enterPin(String pin) {
        waitFor(() -> pinDialog() != null);
        AlertDialog dialog = pinDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work, so the PIN request has been sent before the caller
        // goes on.
        idle();
    }

    /** The zone grid as reached from the panel's detail screen. */
    private Activity openGrid() {
        Activity detail = Robolectric.buildActivity(SubscriberDetailActivity.class,
                SubscriberDetailPresenter.newSubscriberDetailActivity(app, panel)).setup().get();
        // Lets the detail screen's load finish before the zones row is tapped.
        idle();
        detail.findViewById(R.id.layout_zones).performClick();
        Activity grid = startNext(detail);
        // Callers rely on tile 0 existing, so the panel must already have at least one zone, or
        // this wait never succeeds.
        waitFor(() -> tile(grid, 0) != null);
        return grid;
    }

    private static View tile(Activity grid, int n) {
        // Tiles are tagged "z0", "z1", … in grid order; the result is null when there is no such
        // tile, which the delete test uses.
        return grid.getWindow().getDecorView().findViewWithTag("z" + n);
    }

    private static PopupMenu menu(Activity grid, int n) {
        // Fails with a NullPointerException when tile n does not exist.
        tile(grid, n).findViewById(R.id.img_menu_zone).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static String titles(PopupMenu popup) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < popup.getMenu().size(); i++) out.append(popup.getMenu().getItem(i).getTitle()).append('|');
        return out.toString();
    }

    private static void choose(PopupMenu popup, int item) {
        // Calls the popup's listener directly instead of tapping a shown menu. findItem looks the
        // item up by its id, so item is a menu item id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Opens a picker from its arrow, taps a row (typing into its input if given), goes back; returns what the picker showed. */
    private static String pick(Activity form, int arrow, int row, String input) {
        form.findViewById(arrow).performClick();
        // Only peeked, since the same intent is needed later to hand the picker's result back to
        // the form.
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity picker = startNext(form);
        ListView list = picker.findViewById(R.id.list_installations);
        // The wanted row lies after the list's headers, so the adapter must hold more than headers
        // + row entries before the tap.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + row);
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        if (input != null) {
            // The list adapter wraps the header rows. The wrapped adapter counts rows from 0
            // without the headers, so row is used there as it is.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ((EditText) rows.getView(row, null, list).findViewById(R.id.edit_setting_input)).setText(input);
        }
        idle();
        // Read before back is pressed, since the picker closes afterwards.
        String text = screenText(picker);
        picker.onBackPressed();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return text;
    }

    private static EditText field(Activity form, int id) {
        // Each form field is a custom view whose EditText has the id edit_custom, which is why
        // screen texts read "edit_custom: …".
        return form.findViewById(id).findViewById(R.id.edit_custom);
    }

    private static void setField(Activity form, int id, String text) {
        field(form, id).setText(text);
    }

    private JsonObject zone(String serial, String name, int area) throws Exception {
        // The JSON is built by string joining. Areas gets one area Id, which the backend maps to
        // the panel's area with that Id.
        return call("POST", "v1/zone", "{\"serialNumber\":\"" + serial + "\",\"Name\":\"" + name + "\",\"Subscriber\":\""
                + panel._id + "\",\"Areas\":[" + area + "]}").getAsJsonObject();
    }

    private JsonObject zoneNamed(String name) {
        for (JsonElement z : get("v1/subscriber/" + panel._id).getAsJsonObject().getAsJsonArray("Zones"))
            if (name.equals(z.getAsJsonObject().get("Name").getAsString())) return z.getAsJsonObject();
        return null;
    }

    private int images(String zid) {
        try {
            // The search filters by panel and zone id, and its array length is the image count.
            // The checked exception becomes an AssertionError so that waitFor lambdas can call
            // this method.
            return call("POST", "v1/gallery", "{\"Subscriber\":\"" + panel._id + "\",\"Zone\":\"" + zid + "\"}").getAsJsonArray().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An installation and a panel of the signed-in user, made through the stand-in's HTTP API. */
    private void newPanel() throws Exception {
        String inst = call("POST", "v1/installation", "{\"Name\":\"Home\"}").getAsJsonObject().get("_id").getAsString();
        // nextInt gives 0..0xEFFFFE, so the sum lies in 0x100000..0xFFFFFE and always has six hex
        // digits. The backend requires six hex digits for the serial and a unique serial and
        // account code, so one random value serves as name suffix, serial and account code.
        String hex = Integer.toHexString(0x100000 + new Random().nextInt(0xEFFFFF));
        // Gson maps the created panel's answer onto Subscriber, whose _id and Name the tests read
        // later.
        panel = new Gson().fromJson(call("POST", "v1/subscriber", "{\"Name\":\"Panel " + hex + "\",\"serialNumber\":\"" + hex
                + "\",\"accountCode\":\"" + hex + "\",\"Installation\":\"" + inst + "\"}"), Subscriber.class);
    }

    private JsonElement get(String path) {
        try {
            // A null body sends no payload. The checked exception becomes an AssertionError so
            // this method can be called inside lambdas.
            return call("GET", path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
