/*
 * Shows one alarm subscriber (panel) and lets the user send commands to it: the whole panel, four
 * areas and night mode. The activity is the passive view of SubscriberDetailPresenter. The
 * presenter pushes state through the SubscriberDetailView callbacks, which swap icons, colours,
 * spinners and blinking error badges. User taps are passed back to presenter methods. PIN entry
 * goes out through EditTextDialog and returns in onAccept or onCancel, which read
 * lastButtonPressed to know which spinner to clear. While the activity is resumed, a broadcast
 * receiver takes pushed event messages for this subscriber's account code, updates the last-event
 * strip and asks the presenter to raise an alarm or refresh.
 */
package com.zenravel.argos.ui.subscribers.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.base.BaseSettingsActivity;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ErrorStatusInfoDlg;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsPresenter;
import com.zenravel.argos.util.SharedSettings;
import com.zenravel.argos.util.Util;
import com.zenravel.argos.view.AnimatedImageView;
import com.zenravel.argos.view.EditTextDialog;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as the presenter's view, the swipe-refresh listener, the single click listener for every
 * tappable widget, the PIN dialog listener and the alert listener that recolours the app bar.
 */
public class SubscriberDetailActivity extends BaseSettingsActivity implements SubscriberDetailView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EditTextDialog.EditTextDialogListener, AnimatedImageView.OnShowAlertListener {

    ///<editor-fold desc="---------- ATTRIBUTES ----------">
    public static final String SUBSCRIBER_DETAIL_ACTIVITY_ID = "SubDetActID";
    /**
     * Created in onCreate and used by almost every handler; the receiver and onClick call
     * getSubscriber() on it, so they rely on the presenter holding a subscriber by then.
     */
    private SubscriberDetailPresenter presenter;
    /**
     * Rebuilt on every onResume and null before the first one; refreshList checks for null before
     * reading its invitations.
     */
    private PendingInvitationsPresenter invPresenter;

    // Header
    private LinearLayout headerLayout;
    private TextView subscriberNameTextView;
    private TextView subscriberCodeTextView;
    private ImageView subscriberOwnerAvatarView;

    //last event from log
    private ImageView lastEventIcon;
    /**
     * Besides display, the text of this view and lastEventTime is the state that updateLastEvent
     * compares against to decide whether an event is new.
     */
    private TextView lastEventCode;
    private TextView lastEventTime;
    private TextView lastEventDesc;
    private LinearLayout lastEventContainerLayout;
    /**
     * Also works as a busy flag: both updateLastEvent and the receiver skip the slide-in while
     * this animation is still running.
     */
    private Animation nextAnimation;

    // labels to display errors and alarms
    ImageView alarm_memory, lowbattery, deprogrammedclock, networkfailure, disconnected, transmitterfailure;

    //Other data
    private boolean nightModeCmdDisabled;

    // ---- These are buttons (layouts of images with text) ----
    private ImageView subscriberView;
    private ImageView subscriberViewIcon;
    private ImageView area1View;
    private ImageView area2View;
    private ImageView area3View;
    private ImageView area4View;
    private ImageView nightModeView;
    /**
     * Arrows that step the horizontal row of configuration buttons by 140 pixels per tap.
     */
    private ImageView btn_left_scroll, btn_right_scroll;

    private TextView nightModeTextView;
    private TextView subscriberStatusTextView;
    private TextView area1TextView;
    private TextView area2TextView;
    private TextView area3TextView;
    private TextView area4TextView;

    private ProgressBar lastEventImgProgress;
    private ProgressBar lastEventCodeProgress;
    private ProgressBar lastEventDescProgress;
    private ProgressBar subscriberProgress;
    private ProgressBar nightModeProgress;
    private ProgressBar a1Progress;
    private ProgressBar a2Progress;
    private ProgressBar a3Progress;
    private ProgressBar a4Progress;

    /**
     * Holds the configuration buttons (zones, outputs, pictures, users, PIN, programming) that the
     * arrow buttons scroll.
     */
    private HorizontalScrollView config_btns_scrollView;

    /**
     * Slow endless spin for the panel icon in the steady states; built once in findViews and
     * reused by each status change.
     */
    private RotateAnimation rotateSubscriber;
    /**
     * Null until the first alarm status; it is kept so that a later non-alarm status can stop the
     * frame animation.
     */
    private AnimationDrawable centralInAlarmAnimation;

    private LinearLayout zonesLayout;
    private LinearLayout outputsLayout;
    private LinearLayout pinLayout;
    private LinearLayout usersLayout;
    private LinearLayout picturesLayout;
    private LinearLayout programmingLayout;

    /**
     * Its spinner is only a gesture cue; onRefresh and refreshList both hide it at once.
     */
    private SwipeRefreshLayoutWrapper swipeContainer;
    /**
     * Id of the last command widget tapped, or 0 before any. onCancel switches on it to hide the
     * matching spinner. It is never reset, so a later cancel hides the same spinner again.
     */
    private int lastButtonPressed;
    ///</editor-fold>

