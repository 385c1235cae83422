/*
 * Covers the installations list (owner pictures, search, pull to refresh, swipe menu to edit and
 * delete, directions, opening a panel list), the create and edit screen with its map and device
 * location, and the installation picker of the new-subscriber form, under Robolectric. The @Config
 * shadows make reverse geocoding return one fixed address built from the coordinates, and make
 * getLastKnownLocation throw on a null provider. Most tests call user(), which keeps email and
 * token for addInstallation and avatar, so the data exists before login opens the list. Activities
 * started by the app are taken with startNext, and results are passed back between them by hand
 * with receiveResult.
 */
package com.zenravel.argos.installations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.ui.installations.InstallationsActivity;
import com.zenravel.argos.ui.installations.create.CreateInstallationActivity;
import com.zenravel.argos.ui.subscribers.create.select_installation.InstallationSelectActivity;
import com.zenravel.argos.ui.subscribers.list.SubscribersActivity;
import com.zenravel.argos.ui.video.VideoActivity;
import com.zenravel.argos.view.CustomEditText;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Installation jobs INS1..INS10 through the installations screens, against the backend stand-in. */
@Config(shadows = {InstallationsTest.StreetGeocoder.class, InstallationsTest.DeviceLocationManager.class})
public class InstallationsTest extends AppTest {

