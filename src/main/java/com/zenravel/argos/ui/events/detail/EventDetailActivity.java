/*
 * Shows the fields of one event and is driven by the shared EventsPresenter. onCreate gets the
 * presenter before super.onCreate, so the field is already set if the base class calls
 * getPresenter during its own creation. It then binds the views and asks the presenter for the
 * detail. showEventDetail writes into the views found by findViews, so it can only run after
 * onCreate has bound them. onDestroy removes this screen from the shared presenter so it no longer
 * receives callbacks. The list, date-range and progress callbacks of EventsView do nothing here,
 * because this screen has no list or date filter.
 */
package com.zenravel.argos.ui.events.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.events.EventsPresenter;
import com.zenravel.argos.ui.events.EventsView;

/**
 * Event Detail Screen.
 */

public class EventDetailActivity extends BaseModalActivity implements EventsView {

    private TextView tvEventSubscriberSerial;
    private TextView tvEventSource;
    private TextView tvEvent;
    private TextView tvEventSubscriberCode;
    private TextView tvEventArea;
    private TextView tvEventType;
    private TextView tvVersion;
    private TextView tvEventDescription;
    private TextView tvEventCreated;
    private TextView tvExtended;
    private TextView tvEventDate;

    private EventsPresenter presenter;


    /**
     * Binds every text view that showEventDetail fills. A view left out here would stay null and
     * make showEventDetail throw.
     */
    private void findViews() {

        tvEventSubscriberSerial = (TextView) findViewById(R.id.tv_serial);
        tvEventSource = (TextView) findViewById(R.id.tv_event_source);
        tvEventSubscriberCode = (TextView) findViewById(R.id.tv_subscriber_code);
        tvEventArea = (TextView) findViewById(R.id.tv_event_area);
        tvEvent = (TextView) findViewById(R.id.tv_event);
        tvEventType = (TextView) findViewById(R.id.tv_event_type);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvEventDescription = (TextView) findViewById(R.id.tv_event_description);
        tvEventCreated = (TextView) findViewById(R.id.tv_event_created);
        tvEventDate = (TextView) findViewById(R.id.tv_event_date);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The presenter is shared with the events list screen, and this call registers this
        // activity as one more of its views.
        presenter = EventsPresenter.getSharedInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        findViews();
        configureToolbar();


        // Must come after findViews, because the presenter's answer lands in showEventDetail,
        // which writes to the bound views.
        presenter.onCreateDetailEvent();

    }


    /**
     * Shows the pro info dialog.
     */

    @Override
    public void showvProDlg() {

        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so the shared presenter does not call back
        // into a destroyed screen.
        presenter.removeView(this);
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }


    /**
     * The detail screen has no date filter or list, so these EventsView callbacks are left empty.
     */
    @Override
    public void setFromDate(String fromDate) {

    }

    @Override
    public void setToDate(String toDate) {

    }

    @Override
    public void refreshList() {

    }


    @Override
    public void showEventDetail(Event event) {
        tvEventSubscriberSerial.setText(event.subscriberSerial);
        tvEventSource.setText(event.Source);
        tvEvent.setText(event.Event);
        tvEventSubscriberCode.setText(event.subscriberCode);
        tvEventArea.setText(event.areaRf);
        tvEventType.setText(event.Type);
        tvVersion.setText(event.Version);
        tvEventDescription.setText(event.Description);
        tvEventCreated.setText(event.Created);
        tvEventDate.setText(event.getFormattedCreatedDate());

    }

    @Override
    public void onError(int typeError, String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void setRefresing(boolean isRefreshing) {
        super.setRefresing(isRefreshing);
    }

    @Override
    public void startSearchEvProgress() {}

    @Override
    public void stopSearchEvProgress() {}
}