    ///<editor-fold desc="---------- OVERRIDES ----------">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fields are in a known state during any base-class
        // setup.
        lastButtonPressed = 0;
        // Night mode starts locked: taps on the night button are ignored until setNightModeView
        // gets an image other than the ic_mosca placeholder.
        nightModeCmdDisabled = true;
        // Created before super.onCreate, so getPresenter() already returns a non-null value while
        // the base activity initialises.
        presenter = SubscriberDetailPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        // Layout first, then view lookup; configureListView calls findViews, which needs the
        // inflated layout.
        setContentView(R.layout.activity_subscriber_detail2);
        configureSecondLevelActivity();
        configureListView();
        // Runs last, after every widget field is bound, so any view callback the presenter makes
        // while reading the intent writes to real views.
        presenter.onCreate(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter's flagCmdStopTimer is false while the activity is visible.
        presenter.flagCmdStopTimer = false;
    }

    @Override
    protected void onStop() {
        // Set to true before super.onStop, so the presenter sees the flag raised by the time the
        // activity is stopped.
        presenter.flagCmdStopTimer = true;
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // The presenter does the actual reload; the swipe spinner is hidden right away instead of
        // waiting for a result.
        presenter.refreshSubscriber();
        swipeContainer.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh invitations presenter each resume, so refreshList sees current invitations after
        // returning from other screens.
        invPresenter = PendingInvitationsPresenter.getNewInstance(this, this);
        invPresenter.refresh();
        // The receiver registration that follows demands the app's PUSH_EVENTS permission from
        // senders, so only broadcasts from holders of that permission reach mMessageReceiver.
        presenter.onResume();
        // registramos el receiver del messaging
        registerReceiver(mMessageReceiver, new IntentFilter(SUBSCRIBER_DETAIL_ACTIVITY_ID), getPackageName() + ".permission.PUSH_EVENTS", null);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registerReceiver in onResume, so push events are handled
        // only while the screen is in the foreground.
        super.onPause();
        // eliminamos el receiver del messaging
        unregisterReceiver(mMessageReceiver);
    }
    ///</editor-fold>

