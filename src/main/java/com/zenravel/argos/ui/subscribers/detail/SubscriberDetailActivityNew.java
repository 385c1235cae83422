/*
 * Shows one subscriber's alarm panel. The screen has a header with a title, a subtitle and an
 * alarm animation; night, armed and disarmed buttons for the whole panel; a drawer of extra
 * actions; fault icons; and a swipe-to-refresh list of areas. The activity is the passive view of
 * SubscriberDetailPresenterNew. Clicks, list taps, PIN entries and push broadcasts go to the
 * presenter, which calls back through the SubscriberDetailViewNew methods to set texts, icons and
 * progress and to redraw the list. The presenter is created first in onCreate, the views are bound
 * before the presenter reads the intent, and the push receiver is registered only between onResume
 * and onPause.
 */
package com.zenravel.argos.ui.subscribers.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.base.BaseSettingsActivity;
import com.zenravel.argos.ui.area.detail.AreasAdapter;
import com.zenravel.argos.ui.dialogs.ErrorStatusInfoDlg;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsPresenter;
import com.zenravel.argos.view.AnimatedImageView;
import com.zenravel.argos.view.EditTextDialog;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

import java.util.List;

public class SubscriberDetailActivityNew extends BaseSettingsActivity implements SubscriberDetailViewNew, AdapterView.OnItemClickListener, View.OnClickListener, EditTextDialog.EditTextDialogListener, AnimatedImageView.OnShowAlertListener {

    /**
     * Used as the broadcast action that the push receiver listens for while this screen is
     * resumed.
     */
    public static final String SUBSCRIBER_DETAIL_ACTIVITY_ID = "SubDetActID";

    private AreasAdapter adapter;

    private SubscriberDetailPresenterNew presenter;

    private LinearLayout llHeaderTexts;
    private TextView tvTitleHeader;
    private TextView tvSubtitleHeader;
    private AnimatedImageView imgAnimStatus;
    private ImageView imgCentralNoche;
    private ImageView imgCentralDesarmada;
    private ImageView imgCentralArmada;
    private ImageView imgCentralMore;
    private ImageView imgCentralMoreGallery;
    private ImageView imgCentralMoreZones;
    private ImageView imgCentralMoreOutputs;
    private ImageView imgCentralMoreEvents;
    private ImageView imgCentralMoreProg;
    private ImageView imgCentralMoreCode;
    private ImageView imgCentralMoreInvitations;

    private LinearLayout llCentralMore;
    private ProgressBar progressbarButtons;
    private LinearLayout llButtonsProgress;

    private SwipeMenuListView listAreas;
    private SwipeRefreshLayoutWrapper swipeContainer;
    /**
     * Stays null until the first onResume, and is replaced by a new instance on every resume;
     * refreshList checks it for null for that reason.
     */
    private PendingInvitationsPresenter invPresenter;



    private View headerView;