    /**
     * Geocoder for the tests: every point lies on one street. (The code makes a new Geocoder per
     * lookup, so a per-instance result cannot be set.)
     */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            // The address line carries the coordinates to one decimal in US format. For example,
            // 40.4 and -3.7 give "Calle 40.4 -3.7", which the location tests compare exactly.
            a.setAddressLine(0, String.format(Locale.US, "Calle %.1f %.1f", lat, lng));
            // The fixed postal code, city, region and country show up in the list as "…, 28013
            // Madrid, Comunidad de Madrid, Spain".
            a.setPostalCode("28013");
            a.setLocality("Madrid");
            a.setAdminArea("Comunidad de Madrid");
            a.setCountryName("Spain");
            a.setLatitude(lat);
            a.setLongitude(lng);
            // Exactly one address is returned, whatever max is.
            return Collections.singletonList(a);
        }
    }

    /** The location manager refuses a null provider, as a device's does. */
    @Implements(LocationManager.class)
    public static class DeviceLocationManager extends ShadowLocationManager {
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            // A null provider throws IllegalArgumentException; any other provider falls through to
            // the normal shadow behaviour.
            if (provider == null) {
                throw new IllegalArgumentException("invalid null provider");
            }
            return super.getLastKnownLocation(provider);
        }
    }

    // Set by user() and read by login, so both refer to the last user created in a test.
    private String email;
    // Holds the session token from the last user() call and is sent with the HTTP calls that
    // addInstallation and avatar make.
    private String token;

    /**
     * A new user of the stand-in, signed in over HTTP only, so that what the test adds is there before
     * the app first loads the list (a load sent earlier may answer last, with the old list); its id.
     */
    private String user(String role) throws Exception {
        email = newEmail();
        String id = backend().addUser(email, PASSWORD, role);
        // The token field is passed along with the sign-in request; in the first user() call of a
        // test it is still null.
        token = call("POST", "v1/signin", "{\"userName\":\"" + email + "\",\"Passwd\":\"" + PASSWORD + "\"}", token)
                .getAsJsonObject().get("Token").getAsString();
        return id;
    }

    /** Signs the user of user() in through the login screen; the installations screen, once its load shows expected. */
    private Activity login(String expected) {
        Activity screen = signInAs(email);
        // The list loads after the screen opens, so the test waits for the expected text before
        // using it.
        waitFor(() -> screenText(screen).contains(expected));
        return screen;
    }

    private void addInstallation(String name, String address, String lat, String lng) throws Exception {
        // Coordinates are sent as strings; tests that need no location pass empty strings.
        call("POST", "v1/installation", "{\"Name\":\"" + name + "\",\"Addresses\":{\"Address\":\"" + address
                + "\",\"Lat\":\"" + lat + "\",\"Lng\":\"" + lng + "\"}}", token);
    }

    /** Gives the user of user() a picture. */
    private void avatar(String userId) throws Exception {
        // A small 8x8 image is enough. The PNG quality argument has no effect on the lossless PNG
        // format.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, so it can sit inside the JSON string without
        // line breaks.
        call("PUT", "v1/user/" + userId, "{\"Avatar\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}", token);
    }

    /** The owner's picture on the list's row n, or null. */
    private static Drawable picture(Activity screen, int n) {
        // n is a child index, so it only works for a row that is currently laid out; getDrawable
        // is null when the row shows no picture.
        return ((ImageView) list(screen).getChildAt(n).findViewById(R.id.profileImageView)).getDrawable();
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.list_installations);
    }

    /** Comes back to the screen, as after the screen it opened has closed. */
    private static void comeBack(Activity screen) {
        // These are Activity's internal lifecycle methods, called by reflection. The two-argument
        // performResume takes whether a pause follows (false) and a reason string.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        idle();
    }

    /** Comes back to the installations screen, which reloads, and waits until it shows expected. */
    private static void reload(Activity screen, String expected) {
        comeBack(screen);
        waitFor(() -> screenText(screen).contains(expected));
    }

    /** Opens the swipe menu of row n and taps its item (0 edit, 1 delete). */
    private static void swipeMenuItem(Activity screen, int n, int item) {
        // After the open icon is tapped, the row's second child is the menu container, whose
        // children are the menu items in order.
        row(screen, n).findViewById(R.id.img_open_swipe_menu).performClick();
        idle();
        ((ViewGroup) ((ViewGroup) row(screen, n)).getChildAt(1)).getChildAt(item).performClick();
        idle();
    }

    /** The row of the list at position n, scrolled into view. */
    private static View row(Activity screen, int n) {
        ListView list = list(screen);
        // setSelection scrolls row n into view. Children are numbered from the first visible row,
        // so n = 7 with row 5 first visible gives child 2.
        list.setSelection(n);
        idle();
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    /** The position of the installation of this name in the list. */
    private static int position(Activity screen, String name) {
        ListView list = list(screen);
        for (int i = 0; i < list.getCount(); i++) {
            // The match on Name is exact and case-sensitive over all adapter items, drawn or not.
            if (name.equals(((Installation) list.getItemAtPosition(i)).Name)) {
                return i;
            }
        }
        // -1 means no installation of that name is in the adapter now.
        return -1;
    }

    private static GoogleMap map(Activity screen) {
        // The one-element array lets the callback store the map. idle runs the callback; if it has
        // not run, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((CreateInstallationActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private static String field(Activity screen, int id) {
        return ((CustomEditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ins1ListShowsInstallationsWithOwnerAvatarAndBanner() throws Exception {
        avatar(user("user"));
        addInstallation("Casa playa", "Paseo 3", "", "");

        Activity screen = login("Casa playa");
        // The avatar loads after the row text, so it is waited for separately.
        waitFor(() -> picture(screen, 0) != null);

        assertTrue(screenText(screen), screenText(screen).contains("tv_installation_address: Paseo 3"));
        // The banner slot must hold an AdView.
        assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void ins2SearchShowsTheMatches() throws Exception {
        avatar(user("user"));
        addInstallation("Casa playa", "Paseo 3", "", "");
        addInstallation("Oficina", "Gran Via 1", "", "");
        Activity screen = login("Oficina");
        waitFor(() -> picture(screen, 0) != null);

        EditText search = (EditText) ((ViewGroup) screen.findViewById(R.id.search_edittext)).getChildAt(0);
        // The lowercase query "gran via" must find the installation whose address is "Gran Via 1".
        search.setText("gran via");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends when the other installation has left the list, so the assertions that
        // follow see the search result.
        waitFor(() -> !screenText(screen).contains("Casa playa"));

        assertTrue(screenText(screen).contains("tv_installation_name: Oficina"));
        assertEquals(1, list(screen).getCount());
        // a search result carries no owner's picture: its row shows none, not the one the row held before
        assertNull(picture(screen, 0));
    }

    @Test
    public void searchWithNoMatchEmptiesTheListAndBlankTextBringsAllBack() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "", "");
        Activity screen = login("Casa playa");
        EditText search = (EditText) ((ViewGroup) screen.findViewById(R.id.search_edittext)).getChildAt(0);

        // A query with no match empties the list, and a query of blanks brings back the full list.
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list(screen).getCount() == 0);

        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screenText(screen).contains("Casa playa"));
    }

    @Test
    public void ins3PullToRefreshShowsNewInstallations() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "", "");
        Activity screen = login("Casa playa");
        addInstallation("Oficina", "Gran Via 1", "", "");
        SwipeRefreshLayoutWrapper pull = (SwipeRefreshLayoutWrapper) screen.findViewById(R.id.swipe_container);

        // The drag goes down at y = 20, moves through 200 and 500, and comes up at 800, with
        // events 50 ms apart and all sharing one down time.
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 200, 500, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
        }
        // The spinner settles with a view animation, whose end (reached as frames are drawn, which
        // the host does not do) starts the refresh.
        View spinner = pull.getChildAt(0) == list(screen) ? pull.getChildAt(1) : pull.getChildAt(0);
        // The drag alone starts the refresh indicator, but the reload waits for the end of the
        // animation below.
        assertTrue(pull.isRefreshing());
        // Calls the view's protected onAnimationEnd by reflection, since the animation never
        // reaches its end here.
        ReflectionHelpers.callInstanceMethod(View.class, spinner, "onAnimationEnd");
        waitFor(() -> screenText(screen).contains("Oficina"));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aRecreatedScreenShowsOneListAndLeavesForLoginWhenTheTokenExpires() {
        signIn("user");
        // recreate builds the activity again. The frame must then hold one child, not a second
        // copy of the list.
        ActivityController<InstallationsActivity> screen = Robolectric.buildActivity(InstallationsActivity.class).setup().recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.frame_instalaciones)).getChildCount());

        // An invalid token is written to prefs, so the next request, sent by the search action,
        // fails to authenticate and the screen has to finish.
        App.getPrefs(app).edit().putString(App.SHARED_TOKEN, "expired").commit();
        ((EditText) ((ViewGroup) screen.get().findViewById(R.id.search_edittext)).getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(screen.get()::isFinishing);
    }

    @Test
    public void ins4CreateAtDeviceLocationThenMapTapAndSave() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "", "");
        Activity screen = login("Casa playa");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The device is at 40.4, -3.7, so the geocoder shadow gives "Calle 40.4 -3.7" in Madrid
        // when the create screen opens.
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        screen.findViewById(R.id.tv_new_installation).performClick();
        Activity create = startNext(screen);
        waitFor(() -> field(create, R.id.edit_city_inst).equals("Madrid"));
        assertEquals("Calle 40.4 -3.7", field(create, R.id.edit_address_inst));

        // A tap on the map replaces the address with the tapped point's address and leaves exactly
        // one marker.
        map(create).performMapClick(new LatLng(41.0, 2.0));
        waitFor(() -> field(create, R.id.edit_address_inst).equals("Calle 41.0 2.0"));
        assertEquals(1, map(create).getMarkers().size());
        ((CustomEditText) create.findViewById(R.id.edit_name_inst)).setText("Nave");
        shadowOf(create).clickMenuItem(R.id.menu_save);
        waitFor(create::isFinishing);
        // Saving finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Coming back reloads the list, which must now show the saved installation.
        reload(screen, "Nave");
        // The list shows the located address only for an installation saved with its coordinates.
        assertTrue(screenText(screen).contains("Calle 41.0 2.0, 28013 Madrid, Comunidad de Madrid, Spain"));
    }

    @Test
    public void createWithLocationOffWaitsForATapAndAFixAfterATapIsOnlyDropped() throws Exception {
        Activity screen = signIn("user");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        screen.findViewById(R.id.tv_new_installation).performClick();
        // With location switched off, the create screen starts with an empty address.
        assertEquals("", field(startNext(screen), R.id.edit_address_inst));

        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.findViewById(R.id.tv_new_installation).performClick();
        Activity create = startNext(screen);
        // The map tap comes first. The device fix that arrives later must not overwrite the tapped
        // address, and afterwards no listener for location updates may remain.
        map(create).performMapClick(new LatLng(41.0, 2.0));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> field(create, R.id.edit_address_inst).equals("Calle 41.0 2.0"));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void emptyNameOnSaveShowsTheServerErrorUnderName() throws Exception {
        Activity screen = signIn("user");
        screen.findViewById(R.id.tv_new_installation).performClick();
        Activity create = startNext(screen);
        // Saving with no name sends the request anyway; the backend's "required" message then
        // shows in the name field's own error text, and the screen stays open.
        shadowOf(create).clickMenuItem(R.id.menu_save);
        CustomEditText name = (CustomEditText) create.findViewById(R.id.edit_name_inst);
        waitFor(() -> ((TextView) name.findViewById(R.id.tv_error)).getText().length() > 0);
        assertEquals("required", ((TextView) name.findViewById(R.id.tv_error)).getText().toString());
        assertFalse(create.isFinishing());
    }

    @Test
    public void ins5EditThroughTheSwipeMenu() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "40.1", "-3.5");
        Activity screen = login("Casa playa");

        // Menu item 0 opens the edit screen with the installation's current name.
        swipeMenuItem(screen, 0, 0);
        Activity edit = startNext(screen);
        assertEquals("Casa playa", field(edit, R.id.edit_name_inst));
        ((CustomEditText) edit.findViewById(R.id.edit_name_inst)).setText("Casa campo");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        waitFor(edit::isFinishing);

        reload(screen, "Casa campo");
        // After the rename the list holds a single installation, so editing did not create a
        // second one.
        assertEquals(1, list(screen).getCount());
    }

    @Test
    public void editIsRefusedToWhoIsNotTheOwner() throws Exception {
        user("user");
        // The installation belongs to the user created first; the administrator who signs in
        // afterwards does not own it.
        addInstallation("Casa ajena", "Paseo 3", "", "");
        Activity screen = signIn("administrator");
        waitFor(() -> position(screen, "Casa ajena") >= 0);

        swipeMenuItem(screen, position(screen, "Casa ajena"), 0);

        // The edit item is refused with a privileges toast, and no activity is started.
        assertEquals(app.getString(R.string.command_privileges_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ins6DeleteThroughSwipeMenuAndConfirmation() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "", "");
        Activity screen = login("Casa playa");

        // Menu item 1 opens a confirmation dialog that shows the installation's name; OK deletes
        // it and empties the list.
        swipeMenuItem(screen, 0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Casa playa", ((TextView) dialog.findViewById(R.id.tv_confirm_code)).getText().toString());
        dialog.findViewById(R.id.tv_confirm_ok).performClick();
        waitFor(() -> list(screen).getCount() == 0);
    }

    @Test
    public void ins7MapIconStartsDirections() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "40.1", "-3.5");
        Activity screen = login("Casa playa");

        list(screen).getChildAt(0).findViewById(R.id.img_address_map_icon).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // With stored coordinates, the map icon opens a maps URL of the form "q=lat,lng".
        assertEquals("http://maps.google.com/maps?q=40.1,-3.5", maps.getDataString());

        // location allowed but switched off: no start point either
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        list(screen).getChildAt(0).findViewById(R.id.img_address_map_icon).performClick();
        // With location switched off there is still no start point, so the same URL is opened as
        // before.
        assertEquals(maps.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void ins8RowTapOpensItsSubscribers() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "", "");
        Activity screen = login("Casa playa");

        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        Activity subscribers = startNext(screen);
        assertTrue(subscribers instanceof SubscribersActivity);
        // The subscribers screen's header shows the name of the tapped installation.
        assertTrue(screenText(subscribers).contains("tv_header_title: Casa playa"));
    }

    @Test
    public void ins9ToolbarItemOpensVideo() throws Exception {
        Activity screen = signIn("user");
        shadowOf(screen).clickMenuItem(R.id.menu_map_installations);
        // The toolbar's map item opens VideoActivity.
        assertTrue(startNext(screen) instanceof VideoActivity);
    }

    @Test
    public void ins10PickInstallationForSubscriberAndCreateFromHeader() throws Exception {
        user("user");
        addInstallation("Casa playa", "Paseo 3", "", "");
        addInstallation("Oficina", "Gran Via 1", "", "");
        Activity screen = login("Oficina");
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        Activity subscribers = startNext(screen);
        subscribers.findViewById(R.id.tv_new_subscriber).performClick();
        Activity form = startNext(subscribers);
        form.findViewById(R.id.img_installation_arrow).performClick();
        // Peeking leaves the intent in the queue for startNext, and keeps it so the result can
        // later be delivered to the form with receiveResult.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        Activity select = startNext(form);
        assertTrue(select instanceof InstallationSelectActivity);
        waitFor(() -> screenText(select).contains("Oficina"));
        ListView l = (ListView) select.findViewById(R.id.list_installations);
        l.performItemClick(l.getChildAt(2), 2, 0);
        // Back from the picker after choosing a row finishes it with RESULT_OK.
        select.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        idle();
        // The form fills in the name of the chosen installation.
        assertEquals("Oficina", field(form, R.id.edit_installation_subscriber));

        // a new installation from the picker's header comes back selected
        form.findViewById(R.id.img_installation_arrow).performClick();
        Activity again = startNext(form);
        waitFor(() -> screenText(again).contains("Oficina"));
        // The header button starts the create screen from inside the picker.
        again.findViewById(R.id.tv_header_new_installation).performClick();
        Intent create = shadowOf(again).peekNextStartedActivity();
        Activity created = startNext(again);
        assertTrue(created instanceof CreateInstallationActivity);
        ((CustomEditText) created.findViewById(R.id.edit_name_inst)).setText("Garaje Sur");
        shadowOf(created).clickMenuItem(R.id.menu_save);
        waitFor(created::isFinishing);
        // The create screen's result is given to the picker, which then reloads until the new
        // installation shows.
        shadowOf(again).receiveResult(create, shadowOf(created).getResultCode(), shadowOf(created).getResultIntent());
        reload(again, "Garaje Sur");
        again.onBackPressed();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        idle();
        // The picker returns the new installation, and the form shows its name.
        assertEquals("Garaje Sur", field(form, R.id.edit_installation_subscriber));

        // back at once, before the list has reloaded with the new one: it still comes back
        form.findViewById(R.id.img_installation_arrow).performClick();
        Activity third = startNext(form);
        third.findViewById(R.id.tv_header_new_installation).performClick();
        create = shadowOf(third).peekNextStartedActivity();
        created = startNext(third);
        ((CustomEditText) created.findViewById(R.id.edit_name_inst)).setText("Garaje Norte");
        shadowOf(created).clickMenuItem(R.id.menu_save);
        waitFor(created::isFinishing);
        // Back is pressed straight after the created result arrives, with no reload.
        shadowOf(third).receiveResult(create, Activity.RESULT_OK, shadowOf(created).getResultIntent());
        third.onBackPressed();
        // The picker must return the same installation id that the create screen returned, even
        // though its list has not reloaded yet.
        assertEquals(shadowOf(created).getResultIntent().getStringExtra("extra_installation_id"),
                shadowOf(third).getResultIntent().getStringExtra("extra_installation_id"));
    }
}