    ///<editor-fold desc="---------- CONFIG ----------">
    // find views
    private void findViews() {
        // Binds every widget field and attaches this activity as click listener. Each area image
        // is paired with its own spinner (a1Progress to a4Progress); onClick and onCancel address
        // them by that pairing.
        area1View = (ImageView) findViewById(R.id.img_area1);
        a1Progress = (ProgressBar) findViewById(R.id.cmd_area1_onrequest);
        area1View.setOnClickListener(this);

        area2View = (ImageView) findViewById(R.id.img_area2);
        area2View.setOnClickListener(this);
        a2Progress = (ProgressBar) findViewById(R.id.cmd_area2_onrequest);

        area3View = (ImageView) findViewById(R.id.img_area3);
        area3View.setOnClickListener(this);
        a3Progress = (ProgressBar) findViewById(R.id.cmd_area3_onrequest);

        area4View = (ImageView) findViewById(R.id.img_area4);
        area4View.setOnClickListener(this);
        a4Progress = (ProgressBar) findViewById(R.id.cmd_area4_onrequest);

        // The night button always gets a listener; whether a tap does anything is decided in
        // onClick by nightModeCmdDisabled.
        nightModeView = (ImageView) findViewById(R.id.img_night);
        nightModeView.setOnClickListener(this);
        nightModeProgress = (ProgressBar) findViewById(R.id.cmd_night_mode_onrequest);

        subscriberProgress = (ProgressBar) findViewById(R.id.cmd_subscriber_onrequest);

        subscriberView = (ImageView) findViewById(R.id.img_subscriber);
        subscriberView.setOnClickListener(this);
        subscriberViewIcon = (ImageView) findViewById(R.id.img_subscriber_icon);
        // One turn every 10000 ms around the view's centre (pivot 0.5 of its own size), repeated
        // forever; the linear interpolator keeps the speed constant across the loop.
        rotateSubscriber = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateSubscriber.setDuration(10000);
        rotateSubscriber.setRepeatCount(RotateAnimation.INFINITE);
        rotateSubscriber.setInterpolator(new LinearInterpolator());

        subscriberNameTextView = (TextView) findViewById(R.id.text_subscriber_name);
        subscriberCodeTextView = (TextView) findViewById(R.id.text_subscriber_code);
        subscriberOwnerAvatarView = (ImageView) findViewById(R.id.owner_avatar);

        area1TextView = (TextView) findViewById(R.id.cmd_a1_text);
        area2TextView = (TextView) findViewById(R.id.cmd_a2_text);
        area3TextView = (TextView) findViewById(R.id.cmd_a3_text);
        area4TextView = (TextView) findViewById(R.id.cmd_a4_text);

        lastEventCode = (TextView) findViewById(R.id.text_last_event_code);
        lastEventTime = (TextView) findViewById(R.id.text_last_event_time);
        lastEventDesc = (TextView) findViewById(R.id.text_last_event_desc);
        lastEventIcon = (ImageView) findViewById(R.id.img_last_event);

        nightModeTextView = (TextView) findViewById(R.id.cmd_night_mode_text);
        subscriberStatusTextView = (TextView) findViewById(R.id.cmd_subscriber_text);

        zonesLayout = (LinearLayout) findViewById(R.id.layout_zones);
        zonesLayout.setOnClickListener(this);

        outputsLayout = (LinearLayout) findViewById(R.id.layout_outputs);
        outputsLayout.setOnClickListener(this);

        picturesLayout = (LinearLayout) findViewById(R.id.layout_pictures);
        picturesLayout.setOnClickListener(this);

        usersLayout = (LinearLayout) findViewById(R.id.layout_users);
        usersLayout.setOnClickListener(this);

        pinLayout = (LinearLayout) findViewById(R.id.layout_pin);
        pinLayout.setOnClickListener(this);

        programmingLayout = (LinearLayout) findViewById(R.id.layout_programming);
        programmingLayout.setOnClickListener(this);

        // The duration set on the next line overrides whatever duration the event_to_right
        // resource defines, giving a 400 ms slide.
        nextAnimation = AnimationUtils.loadAnimation(this, R.anim.event_to_right);
        nextAnimation.setDuration(400);

        lastEventContainerLayout = (LinearLayout) findViewById(R.id.layout_last_event_container);
        lastEventContainerLayout.setOnClickListener(this);

        lastEventImgProgress = (ProgressBar) findViewById(R.id.progress_img_last_event);
        lastEventCodeProgress = (ProgressBar) findViewById(R.id.progress_text_last_event_code);
        lastEventDescProgress = (ProgressBar) findViewById(R.id.progress_text_last_event_desc);

        // The wrapper is cast from the layout, so R.id.swipe_container must be a
        // SwipeRefreshLayoutWrapper.
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        headerLayout = (LinearLayout) findViewById(R.id.subscriber_header_layout);
        headerLayout.setOnClickListener(this);

        // Botones para scrollear el Layout principal hacia la izquierda o derecha
        btn_left_scroll = (ImageView) findViewById(R.id.img_btn_left_scroll);
        // Both arrows route through onClick, which scrolls config_btns_scrollView by -140 or +140
        // pixels.
        btn_left_scroll.setOnClickListener(this);
        btn_right_scroll = (ImageView) findViewById(R.id.img_btn_right_scroll);
        btn_right_scroll.setOnClickListener(this);

        // Only a scroll target; it gets no listener of its own.
        config_btns_scrollView = (HorizontalScrollView) findViewById(R.id.subs_config_scrollview);

        alarm_memory = (ImageView) findViewById(R.id.img_alarmemory);
        lowbattery = (ImageView) findViewById(R.id.img_low_battery);
        deprogrammedclock = (ImageView) findViewById(R.id.img_deprogramed_clock);
        networkfailure = (ImageView) findViewById(R.id.img_networkfailure);
        transmitterfailure = (ImageView) findViewById(R.id.img_transmitterfailure);
        disconnected = (ImageView) findViewById(R.id.img_disconnected);
        // Five of the six error badges get a listener, matching the five badge cases in onClick;
        // transmitterfailure is left without one.
        for (ImageView icon : new ImageView[]{alarm_memory, lowbattery, deprogrammedclock, networkfailure, disconnected}) {
            icon.setOnClickListener(this);
        }
    }

    // list configuration
    private void configureListView() {
        // Placeholders show until the first real event arrives through updateLastEvent or the
        // receiver, which hide the spinners again.
        findViews();
        lastEventCode.setText("----");
        lastEventDesc.setText("----");
        lastEventTime.setText("--/--/-- --:--:--");
        lastEventCodeProgress.setVisibility(View.VISIBLE);
        lastEventImgProgress.setVisibility(View.VISIBLE);
        lastEventDesc.setVisibility(View.VISIBLE);
    }
    ///</editor-fold>

    ///<editor-fold desc="---------- SUBSCRIBER DETAIL VIEW ----------">
    @Override
    public BasePresenter getPresenter() {
        // Exposes the detail presenter to the base activity; invPresenter is not returned here.
        return presenter;
    }

    @Override
    public void setHeaderText(String title, String code) {
        // Both strings are shown as given, with no accent conversion as is done for area names.
        subscriberNameTextView.setText(title);
        subscriberCodeTextView.setText(code);
    }

    @Override
    public void setHeaderImage(Bitmap ownerAvatar) {
        // A null avatar leaves whatever image the view already shows.
        if (ownerAvatar != null) {
            subscriberOwnerAvatarView.setImageBitmap(ownerAvatar);
        }
    }

