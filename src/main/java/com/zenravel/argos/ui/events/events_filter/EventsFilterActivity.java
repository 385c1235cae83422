/*
 * Lists event types, each with an on/off switch, and reports each toggle to a shared
 * EventsFilterPresenter. onCreate gets the presenter before super.onCreate and lets it read the
 * launching intent. It then wraps the presenter's event-type list in an EventsFilterAdapter.
 * Because the adapter holds that same list, refreshList only has to notify it of changes. The
 * adapter forwards switch toggles as item clicks, which onItemClick turns into presenter calls.
 * onStop drops the shared presenter instance, and onResume asks the presenter to refresh.
 */
package com.zenravel.argos.ui.events.events_filter;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;

/**
 * Events filter Screen.
 */

public class EventsFilterActivity extends BaseModalActivity implements EventsFilterView, AdapterView.OnItemClickListener {

    private EventsFilterPresenter presenter;
    private EventsFilterAdapter adapter;
    private SwipeMenuListView listEventTypes;

    private void findViews() {

        listEventTypes = (SwipeMenuListView) findViewById(R.id.list_eventtypes);
    }

    @Override
    protected void onStop() {
        // Discards the shared presenter every time the screen stops, so a later getSharedInstance
        // call does not reuse this one.
        EventsFilterPresenter.delInstance();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        presenter = EventsFilterPresenter.getSharedInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_filter);

        findViews();
        configureToolbar();
        configureListView();

        // Runs before the adapter is built, so the presenter can prepare its event-type list from
        // the intent first.
        presenter.onCreate(getIntent());

        // The adapter keeps the presenter's own list, so any change the presenter makes shows up
        // after notifyDataSetChanged.
        adapter = new EventsFilterAdapter(this, presenter.getEventTypesList());
        listEventTypes.setAdapter(adapter);
        listEventTypes.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.refresh();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void configureListView() {

        findViews();

    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the ListView position into an index in the presenter's list by removing header
        // rows.
        int positionInList = position - listEventTypes.getHeaderViewsCount();

        // The adapter forwards a toggle by passing the switch itself as the clicked view, so only
        // clicks whose view id is the switch id count as filter changes. Ordinary row clicks fall
        // to default.
        switch (view.getId()) {

            case R.id.switch_events:
                SwitchCompat switchEvent = (SwitchCompat) view;
                boolean isChecked = switchEvent.isChecked();
                presenter.onEventTypeFilterChanged(positionInList, isChecked);
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshList() {
        // The data is the presenter's list itself, so a notify is enough to redraw.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onError(int typeError, String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void setRefresing(boolean isRefreshing) {
        super.setRefresing(isRefreshing);
    }
}
