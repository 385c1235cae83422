/*
 * Drives a panel's outputs, events and picture screens through Robolectric against a test backend
 * reached over its HTTP API. Each test first makes a signed-in user and a fresh panel with
 * panelOf, adds zones, outputs, events or pictures through the same API, then opens screens from
 * the panel's detail and waits for them to load. Every screen opened is kept in a list and torn
 * down newest first after the test, so presenters shared while a screen lives never see a screen
 * from an earlier test. Assertions read screen text and the backend's stored data, and each read
 * of the panel can itself advance pending output commands.
 */
package com.zenravel.argos.outputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenravel.argos.App;
import com.zenravel.argos.AppTest;
import com.zenravel.argos.R;
import com.zenravel.argos.api.common.CustomUrl;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.events.EventsPresenter;
import com.zenravel.argos.ui.output.create.CreateOutputActivity;
import com.zenravel.argos.ui.output.list.OutputsActivity;
import com.zenravel.argos.ui.output.list.OutputsPresenter;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenter;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.view.CustomEditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/** OUT1..OUT6, EVT1..EVT4, GAL1..GAL3: a panel's outputs, events and pictures, from its detail screen, against the stand-in. */
public class OutputsEventsGalleryTest extends AppTest {

    /**
     * Controllers of the screens each test opened, oldest first; tests that close a screen
     * themselves remove its entry so it is not destroyed twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The panel's JSON as the create call returned it, set by panelOf; helpers take its _id and
     * accountCode from here.
     */
    private JsonObject panel;