    @Override
    public void updateLastEvent(Event event) {
        // isInitialized() is false before the first start, so the first event always gets through;
        // after that, events arriving mid-slide are dropped rather than queued.
        if ((!nextAnimation.isInitialized() || nextAnimation.hasEnded())) {
            // Redraws only when the code or the formatted creation time differs from what is on
            // screen, so a repeated push of the same event does not replay the slide.
            if (!event.Event.equals(lastEventCode.getText()) || !event.getFormattedCreatedDate().equals(lastEventTime.getText())) {
                // The icon comes from the event code, and the three placeholder spinners from
                // configureListView are hidden before the new text is written.
                lastEventIcon.setImageResource(Event.getIconFromEventCode(event.Event));
                lastEventCodeProgress.setVisibility(View.INVISIBLE);
                lastEventImgProgress.setVisibility(View.INVISIBLE);
                lastEventDescProgress.setVisibility(View.INVISIBLE);
                lastEventCode.setText(event.Event);
                lastEventDesc.setText(event.Description);
                lastEventTime.setText(event.getFormattedCreatedDate());
                // The same slide-in is used by the receiver, so both paths share one busy state
                // through nextAnimation.
                lastEventContainerLayout.startAnimation(nextAnimation);
            }
        }
    }

    /**
     * Sets the background of one area button from its status string. status must be non-null, as
     * equals is called on it. Unknown strings, such as "disabled", get the ic_mosca placeholder.
     */
    private void setImageResourceForAreas(ImageView imgView, String status) {
        if (status.equals("armed")) //Armado
        {
            imgView.setBackgroundResource(R.drawable.ic_area_armada);
        } else if (status.equals("nightmode")) //Armado nocturno:
        {
            imgView.setBackgroundResource(R.drawable.ic_area_armada_nocturno);
        } else if (status.equals("disarmed")) //Desarmada
        {
            imgView.setBackgroundResource(R.drawable.ic_area_desarmada);
        } else if (status.equals("onrequest")) // en solicitud
        {
            //debo poner el progress, no imagen
        } else if (status.equals("alarm")) {
            // An area in alarm also hides the panel-level spinner, which may have been shown by a
            // pending panel command.
            imgView.setBackgroundResource(R.mipmap.ic_area_alarma);
            subscriberProgress.setVisibility(View.INVISIBLE);
        } else {
            // ic_mosca is the same image setNightModeView treats as "disabled", so it stands for
            // no usable state here too.
            imgView.setBackgroundResource(R.mipmap.ic_mosca);
        }
    }

