/*
 * Shows a list of events that the presenter loads page by page, with from/to date fields, an event
 * code field, a search action and an event-type filter. The adapter wraps the presenter's own
 * event list, so the presenter fills that list and refreshList only redraws it. A first search
 * runs on create, and a Search tap clears the list and starts over. Scrolling down to the end asks
 * for the next page with the same criteria. In the free edition, date picking and code searches
 * open ProInfDlg instead.
 */
package com.zenravel.argos.ui.events;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.ui.dialogs.ProInfDlg;

public class EventsActivity extends BaseModalActivity implements EventsView, AdapterView.OnItemClickListener, View.OnClickListener {
    private EventsPresenter presenter;
    private EventsAdapter adapter;
    private ListView listEvents;
    private ImageView filterEvents;
    private EditText editCodeEvent;
    private TextView tvDateFrom;
    private TextView tvDateTo;
    private ProgressBar searchEvProgressBar;
    private TextView tvSearch;
    /**
     * True while the latest onScroll moved the first visible row further down than the previous
     * call did.
     */
    private boolean scrollingDown;
    /**
     * First visible row from the previous onScroll call, compared with the current one to detect
     * direction.
     */
    private int prevFirstVisibleItem;


    private void findViews() {
        listEvents = (ListView) findViewById(R.id.list_events);
        filterEvents = (ImageView) findViewById(R.id.img_filter_events);
        tvDateFrom = (TextView) findViewById(R.id.tv_date_from);
        tvDateTo = (TextView) findViewById(R.id.tv_date_to);
        editCodeEvent = (EditText) findViewById(R.id.edit_code_event);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        searchEvProgressBar = (ProgressBar) findViewById(R.id.events_search_in_process);
        tvDateFrom.setOnClickListener(this);
        tvDateTo.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        filterEvents.setOnClickListener(this);

    }

    @Override
    public void startSearchEvProgress() {
        searchEvProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopSearchEvProgress() {
        searchEvProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is fetched before super.onCreate, so getPresenter() already returns it
        // while the base class is creating.
        presenter = EventsPresenter.getSharedInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        findViews();
        configureToolbar();
        searchEvProgressBar.setVisibility(View.GONE);
        // This must follow findViews, which sets listEvents, and the presenter lookup, because the
        // adapter is built on presenter.getEvents().
        configureListView();
        prevFirstVisibleItem = 0;
        scrollingDown = false;
        presenter.onCreate(this.getIntent());
        prevFirstVisibleItem = 0;
        // The fields are read after presenter.onCreate, so any dates it writes through setFromDate
        // or setToDate go into the first search.
        String date1 = tvDateFrom.getText().toString();
        String date2 = tvDateTo.getText().toString();
        String code = editCodeEvent.getText().toString();
        presenter.clearList();
        // true is passed for a fresh search right after clearList. The scroll listener passes
        // false when it wants more rows appended.
        presenter.searchEvents(date1, date2, code, true);
    }

    @Override
    protected void onDestroy() {
        presenter.removeView(this);
        super.onDestroy();
    }

    @Override
    public void showvProDlg() {
        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();
    }

    private void configureListView() {
        adapter = new EventsAdapter(this, presenter.getEvents());
        listEvents.setAdapter(adapter);
        listEvents.setOnItemClickListener(this);
        listEvents.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10, visibleItemCount 8 and totalItemCount 18 give
                // lastItem 18. If the previous first row was 9, scrollingDown is true and another
                // page is requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (firstVisibleItem > prevFirstVisibleItem) {
                    scrollingDown = true;
                }
                else if (firstVisibleItem <= prevFirstVisibleItem) {
                    scrollingDown = false;
                }
                // Load more events when scrolling down past the end of the list
                if (firstVisibleItem > 0 && lastItem >= totalItemCount && scrollingDown) {
                    String date1 = tvDateFrom.getText().toString();
                    String date2 = tvDateTo.getText().toString();
                    String code = editCodeEvent.getText().toString();
                    presenter.searchEvents(date1, date2, code, false);
                }
                prevFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_date_from:
            case R.id.tv_date_to:
                // Free edition: date filtering is a pro feature
                if ("free".equals("free")) {
                    showvProDlg();
                } else {
                    // Entries 0, 1 and 2 are the year, month and day the picker opens on for the
                    // tapped field.
                    int[] yearMonthDay = presenter.getYearMonthDay(v.getId());
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // v is final, so this listener can pass the tapped field's id and the
                            // presenter knows which date was chosen.
                            presenter.onDateSet(v.getId(), year, monthOfYear, dayOfMonth);
                        }
                    }, yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);
                    datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    datePickerDialog.show();
                }
                break;
            case R.id.tv_search:
                // Resetting here makes the first scroll after a new search compare against the top
                // of the list.
                prevFirstVisibleItem = 0;
                String date1 = tvDateFrom.getText().toString();
                String date2 = tvDateTo.getText().toString();
                String code = editCodeEvent.getText().toString();
                // Free edition: searching by event code is a pro feature
                if (!code.equals("") && "free".equals("free")) {
                    showvProDlg();
                } else {
                    presenter.clearList();
                    presenter.searchEvents(date1, date2, code, true);
                }
                break;
            case R.id.img_filter_events:
                presenter.onEventTypesFilterClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void setFromDate(String date) {
        tvDateFrom.setText(date);
    }

    @Override
    public void setToDate(String date) {
        tvDateTo.setText(date);
    }

    @Override
    public void refreshList() {
        // The adapter holds the presenter's list itself, so notifying it is enough to show
        // whatever the presenter has changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEventDetail(Event event) {

    }

    @Override
    public void onError(int typeError, String errorMessage) {
        // Only the message is shown; typeError is not used here.
        toast(errorMessage);
    }

    @Override
    public void setRefresing(boolean refresing) {
        super.setRefresing(refresing);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the presenter owns, because the adapter wraps it
        // directly.
        presenter.onListItemClick( position);
    }
}