    @After
    public void closeScreens() {
        // The screens' presenters are shared while a screen lives: close them as the user leaves.
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Walking from the end destroys a screen before the screen that opened it, and remove
            // empties the list, so a second call does nothing.
            opened.remove(i).pause().stop().destroy();
        }
    }

    @Test
    public void listShowsOutputsWithTheirSwitches() throws Exception {
        // An installer is used here, as the four-output test shows that a user's new-output tap
        // goes to the Pro dialog instead.
        panelOf("installer");
        String zone = zone("Hall", "10AB01");
        output("Garage door", zone);
        String gate = output("Gate", zone);
        // The PUT asks for the Gate to switch on; the two reads that follow let the backend carry
        // the command out, as the polling test relies on the second read doing, so the list opens
        // with the Gate already activated.
        call("PUT", "v1/output/" + gate, "{\"Status\":\"activated\"}");
        call("GET", "v1/subscriber/" + id(panel), null);
        call("GET", "v1/subscriber/" + id(panel), null);

        Activity list = outputsScreen();

        // Rows come in creation order, one directly after the other, so the text holds both names
        // on consecutive lines.
        assertTrue(screenText(list), screenText(list).contains("tv_output_name: Garage door\n  tv_output_name: Gate\n"));
        assertFalse(row(list, 0).isChecked());
        assertTrue(row(list, 1).isChecked());

        // the first row's view, recycled for the Gate, sends nothing when bound and switches the Gate
        ListView rows = list.findViewById(R.id.list_outputs);
        // Binding position 1 into row 0's view must rebind the switch without its listener firing
        // for the Garage door; the click then toggles only the Gate.
        rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.switch_output).performClick();
        // The Gate leaves "activated" only if the click sent its command, and the Garage door
        // staying "unactivated" shows the rebinding sent none.
        waitFor(() -> !"activated".equals(status(1)));
        assertEquals("unactivated", status(0));
    }

    @Test
    public void switchShowsPendingUntilPollingFindsItDoneAndPollsAgainForTheNextCommand() throws Exception {
        panelOf("installer");
        output("Garage door", zone("Hall", "10AB01"));
        Activity list = outputsScreen();

        // Tapping the unchecked switch sends an activate command; the row shows a pending state
        // until polling sees it done.
        row(list, 0).performClick();
        // The stand-in carries a command out at the second read: only the polling makes that read.
        waitFor(() -> events().contains("Garage door activated by "));
        // The row is checked and visible again only once the polling read has found the command
        // done.
        waitFor(() -> row(list, 0).getVisibility() == View.VISIBLE && row(list, 0).isChecked());
        // The next tick finds nothing pending and stops the polling, which a new command starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A second tap must start the polling again, or the unactivate command would never reach
        // its second read.
        row(list, 0).performClick();
        waitFor(() -> events().contains("Garage door unactivated by "));
        waitFor(() -> row(list, 0).getVisibility() == View.VISIBLE && !row(list, 0).isChecked());
    }

    @Test
    public void detailShowsZonesAndSwitchesTheOutput() throws Exception {
        panelOf("installer");
        String hall = zone("Hall", "10AB01");
        zone("Kitchen", "10AB02");
        output("Garage door", hall);
        Activity detail = openOutput();

        String text = screenText(detail);
        assertTrue(text, text.contains("tv_header_title: Garage door\n  tv_header_subtitle: about Garage door\n"));
        // Only the Hall zone is linked to the output, so Kitchen, though it belongs to the panel,
        // must not appear.
        assertTrue(text, text.contains("tv_zone_name: Hall") && !text.contains("Kitchen"));

        detail.findViewById(R.id.switch_output_status).performClick();
        // The progress bar stands for a command still pending; the output's status is checked only
        // after it shows.
        waitFor(() -> detail.findViewById(R.id.progressbar_buttons).getVisibility() == View.VISIBLE);
        // The stand-in carries the pending command out at this next read of the panel.
        assertEquals("activated", outputs().get(0).getAsJsonObject().get("Status").getAsString());
    }

    @Test
    public void aSwitchWhoseCommandFailsGoesBackInTheListAndTheDetail() throws Exception {
        panelOf("installer");
        // No zone is given, so the output is created with an empty Zones list.
        String door = output("Garage door", null);
        Activity list = outputsScreen();
        ListView rows = list.findViewById(R.id.list_outputs);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = next(list);
        waitFor(() -> screenText(detail).contains("tv_header_title"));
        // Deleting the output on the server makes the switch commands from both screens fail.
        call("DELETE", "v1/output/" + door, null);

        CompoundButton status = detail.findViewById(R.id.switch_output_status);
        status.performClick();
        // The detail switch must uncheck itself after the failure, and the list row likewise after
        // its own failed command.
        waitFor(() -> !status.isChecked());
        row(list, 0).performClick();
        waitFor(() -> !row(list, 0).isChecked());
    }

    @Test
    public void createsOutputWithZonesChosenInTheZonePicker() throws Exception {
        panelOf("installer");
        zone("Hall", "10AB01");
        String kitchen = zone("Kitchen", "10AB02");
        // tapped before the panel's read answers (nothing idles the main looper until then)
        ActivityController<OutputsActivity> early = Robolectric.buildActivity(OutputsActivity.class,
                OutputsPresenter.newOutputsActivity(app, id(panel), new ArrayList<>())).create().start().postCreate(null).resume();
        early.get().findViewById(R.id.tv_new_output).performClick();
        // Even before the panel is read, the tap must open the create form.
        assertEquals(CreateOutputActivity.class.getName(), shadowOf(early.get()).getNextStartedActivity().getComponent().getClassName());
        early.pause().stop().destroy();
        Activity list = outputsScreen();
        list.findViewById(R.id.tv_new_output).performClick();
        Activity form = next(list);
        assertEquals("New output", title(form));

        form.findViewById(R.id.img_zones_arrow).performClick();
        // The zone picker is started for a result; the intent is kept to hand the result back
        // below.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = open(pick);
        waitFor(() -> screenText(picker).contains("Kitchen"));
        ListView zones = picker.findViewById(R.id.list_installations);
        // Position 2 is tapped, and the form must afterwards show Kitchen.
        zones.performItemClick(zones.getChildAt(2), 2, 0);
        picker.onBackPressed();
        // Robolectric does not pass a finished screen's result back on its own, so the picker's
        // code and data are delivered to the form by hand.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(screenText(form), screenText(form).contains("Kitchen"));

        ((CustomEditText) form.findViewById(R.id.edit_name_output)).setText("Sprinkler");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        // The form finishes only after the server has stored the output.
        waitFor(form::isFinishing);

        JsonObject created = outputs().get(0).getAsJsonObject();
        assertEquals("Sprinkler", created.get("Name").getAsString());
        // The created output carries the zone chosen in the picker, by its id.
        assertEquals(kitchen, created.getAsJsonArray("Zones").get(0).getAsJsonObject().get("_id").getAsString());
    }

    @Test
    public void outputFormShowsTheServersErrorForAnEmptyName() throws Exception {
        panelOf("installer");
        Activity list = outputsScreen();
        list.findViewById(R.id.tv_new_output).performClick();
        Activity form = next(list);

        // Saving with no name typed must still reach the server, whose error text containing
        // "required" is shown on the form.
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(() -> screenText(form).contains("required"));

        assertFalse(form.isFinishing());
        // Nothing is created and the form stays open.
        assertEquals(0, outputs().size());
    }

    @Test
    public void newOutputStopsAtFourOutputsAndIsProForUsers() throws Exception {
        panelOf("installer");
        for (int i = 1; i <= 4; i++) {
            // Four outputs reach the limit, so the tap below is refused with a toast.
            output("Output " + i, null);
        }
        Activity list = outputsScreen();
        list.findViewById(R.id.tv_new_output).performClick();
        assertEquals(app.getString(R.string.maxOutputsReached), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The installer's screens are closed before a new panel is made for a user; @After then
        // finds the list empty for them.
        closeScreens();
        panelOf("user");
        Activity mine = outputsScreen();
        mine.findViewById(R.id.tv_new_output).performClick();
        // For a user the tap shows the Pro dialog and starts no screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProInfDlg);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void editsOutputFromItsDetail() throws Exception {
        panelOf("installer");
        output("Garage door", zone("Hall", "10AB01"));
        Activity detail = openOutput();
        // Tapping the header opens the edit form for this output.
        detail.findViewById(R.id.ll_header_texts).performClick();
        Activity form = next(detail);
        // The form's zone field must be filled before the title is checked and the name changed.
        waitFor(() -> screenText(form).contains("edit_custom: Hall"));
        assertEquals("Edit output", title(form));

        ((CustomEditText) form.findViewById(R.id.edit_name_output)).setText("Main gate");
        shadowOf(form).clickMenuItem(R.id.menu_save);
        waitFor(form::isFinishing);

        JsonObject saved = outputs().get(0).getAsJsonObject();
        assertEquals("Main gate", saved.get("Name").getAsString());
        // Renaming keeps the output's one zone.
        assertEquals(1, saved.getAsJsonArray("Zones").size());
    }

    @Test
    public void deletesOutputAfterConfirming() throws Exception {
        panelOf("installer");
        output("Garage door", null);
        Activity detail = openOutput();
        detail.findViewById(R.id.ll_header_texts).performClick();
        Activity form = next(detail);

        form.findViewById(R.id.tv_delete_output).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);

        // The form finishes with result code 1234 once the delete has been done.
        assertEquals(1234, shadowOf(form).getResultCode());
        assertEquals(0, outputs().size());
    }


    @Test
    public void eventsComePageByPageAsTheListScrolls() throws Exception {
        panelOf("user");
        // Sixty events are reported, which is more than one page of fifty.
        report("1401", 60);
        Activity screen = show(R.id.layout_last_event_container);
        ListView list = screen.findViewById(R.id.list_events);
        waitFor(() -> list.getAdapter().getCount() == 50);
        // The newest event, "Event 60", is on the first page.
        assertTrue(screenText(screen), screenText(screen).contains("Event 60"));

        // Scrolling to the last loaded row asks for the next page.
        list.setSelection(49);
        waitFor(() -> list.getAdapter().getCount() == 60);
        // The second page adds the remaining ten, so the last row, index 59, is the oldest, "Event
        // 1".
        assertEquals("Event 1", ((Event) list.getAdapter().getItem(59)).Description);
    }

    @Test
    public void searchByCodeOrDateIsProAndAnEmptyCodeSearchesAgain() throws Exception {
        panelOf("user");
        report("1401", 1);
        Activity screen = show(R.id.layout_last_event_container);
        ListView list = screen.findViewById(R.id.list_events);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Choosing a date is Pro for a user, so a dialog shows instead of a picker.
        screen.findViewById(R.id.tv_date_from).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProInfDlg);
        ShadowDialog.getLatestDialog().dismiss();
        EditText code = screen.findViewById(R.id.edit_code_event);
        code.setText("1401");
        screen.findViewById(R.id.tv_search).performClick();
        // A search with a code is Pro too, so a dialog is showing again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        report("1130", 1);
        // With the code emptied, the search runs anyway and reloads the list.
        code.setText("");
        screen.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The newly reported 1130 event is newest, so it comes first.
        assertEquals("1130", ((Event) list.getAdapter().getItem(0)).Event);
    }

    @Test
    public void aSearchFromTodayToALaterDayShowsTodaysEvents() throws Exception {
        panelOf("user");
        report("1401", 2);
        Activity screen = show(R.id.layout_last_event_container);
        ListView list = screen.findViewById(R.id.list_events);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // the date picker (a Pro feature) hands the day picked to the presenter
        Calendar day = Calendar.getInstance();
        // Tomorrow as the end date makes the range start today and end a day later.
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((EventsPresenter) ((BaseActivity) screen).getPresenter()).onDateSet(R.id.tv_date_to,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.tv_search).performClick();
        // Both of today's events still come back.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aClosedEventsScreenIsLeftAloneWhenTheScreenOpensAgain() throws Exception {
        panelOf("user");
        report("1401", 1);
        Activity first = show(R.id.layout_last_event_container);
        ListView list = first.findViewById(R.id.list_events);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The first screen is destroyed and taken out of opened before its adapter is watched.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        boolean[] told = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // The same intent opens the screen again, which loads the events anew.
        ListView again = open(first.getIntent()).findViewById(R.id.list_events);
        waitFor(() -> again.getAdapter().getCount() == 1);
        // The loaded events must go to the new screen only, so the closed screen's adapter is
        // never told of a change.
        assertFalse(told[0]);
    }

    @Test
    public void hiddenEventTypesAreKeptAndLeftOutPageAfterPage() throws Exception {
        panelOf("user");
        report("1401", 10);
        // The 1130 events are reported last, so they are the newest fifty-five and fill the whole
        // first page.
        report("1130", 55);
        Activity screen = show(R.id.layout_last_event_container);
        ListView list = screen.findViewById(R.id.list_events);
        waitFor(() -> list.getAdapter().getCount() == 50);

        screen.findViewById(R.id.img_filter_events).performClick();
        Activity filter = next(screen);
        ListView types = filter.findViewById(R.id.list_eventtypes);
        int burglary = 0;
        // The filter list's position of the event type whose Code is "130" is found by scanning
        // from the top.
        while (!((Event) types.getAdapter().getItem(burglary)).Code.equals("130")) {
            burglary++;
        }
        types.setSelection(burglary);
        idle();
        // The row is scrolled into view and laid out first; its child index is its position less
        // the first visible one.
        types.getChildAt(burglary - types.getFirstVisiblePosition()).findViewById(R.id.switch_events).performClick();
        // Switching the type off sets ROBO and must also save it in the app's preferences.
        assertTrue(SharedSettings.getInstance().ROBO);
        assertTrue(App.getPrefs(app).getString(App.PREFIX + "app_settings", "").contains("\"ROBO\":true"));
        filter.finish();

        // The first page holds only hidden events: the next one is asked for at once.
        screen.findViewById(R.id.tv_search).performClick();
        // Ten 1401 events remain once the hidden 1130 events are left out of both pages.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("1401", ((Event) list.getAdapter().getItem(9)).Event);

        // A repeat that fails still ends the search: page one comes back, then the server is gone.
        report("1130", 50);
        // The click and the idle run while holding the monitor of the object backend() returns.
        synchronized (backend()) {
            // the stand-in answers once the click's own work has run
            screen.findViewById(R.id.tv_search).performClick();
            idle();
        }
        // Waits up to 10 seconds (500 steps of 20 ms) until the main looper has work again, which
        // is page one's answer arriving.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Points later requests at port 1 of the local host, so the repeat page request fails and
        // yields the ApiError toast.
        CustomUrl.setBaseUrl(app, "http://127.0.0.1:1/");
        waitFor(() -> "ApiError".equals(ShadowToast.getTextOfLatestToast()));
        // The search's progress view must be gone after the failure.
        assertEquals(View.GONE, screen.findViewById(R.id.events_search_in_process).getVisibility());
    }

    @Test
    public void eventDetailShowsTheEvent() throws Exception {
        panelOf("user");
        report("1130", 1);
        Activity screen = show(R.id.layout_last_event_container);
        ListView list = screen.findViewById(R.id.list_events);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = next(screen);
        waitFor(() -> screenText(detail).contains("tv_event_description: Event 1"));
        String text = screenText(detail);
        // The detail shows the event's code and the panel's accountCode as the subscriber code.
        assertTrue(text, text.contains("tv_event: 1130") && text.contains("tv_subscriber_code: " + panel.get("accountCode").getAsString()));
    }

    @Test
    public void galleryShowsThePanelsPicturesOrSaysThereAreNone() throws Exception {
        panelOf("user");
        Activity detail = open(SubscriberDetailPresenter.newSubscriberDetailActivity(app, new Gson().fromJson(panel, Subscriber.class)));
        waitFor(() -> screenText(detail).contains("text_subscriber_name"));
        detail.findViewById(R.id.layout_pictures).performClick();
        // With no pictures, the pictures button shows an alert with the no_images message and
        // opens nothing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.no_images).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(app).getNextStartedActivity());

        // gallery makes a new panel whose camera zone has two pictures.
        Activity gallery = gallery(2);
        GridView grid = gallery.findViewById(R.id.grid_images);
        for (int i = 0; i < 2; i++) {
            View cell = grid.getChildAt(i);
            // Picasso's dispatcher sends its results in batches after a short delay on the app's clock.
            waitFor(() -> {
                // Each step advances the main looper's clock by 250 ms, so batched results can be
                // delivered before the check.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return cell.findViewById(R.id.progressbar_image).getVisibility() != View.VISIBLE;
            });
            // A finished cell must hold the loaded picture.
            assertNotNull(((ImageView) cell.findViewById(R.id.img_image)).getDrawable());
        }
    }

    @Test
    public void pagerGoesThroughThePicturesAndBackToTheGrid() throws Exception {
        Activity gallery = gallery(2);
        GridView grid = gallery.findViewById(R.id.grid_images);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity pager = next(gallery);
        ViewPager pages = pager.findViewById(R.id.viewpager_images);
        assertEquals("1 / 2", title(pager));
        // The first picture has no previous one, so that button is disabled.
        assertFalse(pager.findViewById(R.id.img_previous_image).isEnabled());
        assertTrue(screenText(pager), screenText(pager).contains("tv_image_data: Zone : Hall cam"));
        // the first swipe reaches the gallery too
        pages.setCurrentItem(1);
        assertEquals("2 / 2", title(pager));
        pages.setCurrentItem(0);

        pager.findViewById(R.id.img_next_image).performClick();
        assertEquals("2 / 2", title(pager));
        assertEquals(1, pages.getCurrentItem());
        // The last picture has no next one, so that button is disabled.
        assertFalse(pager.findViewById(R.id.img_next_image).isEnabled());
        pager.findViewById(R.id.img_previous_image).performClick();
        assertEquals(0, pages.getCurrentItem());

        pager.findViewById(R.id.img_grid_images).performClick();
        // The grid button closes the pager.
        assertTrue(pager.isFinishing());
        // once closed, it is told no more of the next pager's moves
        opened.remove(opened.size() - 1).pause().stop().destroy();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A second pager opens from the grid, and its next button is clicked.
        next(gallery).findViewById(R.id.img_next_image).performClick();
        // The closed pager's title stays at its first picture.
        assertEquals("1 / 2", title(pager));
    }

    @Test
    public void deletingAPictureHidesItFromTheGallery() throws Exception {
        Activity gallery = gallery(3);
        GridView grid = gallery.findViewById(R.id.grid_images);
        // The id of the third picture is kept to check it is gone afterwards.
        String last = ((Image) grid.getAdapter().getItem(2))._id;
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Activity pager = next(gallery);
        pager.findViewById(R.id.img_delete_image).performClick();
        // the user swipes on before the server has answered
        ((ViewPager) pager.findViewById(R.id.viewpager_images)).setCurrentItem(0);
        // The pager closes once the delete is done, though the user has moved to another page.
        waitFor(pager::isFinishing);
        // the pager is laid out again before the screen closes, as a device's next frame does
        pager.findViewById(R.id.viewpager_images).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The grid loses the deleted picture: two remain, and the last is a different one.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertNotEquals(last, ((Image) grid.getAdapter().getItem(1))._id);
        JsonArray hidden = call("GET", "v1/subscriber/" + id(panel), null).getAsJsonObject().getAsJsonArray("deletedPictures");
        // The server records the deleted picture's id in the panel's deletedPictures, and only
        // that id.
        assertEquals("[\"" + last + "\"]", hidden.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** A user of this role signed in, owning a new installation and panel made through the stand-in's API. */
    private void panelOf(String role) throws Exception {
        // signIn is expected to leave later calls authenticated as this role.
        signIn(role);
        String inst = call("POST", "v1/installation", "{\"Name\":\"Home\"}").getAsJsonObject().get("_id").getAsString();
        // nextInt gives 0 to 0xEFFFFE, so the value lies in 0x100000..0x1FFFFE and always has six
        // hex digits; for example 0x2A gives "10002a", used as name suffix, serial and account
        // code.
        String hex = Integer.toHexString(0x100000 + new Random().nextInt(0xEFFFFF));
        panel = call("POST", "v1/subscriber", "{\"Name\":\"Panel " + hex + "\",\"serialNumber\":\"" + hex
                + "\",\"accountCode\":\"" + hex + "\",\"Installation\":\"" + inst + "\"}").getAsJsonObject();
        // The installation is made current before any screen opens.
        Subscriber.setCurrentInstallationId(inst);
    }

    /** The panel reports this event n times: "Event 1" .. "Event n", oldest first. */
    private void report(String code, int n) {
        for (int i = 1; i <= n; i++) {
            // Events are sent through backend().panel under the panel's accountCode, numbered from
            // 1, so the highest number is the newest.
            backend().panel(panel.get("accountCode").getAsString(), "{\"Event\":\"" + code + "\",\"Description\":\"Event " + i + "\"}");
        }
    }

    /** The gallery of a new panel whose camera zone took this many pictures. */
    private Activity gallery(int pictures) throws Exception {
        panelOf("user");
        // The camera zone's serial starts with "20", unlike the "10" serials of the other zones.
        String camera = zone("Hall cam", "20AB01");
        for (int i = 0; i < pictures; i++) {
            // Each capture call adds one picture to the panel.
            call("GET", "v1/zone/capture/" + camera, null);
        }
        Activity gallery = show(R.id.layout_pictures);
        // The gallery is returned only once the grid has one cell per picture.
        waitFor(() -> ((GridView) gallery.findViewById(R.id.grid_images)).getChildCount() == pictures);
        return gallery;
    }

    private static String title(Activity screen) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle());
    }

    private String zone(String name, String serial) throws Exception {
        // Posts a zone on the current panel and returns the new zone's _id.
        return id(call("POST", "v1/zone", "{\"Name\":\"" + name + "\",\"serialNumber\":\"" + serial
                + "\",\"Subscriber\":\"" + id(panel) + "\"}").getAsJsonObject());
    }

    private String output(String name, String zone) throws Exception {
        // The description is always "about " plus the name, which the detail test checks; a null
        // zone gives an empty Zones list.
        return id(call("POST", "v1/output", "{\"Name\":\"" + name + "\",\"Description\":\"about " + name
                + "\",\"Subscriber\":\"" + id(panel) + "\",\"Zones\":[" + (zone == null ? "" : "{\"Zone\":\"" + zone + "\"}")
                + "]}").getAsJsonObject());
    }

    /** The status of the panel's output at this index, as the stand-in reads it. */
    private String status(int i) {
        // Reads the backend on each call, so inside a waitFor condition it sees the status change
        // as soon as the server does.
        try {
            return outputs().get(i).getAsJsonObject().get("Status").getAsString();
        } catch (Exception e) {
            // Failures become an AssertionError, so callers need not declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    private JsonArray outputs() throws Exception {
        // Each call is a read of the panel, which by the detail test's comment can carry out a
        // pending command.
        return call("GET", "v1/subscriber/" + id(panel), null).getAsJsonObject().getAsJsonArray("Outputs");
    }

    /** The descriptions of the panel's events, newest first. */
    private String events() {
        try {
            // The filter JSON is URL-encoded, UTF-8, for the path; %7B%7D is "{}" percent-encoded.
            String filter = URLEncoder.encode("{\"subscriberCode\":\"" + panel.get("accountCode").getAsString() + "\"}", "UTF-8");
            // Returns the results array as JSON text, which the tests search with contains.
            return call("GET", "v1/event/mongodb/pagination/%7B%7D/50/" + filter + "/%7B%7D", null)
                    .getAsJsonObject().get("results").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The panel's detail screen, loaded, with the button of this id tapped: the screen it opens. */
    private Activity show(int button) {
        // The detail screen is opened with a Subscriber parsed from the stored panel JSON.
        Subscriber sub = new Gson().fromJson(panel, Subscriber.class);
        Activity detail = open(SubscriberDetailPresenter.newSubscriberDetailActivity(app, sub));
        // Waiting for the panel's name makes sure the detail has loaded before the button is
        // tapped.
        waitFor(() -> screenText(detail).contains("text_subscriber_name: " + sub.Name));
        detail.findViewById(button).performClick();
        // peek leaves the started intent in place, so next can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(detail);
    }

    /** The outputs screen from the panel's detail, once it has read the panel again (as on every resume). */
    private Activity outputsScreen() {
        ActivityController<?>[] screen = {null};
        boolean[] read = {false};
        Subscriber sub = new Gson().fromJson(panel, Subscriber.class);
        Activity detail = open(SubscriberDetailPresenter.newSubscriberDetailActivity(app, sub));
        waitFor(() -> screenText(detail).contains("text_subscriber_name: " + sub.Name));
        detail.findViewById(R.id.layout_outputs).performClick();
        // Built by hand instead of through open, so the adapter observer can be registered before
        // resume, which starts the panel read.
        screen[0] = Robolectric.buildActivity(OutputsActivity.class, shadowOf(detail).getNextStartedActivity())
                .create().start().postCreate(null);
        ((ListView) screen[0].get().findViewById(R.id.list_outputs)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                read[0] = true;
            }
        });
        // The controller is added to opened only when resumed and made visible.
        opened.add(screen[0].resume().visible());
        waitFor(() -> read[0]);
        return screen[0].get();
    }

    private Activity openOutput() {
        Activity list = outputsScreen();
        // The first output row must be shown before it is tapped.
        waitFor(() -> screenText(list).contains("tv_output_name"));
        ListView rows = list.findViewById(R.id.list_outputs);
        // Tapping row 0 opens the first output's detail.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = next(list);
        waitFor(() -> screenText(detail).contains("tv_header_title"));
        return detail;
    }

    private static CompoundButton row(Activity list, int i) {
        View row = ((ListView) list.findViewById(R.id.list_outputs)).getChildAt(i);
        // Returns null when the row is not laid out.
        return row == null ? null : (CompoundButton) row.findViewById(R.id.switch_output);
    }

    private Activity next(Activity from) {
        // A start from the given screen is looked for first; starts made through the application
        // are the fallback.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(intent != null ? intent : shadowOf(app).getNextStartedActivity());
    }

    private Activity open(Intent intent) {
        try {
            // The screen class is found from the intent's component name.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the screen through create, start, resume and visible; the controller is
            // kept so @After can close it.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            opened.add(screen);
            idle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the object's _id as a string; objects without one make this throw.
     */
    private static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }
}