    /**
     * Maps a panel status string to the main icon, overlay icon, spin and label. Java's switch on
     * a String throws NullPointerException for null. A string with no case changes nothing.
     */
    private void setImageResourceForSubscriber(String status) {
        // Four states keep the view spinning (disconnected/unknown, armed, disarmed,
        // partialarmed); the others call clearAnimation. "onrequest" leaves the icon as is and
        // only shows text and spinner.
        switch (status) {
            case "disconnected":
            case "unknown":
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_unknown_sinicono);
                subscriberViewIcon.setImageResource(R.mipmap.ic_central_disconnected);
                subscriberView.startAnimation(rotateSubscriber);
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_disconnected);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case "armed": //Armada
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_armada_sinicon);
                subscriberViewIcon.setImageResource(R.mipmap.ic_candado_armado);
                subscriberView.startAnimation(rotateSubscriber);
                subscriberProgress.setVisibility(View.INVISIBLE);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_armed);
                break;
            case "disarmed": //Desrmada
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_desarmada_sinicon);
                subscriberViewIcon.setImageResource(R.mipmap.ic_candado_desarmado);
                subscriberView.startAnimation(rotateSubscriber);
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_disarmed);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cmd_green));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case "partialarmed": //Armado nocturno:
                // partialarmed stops the alarm frames again here, even though
                // setSubscriberStatusIcon already did so for every non-"alarm" status.
                if (centralInAlarmAnimation != null)
                    centralInAlarmAnimation.stop();
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_armada_sinicon);
                subscriberViewIcon.setImageResource(R.mipmap.ic_nocturno); // Icono blanco, revisar si es o no correcto
                subscriberView.startAnimation(rotateSubscriber);
                subscriberProgress.setVisibility(View.INVISIBLE);
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_night_mode);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                break;
            case "entrytime": //Tiempo de entrada
            case "timeout":
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_exit);
                // Clearing the overlay drawable matters: the partial and timing states use a
                // single background image with nothing drawn on top.
                subscriberViewIcon.setImageDrawable(null);
                subscriberView.clearAnimation();
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_entryTime);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cmd_green));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case "onconfigurationrequest": //En configuracion
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_onconfigreq);
                subscriberViewIcon.setImageDrawable(null);
                subscriberView.clearAnimation();
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_configreq);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case "partialarmed75": // Armado parcial 75%.
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_armado_parcial75);
                subscriberViewIcon.setImageDrawable(null);
                subscriberView.clearAnimation();
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_partial_armed);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case "partialarmed50": // Armado parcial 50%.
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_armada_parcial50);
                subscriberViewIcon.setImageDrawable(null);
                subscriberView.clearAnimation();
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_partial_armed);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case "partialarmed25": // Armado parcial 25%.
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.mipmap.ic_central_armado_parcial25);
                subscriberViewIcon.setImageDrawable(null);
                subscriberView.clearAnimation();
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_partial_armed);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            // No icon change: the previous panel image stays while the spinner shows that a
            // command is pending. onClick shows that spinner too when a request is accepted.
            case "onrequest":
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_processing);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
                subscriberProgress.setVisibility(View.VISIBLE);
                break;
            case "alarm":
            case "firealarm":
                // The ringtone plays only if SharedSettings exists and its
                // AllowSoundRingTonesForAlarms option is on; tapping the panel icon in onClick
                // stops it.
                SharedSettings _set = SharedSettings.getInstance();
                if (_set != null && _set.AllowSoundRingTonesForAlarms)
                    App.getRingTone().play();
                subscriberView.setVisibility(View.VISIBLE);
                subscriberView.setBackgroundResource(R.drawable.ic_central_alarma);
                subscriberViewIcon.setImageDrawable(null);
                subscriberView.clearAnimation();
                // The cast needs R.drawable.ic_central_alarma to inflate to an AnimationDrawable
                // (an animation-list); any other drawable type would throw ClassCastException
                // here.
                centralInAlarmAnimation = (AnimationDrawable) subscriberView.getBackground();
                // Looping frames; a new drawable reference is kept on every alarm status, so the
                // stop in setSubscriberStatusIcon acts on the latest one.
                centralInAlarmAnimation.setOneShot(false);
                centralInAlarmAnimation.start();
                subscriberStatusTextView.setText(R.string.msg_cmd_subscriber_alarm);
                subscriberStatusTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void setNightModeView(int imgResource, int txtColor, int text, boolean progressVisibility) {
        // The ic_mosca image is the marker for "no night-mode command allowed"; any other image
        // unlocks the night button in onClick.
        if (imgResource == R.mipmap.ic_mosca) {
            nightModeCmdDisabled = true;
        } else {
            nightModeCmdDisabled = false;
        }

        // txtColor and text are resource ids, resolved here through ContextCompat and
        // setText(int).
        nightModeView.setBackgroundResource(imgResource);
        nightModeTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), txtColor));
        nightModeTextView.setText(text);
        // The spinner shows while a night-mode command is in progress; onCancel also hides it if
        // the PIN dialog is dismissed.
        if (progressVisibility) {
            nightModeProgress.setVisibility(View.VISIBLE);
        } else {
            nightModeProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAreaStatus(int id, String name, String status) {
        // Areas are numbered 1 to 4 to match the four fixed widgets; any other id is silently
        // ignored. All four cases apply the same rules to their own widgets.
        switch (id) {
            case 1:
                // For example, id 2 with "onrequest": the background is left unchanged, a2Progress
                // becomes visible and the label turns cmd_green.
                setImageResourceForAreas(area1View, status);
                // Only "onrequest" shows the spinner, so any later status from the presenter hides
                // it again.
                if (status.equals("onrequest")) {
                    a1Progress.setVisibility(View.VISIBLE);
                } else {
                    a1Progress.setVisibility(View.INVISIBLE);
                }
                // The name goes through Util.UpdateAccentsInStr before display; it must be
                // non-null like status.
                area1TextView.setText(Util.UpdateAccentsInStr(name));
                // White labels for armed, alarm and nightmode; all other statuses, including
                // unknown ones, use cmd_green.
                if (status.equals("armed") || status.equals("alarm") || status.equals("nightmode")) {
                    area1TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    area1TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cmd_green));
                }
                // A "disabled" area keeps its placeholder image but hides its label; INVISIBLE
                // keeps the layout space.
                if (status.equals("disabled")) {
                    area1TextView.setVisibility(View.INVISIBLE);
                } else {
                    area1TextView.setVisibility(View.VISIBLE);
                }
                break;
            // Same sequence as area 1, applied to the second area's widgets.
            case 2:
                setImageResourceForAreas(area2View, status);
                if (status.equals("onrequest")) {
                    a2Progress.setVisibility(View.VISIBLE);
                } else {
                    a2Progress.setVisibility(View.INVISIBLE);
                }
                area2TextView.setText(Util.UpdateAccentsInStr(name));
                if (status.equals("armed") || status.equals("alarm") || status.equals("nightmode")) {
                    area2TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    area2TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cmd_green));
                }
                if (status.equals("disabled")) {
                    area2TextView.setVisibility(View.INVISIBLE);
                } else {
                    area2TextView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                setImageResourceForAreas(area3View, status);
                if (status.equals("onrequest")) {
                    a3Progress.setVisibility(View.VISIBLE);
                } else {
                    a3Progress.setVisibility(View.INVISIBLE);
                }
                area3TextView.setText(Util.UpdateAccentsInStr(name));
                if (status.equals("armed") || status.equals("alarm") || status.equals("nightmode")) {
                    area3TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    area3TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cmd_green));
                }
                if (status.equals("disabled")) {
                    area3TextView.setVisibility(View.INVISIBLE);
                } else {
                    area3TextView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                setImageResourceForAreas(area4View, status);
                if (status.equals("onrequest")) {
                    a4Progress.setVisibility(View.VISIBLE);
                } else {
                    a4Progress.setVisibility(View.INVISIBLE);
                }
                area4TextView.setText(Util.UpdateAccentsInStr(name));
                if (status.equals("armed") || status.equals("alarm") || status.equals("nightmode")) {
                    area4TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {
                    area4TextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cmd_green));
                }
                if (status.equals("disabled")) {
                    area4TextView.setVisibility(View.INVISIBLE);
                } else {
                    area4TextView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void setSubscriberStatusIcon(String status) {
        // Any status other than "alarm" stops the previous alarm frames, including "firealarm",
        // which then starts a fresh animation in the switch below.
        if (!status.equals("alarm") && centralInAlarmAnimation != null) {
            centralInAlarmAnimation.stop();
        }
        // The stop must come first, so a new alarm animation is not stopped right after it starts.
        setImageResourceForSubscriber(status);
    }

    @Override
    public void setAllowedForInvitationIcons(boolean gallery, boolean zones, boolean outputs, boolean events) {
        // GONE rather than INVISIBLE, so hidden buttons free their space in the scrolling button
        // row.
        if (gallery) {
            picturesLayout.setVisibility(View.VISIBLE);
        } else {
            picturesLayout.setVisibility(View.GONE);
        }

        if (zones) {
            zonesLayout.setVisibility(View.VISIBLE);
        } else {
            zonesLayout.setVisibility(View.GONE);
        }

        if (outputs) {
            outputsLayout.setVisibility(View.VISIBLE);
        } else {
            outputsLayout.setVisibility(View.GONE);
        }

        // Events access is not hidden but made inert: without a listener, taps on the last-event
        // strip no longer reach onEventsClicked.
        if (events) {
            lastEventContainerLayout.setOnClickListener(this);
        } else {
            lastEventContainerLayout.setOnClickListener(null);
        }
    }

    @Override
    public void showInvitationsIcon(boolean show) {
        if (show) {
            usersLayout.setVisibility(View.VISIBLE);
        } else {
            usersLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgramIcon(boolean show) {
        // GONE removes the programming button from the scrolling row entirely.
        programmingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorStatus(List<String> errorStatus) {
        // The icon order here must match the code order in showErrorIcons: memory, battery, clock,
        // network, transmitter, disconnected.
        showErrorIcons(errorStatus, alarm_memory, lowbattery, deprogrammedclock, networkfailure, transmitterfailure, disconnected);
    }

    /**
     * The icons come in the order of the codes below; each blinks while the panel reports its
     * error (a blinking icon explains itself on a tap) and rests faded otherwise.
     */
    static void showErrorIcons(List<String> errorStatus, ImageView... icons) {
        // codes[i] belongs to icons[i]; a caller passing more than six icons would run past this
        // array.
        String[] codes = {Subscriber.ST_ERROR_ALARM_MEMORY, Subscriber.ST_ERROR_LOW_BATTERY, Subscriber.ST_ERROR_CLOCK,
                Subscriber.ST_ERROR_NETWORK_FAILURE, Subscriber.ST_ERROR_TX_FAILURE, Subscriber.ST_ERROR_DISCONNECTED};
        // A null list counts as no errors, so every icon goes to its resting alpha.
        for (int i = 0; i < icons.length; i++) {
            if (errorStatus != null && errorStatus.contains(codes[i])) {
                // An icon already blinking is left alone, so repeated status updates do not
                // restart the blink from full opacity.
                if (icons[i].getAnimation() == null) {
                    // Alpha 0.9 is the view's own opacity; the blink multiplies it from 1 down to
                    // 0 over 1000 ms and back (REVERSE), a 2-second cycle, forever.
                    icons[i].setAlpha(0.9F);
                    Animation blink = new AlphaAnimation(1, 0);
                    blink.setDuration(1000);
                    blink.setInterpolator(new LinearInterpolator());
                    blink.setRepeatCount(Animation.INFINITE);
                    blink.setRepeatMode(Animation.REVERSE);
                    icons[i].startAnimation(blink);
                }
            } else {
                // clearAnimation drops the animation, so getAnimation() is null again; a later
                // report restarts the blink, and onClick stops opening info dialogs for this icon.
                icons[i].clearAnimation();
                // Resting alpha: index 0, the alarm-memory badge, disappears fully (0), while the
                // others stay as faint 0.1 outlines.
                icons[i].setAlpha(i == 0 ? 0F : 0.1F);
            }
        }
    }

    @Override
    public void showEnterCodeDialog(String title, String message) {
        // This activity is passed as listener, so the dialog's result arrives in onAccept with the
        // PIN or in onCancel.
        EditTextDialog enterCodeDialog = EditTextDialog.newInstance();
        enterCodeDialog.configure(title, message, this);
        // numeric password input
        enterCodeDialog.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // A null tag: the dialog is not looked up again later; each call shows a new instance.
        enterCodeDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void refreshList() {
        // The swipe spinner is hidden even if there are no invitations to pass on.
        swipeContainer.setRefreshing(false);
        // Invitations go to the detail presenter only when the list is non-empty; with none, or
        // before the first onResume, the presenter keeps what it had.
        if (invPresenter != null && invPresenter.getInvitations().size() > 0) {
            presenter.setInvitations(invPresenter.getInvitations());
        }
    }

    @Override
    public void onError(int typeError, String errorMessage) {
        // typeError is ignored; every error is shown the same way, as a toast of the message.
        toast(errorMessage);
    }
    ///</editor-fold>

    ///<editor-fold desc="---------- UI EVENTS ----------">
    @Override
    public void onClick(View v) {
        // One dispatch for every listener set in findViews, keyed by view id.
        switch (v.getId()) {
            case R.id.layout_zones:
                presenter.onZonesClicked();
                break;
            case R.id.img_low_battery:
                // A badge opens its info dialog only while it is blinking; a faded or hidden badge
                // has no animation, so the tap does nothing. setInfo runs after show, on the
                // already-shown dialog.
                if (lowbattery.getAnimation() != null && lowbattery.getAnimation().hasStarted()) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.lowbattery_title, R.string.lowbattery_description, R.mipmap.ic_lowbattery);
                }
                break;
            case R.id.img_deprogramed_clock:
                if (deprogrammedclock.getAnimation() != null && deprogrammedclock.getAnimation().hasStarted()) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.deprogrammedclock_title, R.string.deprogrammedclock_description, R.mipmap.ic_deprogrammedclock);
                }
                break;
            case R.id.img_networkfailure:
                if (networkfailure.getAnimation() != null && networkfailure.getAnimation().hasStarted()) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.network_failure_title, R.string.network_failure_description, R.mipmap.ic_networkfailure);
                }
                break;
            case R.id.img_disconnected:
                if (disconnected.getAnimation() != null && disconnected.getAnimation().hasStarted()) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.disconnected_title, R.string.disconnected_description, R.mipmap.ic_disconnected);
                }
                break;
            case R.id.img_alarmemory:
                if (alarm_memory.getAnimation() != null && alarm_memory.getAnimation().hasStarted()) {
                    ErrorStatusInfoDlg esDlg = new ErrorStatusInfoDlg(this);
                    esDlg.show();
                    esDlg.setInfo(R.string.alarm_memory_title, R.string.alarm_memory_description, R.mipmap.ic_alarmmemory);
                }
                break;
            case R.id.subscriber_header_layout:
                presenter.editSubscriber();
                break;
            case R.id.layout_last_event_container:
                presenter.onEventsClicked();
                break;
            // A panel command: silences the alarm ringtone, clears the subscriber's alarmFlag, and
            // records the button for onCancel.
            case R.id.img_subscriber:
                App.getRingTone().stop();
                presenter.getSubscriber().alarmFlag = false;
                lastButtonPressed = R.id.img_subscriber;
                // false asks for the normal panel command; the night button calls the same method
                // with true. The spinner appears only if the presenter accepted the request.
                boolean res = presenter.requestNewStatusForSubscriber(false);
                if (res)
                    subscriberProgress.setVisibility(View.VISIBLE);
                break;
            // Area taps clear alarmFlag too, but only the panel tap stops the ringtone.
            case R.id.img_area1:
                presenter.getSubscriber().alarmFlag = false;
                lastButtonPressed = R.id.img_area1;
                boolean res1 = presenter.requestNewStatusForArea(1);
                if (res1)
                    a1Progress.setVisibility(View.VISIBLE);
                break;
            // Night mode does not clear alarmFlag, and it is skipped entirely while
            // nightModeCmdDisabled is true.
            case R.id.img_night:
                if (!nightModeCmdDisabled) {
                    lastButtonPressed = R.id.img_night;
                    boolean resNight = presenter.requestNewStatusForSubscriber(true);
                    if (resNight)
                        nightModeProgress.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_area2:
                presenter.getSubscriber().alarmFlag = false;
                lastButtonPressed = R.id.img_area2;
                boolean res2 = presenter.requestNewStatusForArea(2);
                if (res2)
                    a2Progress.setVisibility(View.VISIBLE);
                break;
            case R.id.img_area3:
                presenter.getSubscriber().alarmFlag = false;
                lastButtonPressed = R.id.img_area3;
                boolean res3 = presenter.requestNewStatusForArea(3);
                if (res3)
                    a3Progress.setVisibility(View.VISIBLE);
                break;
            case R.id.img_area4:
                presenter.getSubscriber().alarmFlag = false;
                lastButtonPressed = R.id.img_area4;
                boolean res4 = presenter.requestNewStatusForArea(4);
                if (res4)
                    a4Progress.setVisibility(View.VISIBLE);
                break;
            case R.id.img_btn_left_scroll:
                // Negative x scrolls the button row left by 140 pixels; the right arrow uses +140.
                config_btns_scrollView.smoothScrollBy(-140, 0);
                break;
            case R.id.layout_pictures:
                presenter.onGalleryClicked();
                break;
            case R.id.layout_outputs:
                presenter.onOutputsClicked();
                break;
            case R.id.layout_users:
                presenter.onInvitationsClicked();
                break;
            case R.id.layout_pin:
                presenter.onPinCodeClicked();
                break;
            case R.id.layout_programming:
                presenter.onProgramClicked();
                break;
            case R.id.img_btn_right_scroll:
                config_btns_scrollView.smoothScrollBy(140, 0);
                break;
        }
    }

    @Override
    public void onAccept(String pin) {
        // Only the PIN is forwarded; the presenter is expected to know which command it belongs
        // to.
        presenter.onPinIntroduced(pin);
    }

    @Override
    public void onCancel() {
        // Hides only the spinner of the last command tapped; with lastButtonPressed still 0, no
        // case matches and only the presenter is told.
        switch (lastButtonPressed) {
            case R.id.img_subscriber:
                subscriberProgress.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_area1:
                a1Progress.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_night:
                nightModeProgress.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_area2:
                a2Progress.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_area3:
                a3Progress.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_area4:
                a4Progress.setVisibility(View.INVISIBLE);
                break;
        }
        // The presenter is told after the spinner is cleared, whichever button it was.
        presenter.onCancelPin();
    }
    ///</editor-fold>

    ///<editor-fold desc="---------- BROADCAST RECEIVER ----------">
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Expects a "message" extra of the form "<one char><event code>_<account code>", for
        // example "X130_1234". getStringExtra returns null if the extra is absent, and split would
        // then throw. Messages with fewer than two tokens, or for another account, are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // obtenemos el mensaje
            String[] stringTokens = intent.getStringExtra("message").split("_");
            // comprobamos si el mensaje está enviado a este subscriber
            if (stringTokens.length >= 2 && stringTokens[1].equals(presenter.getSubscriber().accountCode)) {
                // The first character of token 0 is dropped before matching; for "X130_1234" the
                // switch sees "130" and calls setAlarm.
                switch (stringTokens[0].substring(1)) {
                    // These two codes make no presenter call; only the last-event strip below is
                    // updated.
                    case "609":
                    case "003":

                        break;
                    // These six codes make the presenter raise the alarm instead of doing a plain
                    // refresh.
                    case "120":
                    case "121":
                    case "122":
                    case "130":
                    case "140":
                    case "131":
                        presenter.setAlarm();
                        break;
                    // Every other code for this account triggers a full reload through the
                    // presenter.
                    default:
                        presenter.refreshSubscriber();
                        break;
                }

                // actualizamos el last event con el evento recibido en el intent
                lastEventIcon.setImageResource(Event.getIconFromEventCode(stringTokens[0]));
                // The icon and code use the full token 0 with its first character, while the
                // description lookup below uses the code without it.
                lastEventCode.setText(stringTokens[0]);
                // The description comes from the code alone, not from the message, so it needs
                // context for resource lookup.
                Event lastEventInfo = Event.getInfoFromCode(stringTokens[0].substring(1), context);
                lastEventDesc.setText(lastEventInfo.Description);
                // The shown time is when this device received the broadcast, not a time carried in
                // the message.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
                String timeStamp = sdf.format(new Date());

                // Code, icon and description are written even during a slide, but the time,
                // spinners and animation are only updated when no slide is running, so a busy
                // strip can briefly show a new code with the old time.
                if (!nextAnimation.isInitialized() || nextAnimation.hasEnded()) {
                    lastEventTime.setText(timeStamp);
                    lastEventCodeProgress.setVisibility(View.INVISIBLE);
                    lastEventImgProgress.setVisibility(View.INVISIBLE);
                    lastEventDescProgress.setVisibility(View.INVISIBLE);
                    lastEventContainerLayout.startAnimation(nextAnimation);
                }
            }
        }
    };
    ///</editor-fold>

    @Override
    public void onShowAlert(boolean showAlert) {
        // Picks background_2 while an alert is shown and background_general otherwise.
        int colorId;
        if(showAlert){
            colorId = R.color.background_2;
        }else{
            colorId = R.color.background_general;
        }
        // Both the action bar and the base class's app bar are recoloured, so they stay the same
        // colour.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
        getAppBarLayout().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
    }
}