    ImageView disconnected;
    ImageView networkfailure;
    ImageView lowbattery;
    ImageView transmitterfailure;
    ImageView deprogrammedclock;
    ImageView alarm_memory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate, so getPresenter() already returns it while
        // the base class's onCreate runs.
        presenter = SubscriberDetailPresenterNew.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_detail2);
        configureSecondLevelActivity();

        // Must run before the adapter is set, because it looks up listAreas and swipeContainer; it
        // must also run before presenter.onCreate, which may call back into the view methods that
        // use the bound views.
        configureListView();
        presenter.onCreate(getIntent());

        // The adapter wraps the area list the presenter holds after reading the intent;
        // refreshList later calls notifyDataSetChanged to redraw it.
        adapter = new AreasAdapter(this, presenter.getAreas());
        listAreas.setAdapter(adapter);
        listAreas.setOnItemClickListener(this);

        if ("free".equals("free")) {
            // findViewById returns null when the layout has no ad view, so the request is made
            // only when the banner exists.
            AdView mAdView = (AdView) findViewById(R.id.adView);
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared while the screen is visible and set again in onStop; the flag lives on the
        // presenter, which reads it.
        presenter.flagCmdStopTimer = false;
    }

    @Override
    protected void onStop() {
        presenter.flagCmdStopTimer = true;

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        // Registered with a permission string, so only senders holding the app's PUSH_EVENTS
        // permission reach the receiver; onPause unregisters it, which keeps registration and
        // removal paired.
        registerReceiver(mMessageReceiver, new IntentFilter(SUBSCRIBER_DETAIL_ACTIVITY_ID), getPackageName() + ".permission.PUSH_EVENTS", null);
        // A fresh invitations presenter is created on each resume, and its refresh fills the list
        // that refreshList passes on to the main presenter.
        invPresenter = PendingInvitationsPresenter.getNewInstance(this, this);
        invPresenter.refresh();

    }

    // Messages have the form "<x><code>_<accountCode>"
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A message must split into exactly two parts on the underscore. One with no
            // underscore, or with more than one, is ignored.
            String[] cmds = intent.getStringExtra("message").split("_");
            if (cmds.length == 2) {
                // Broadcasts for other subscribers are dropped; only a second part equal to the
                // shown subscriber's account code goes on.
                if (cmds[1].equals(presenter.getSubscriber().accountCode)) {
                    // The first character of the first part is skipped. For example, "X609_1234"
                    // gives cmds {"X609", "1234"}, and substring(1) gives "609", which switches
                    // the gallery icon to its new-content image.
                    switch (cmds[0].substring(1)) {
                        case "609":
                            imgCentralMoreGallery.setImageResource(R.mipmap.ic_central_more_galeria_nuevo);
                            break;
                        // The empty cases fall through, so 130, 120, 121, 122 and 140 all end in
                        // presenter.setAlarm().
                        case "130":

                        case "120":

                        case "121":

                        case "122":

                        case "140":

                            presenter.setAlarm();
                            break;
                        case "003":
                            imgCentralMoreInvitations.setImageResource(R.mipmap.ic_central_more_invitations_nuevo);
                            break;
                        case "131":
                            presenter.setAlarm();
                            break;
                        default:
                            // Any code not listed above reloads the subscriber from the presenter.
                            presenter.refreshSubscriber();
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    private void configureListView() {
        findViews();
        // Setup refresh listener which triggers new data loading
        swipeContainer.configureListView(listAreas, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshSubscriber();
            }
        });
    }

    private void findViews() {
        // The layout is shared with SubscriberDetailActivity, whose part comes first in the swipe
        // container; that part is taken out, so the container pulls on this screen's part
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        swipeContainer.removeView(findViewById(R.id.layout_subscriber_detail));
        findViewById(R.id.layout_subscriber_detail_new).setVisibility(View.VISIBLE);
        listAreas = (SwipeMenuListView) findViewById(R.id.list_areas);

        llHeaderTexts = (LinearLayout) findViewById(R.id.ll_header_texts);
        tvTitleHeader = (TextView) findViewById(R.id.tv_header_title);
        tvSubtitleHeader = (TextView) findViewById(R.id.tv_header_subtitle);
        imgAnimStatus = (AnimatedImageView) findViewById(R.id.img_anim_status);
        imgAnimStatus.setOnShowAlertListener(this);

        imgCentralNoche = (ImageView) findViewById(R.id.img_central_noche);
        imgCentralDesarmada = (ImageView) findViewById(R.id.img_central_desarmada);
        imgCentralArmada = (ImageView) findViewById(R.id.img_central_armada);
        imgCentralMore = (ImageView) findViewById(R.id.img_central_more);
        llButtonsProgress = (LinearLayout) findViewById(R.id.ll_buttons_progress);
        progressbarButtons = (ProgressBar) findViewById(R.id.progressbar_buttons);

        llCentralMore = (LinearLayout) findViewById(R.id.ll_central_more);
        imgCentralMoreGallery = (ImageView) findViewById(R.id.img_central_more_gallery);
        imgCentralMoreZones = (ImageView) findViewById(R.id.img_central_more_zones);
        imgCentralMoreOutputs = (ImageView) findViewById(R.id.img_central_more_outputs);
        imgCentralMoreEvents = (ImageView) findViewById(R.id.img_central_more_events);
        imgCentralMoreProg = (ImageView) findViewById(R.id.img_central_more_prog);
        imgCentralMoreCode = (ImageView) findViewById(R.id.img_central_more_code);
        imgCentralMoreInvitations = (ImageView) findViewById(R.id.img_central_more_invitations);

        lowbattery = (ImageView) findViewById(R.id.img_low_battery);
        deprogrammedclock = (ImageView) findViewById(R.id.img_deprogramed_clock);
        networkfailure = (ImageView) findViewById(R.id.img_networkfailure);
        disconnected = (ImageView) findViewById(R.id.img_disconnected);
        alarm_memory = (ImageView) findViewById(R.id.img_alarmemory);
        transmitterfailure = (ImageView) findViewById(R.id.img_transmitterfailure);

        // Every view here gets this activity as its click listener, so onClick tells them apart by
        // view id. Each id must exist in the layout, or setOnClickListener fails on null.
        View[] clickables = {imgCentralNoche, imgCentralDesarmada, imgCentralArmada, imgCentralMore,
                imgCentralMoreGallery, imgCentralMoreZones, imgCentralMoreOutputs, imgCentralMoreEvents,
                imgCentralMoreProg, imgCentralMoreCode, imgCentralMoreInvitations,
                lowbattery, deprogrammedclock, networkfailure, disconnected, alarm_memory};
        for (View v : clickables) {
            v.setOnClickListener(this);
        }
    }


    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the adapter position into an index into the area list by removing header rows. For
        // example, with one header, position 3 becomes 2.
        int positionInList = position - listAreas.getHeaderViewsCount();

        switch (view.getId()) {
            case R.id.img_area_desarmada:
                // Area arm and disarm commands are refused with a toast when the stored role is
                // "installer" or "administrator"; any other role may send them.
                String role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                if (!role.equals("installer") && !role.equals("administrator")) {
                    presenter.onAreaDisarmedButtonClick(position);
                } else {
                    Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_area_armada:
                role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                if (!role.equals("installer") && !role.equals("administrator")) {
                    presenter.onAreaArmedButtonClick(position);
                } else {
                    Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Taps that did not land on an arm or disarm icon open the row, using the
                // header-free index.
                presenter.onListItemClick(positionInList);
                break;

        }
    }

    @Override
    public void setHeaderText(String title, String subTitle) {
        tvTitleHeader.setText(title);
        tvSubtitleHeader.setText(subTitle);
    }

    @Override
    public void setImageAnimForStatus(String alarmStr) {
        // Only "alarm" shows and starts the animation; any other value hides the view and clears
        // its image with resource 0.
        switch (alarmStr) {
            case "alarm":
                imgAnimStatus.setVisibility(View.VISIBLE);
                imgAnimStatus.setImageAnimForStatus(alarmStr);
                break;
            default:
                imgAnimStatus.setVisibility(View.INVISIBLE);
                imgAnimStatus.setImageResource(0);
        }

    }

    @Override
    public void setStatusIcons(boolean isNightModeSelected, boolean isDisarmedSelected, boolean isArmedSelected) {
        imgCentralNoche.setSelected(isNightModeSelected);
        imgCentralDesarmada.setSelected(isDisarmedSelected);
        imgCentralArmada.setSelected(isArmedSelected);
    }

    @Override
    public void setAllowedForInvitationIcons(boolean showGallery, boolean showZones, boolean showOutputs, boolean showEvents) {
        // Hidden icons use GONE, so the remaining icons in the drawer close up without gaps.
        imgCentralMoreGallery.setVisibility(showGallery ? View.VISIBLE : View.GONE);
        imgCentralMoreZones.setVisibility(showZones ? View.VISIBLE : View.GONE);
        imgCentralMoreOutputs.setVisibility(showOutputs ? View.VISIBLE : View.GONE);
        imgCentralMoreEvents.setVisibility(showEvents ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressButtons(boolean show) {
        // The button row and the spinner swap places. Both use INVISIBLE rather than GONE, so the
        // header keeps its height while a command runs.
        llButtonsProgress.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressbarButtons.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void showInvitationsIcon(boolean showInvitations) {
        imgCentralMoreInvitations.setVisibility(showInvitations ? View.VISIBLE : View.GONE);

    }


    @Override
    public void showProgramIcon(boolean showProgram) {
        imgCentralMoreProg.setVisibility(showProgram ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorStatus(List<String> errorStatus) {
        // Shares the fault-icon logic with SubscriberDetailActivity by passing it this screen's
        // six icons.
        SubscriberDetailActivity.showErrorIcons(errorStatus, alarm_memory, lowbattery, deprogrammedclock, networkfailure, transmitterfailure, disconnected);
    }

    @Override
    public void showEnterCodeDialog(String title, String message) {
        EditTextDialog enterCodeDialog = EditTextDialog.newInstance();
        enterCodeDialog.configure(title, message, this);
        // Numeric input with password masking. The typed code returns through onAccept, or
        // onCancel if the user dismisses, because this activity is passed as the dialog's
        // listener.
        enterCodeDialog.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        enterCodeDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void refreshList() {
        // Stops the pull-to-refresh spinner before redrawing the list with the presenter's current
        // areas.
        swipeContainer.setRefreshing(false);

        adapter.notifyDataSetChanged();
        // Invitations are handed to the main presenter only when the invitations presenter exists
        // and has at least one.
        if (invPresenter != null && invPresenter.getInvitations().size() > 0) {
            presenter.setInvitations(invPresenter.getInvitations());
        }
    }


    @Override
    public void onError(int errorCode, String error) {
        toast(error);
    }

    @Override
    public void setRefresing(boolean isRefreshing) {
        // Updates both the base class's refresh state and the swipe container's spinner.
        super.setRefresing(isRefreshing);
        swipeContainer.setRefreshing(isRefreshing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_low_battery:
                // A fault icon counts as active only when it carries an animation that has
                // started; a tap on a still icon does nothing. The dialog is shown before setInfo
                // fills its title, text and image.
                if (lowbattery.getAnimation()!= null && lowbattery.getAnimation().hasStarted() ) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.lowbattery_title, R.string.lowbattery_description,R.mipmap.ic_lowbattery);
                }
                break;
            case R.id.img_deprogramed_clock :
                if (deprogrammedclock.getAnimation()!= null && deprogrammedclock.getAnimation().hasStarted() ) {
                ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                esDlg.show();
                esDlg.setInfo(R.string.deprogrammedclock_title,R.string.deprogrammedclock_description,R.mipmap.ic_deprogrammedclock);
                }
                break;
            case R.id.img_networkfailure:
                if (networkfailure.getAnimation()!= null && networkfailure.getAnimation().hasStarted() ) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.network_failure_title,R.string.network_failure_description,R.mipmap.ic_networkfailure);
                }
                break;
            case R.id.img_disconnected:
                if (disconnected.getAnimation()!= null && disconnected.getAnimation().hasStarted() ) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.disconnected_title,R.string.disconnected_description,R.mipmap.ic_disconnected);
                }
                break;
            case R.id.img_alarmemory:
                if (alarm_memory.getAnimation()!= null && alarm_memory.getAnimation().hasStarted() ) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.alarm_memory_title,R.string.alarm_memory_description,R.mipmap.ic_alarmmemory);
                }
                break;
            case R.id.img_central_more:
                toggleMoreIconsVisibility();
                break;
            case R.id.img_central_noche:
                // Panel-wide commands are refused for the "installer" and "administrator" roles.
                // For other roles, the subscriber must also have at least one area; otherwise the
                // same privileges toast is shown.
                String role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                if (!role.equals("installer") && !role.equals("administrator")) {
                    if (presenter.getAreas().size() > 0) {
                        presenter.onNightModeButtonClick();
                    } else {
                        Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_central_armada:
                role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                if (!role.equals("installer") && !role.equals("administrator")) {
                    if (presenter.getAreas().size() > 0) {
                        presenter.onArmedButtonClick();
                    } else {
                        Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_central_desarmada:
                // The ringtone is stopped on every disarm tap, before the role check, so the sound
                // ends even when the command is refused.
                App.getRingTone().stop();
                role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                if (!role.equals("installer") && !role.equals("administrator")) {
                    if (presenter.getAreas().size() > 0) {
                        presenter.onDisarmedButtonClick();
                    } else {
                        Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.command_privileges_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_central_more_gallery:
                // Resets the icon from the new-content image that the receiver set for code 609
                // before opening the gallery.
                imgCentralMoreGallery.setImageResource(R.mipmap.ic_central_more_galeria);
                presenter.onGalleryClicked();
                break;
            case R.id.img_central_more_zones:
                presenter.onZonesClicked();
                break;
            case R.id.img_central_more_outputs:
                presenter.onOutputsClicked();
                break;
            case R.id.img_central_more_code:
                presenter.onPinCodeClicked();
                break;
            case R.id.img_central_more_invitations:
                // Resets the icon from the new-content image that the receiver set for code 003
                // before opening invitations.
                imgCentralMoreInvitations.setImageResource(R.mipmap.ic_central_more_invitations);
                presenter.onInvitationsClicked();
                break;
            case R.id.img_central_more_events:
                presenter.onEventsClicked();
                break;
            case R.id.img_central_more_prog:
                role = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                presenter.onProgramClicked();
                break;
            default:
                break;
        }

    }

    private void toggleMoreIconsVisibility() {
        // The selected state of the "more" icon acts as the open flag of the drawer: each tap
        // flips it, and the drawer is shown only while it is selected.
        imgCentralMore.setSelected(!imgCentralMore.isSelected());
        llCentralMore.setVisibility(imgCentralMore.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAccept(String editTextValue) {
        // Called by the PIN dialog from showEnterCodeDialog with the typed digits; the presenter
        // decides what to do with them.
        presenter.onPinIntroduced(editTextValue);
    }

    @Override
    public void onCancel() {
        presenter.onCancelPin();
    }

    @Override
    public void onShowAlert(boolean show) {
        listAreas.setActivated(show);
        adapter.showAreasAlert(show);
        int colorId = show ? R.color.background_2 : R.color.background_general;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
        getAppBarLayout().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
    }
}
