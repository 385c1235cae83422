/*
 * Shows one output with its name, description, activation switch and progress bar in a list
 * header, above a list of its zones. OutputPresenter owns the data: the adapter wraps the
 * presenter's own zone list, and the presenter fills the header and refreshes the list through the
 * OutputView methods. Switch changes, pull-to-refresh and each resume are passed to the presenter,
 * which fetches the output again. Admins also get swipe menus to edit or delete a zone.
 */
package com.zenravel.argos.ui.output.detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.output.create.CreateOutputPresenter;
import com.zenravel.argos.ui.zone.list.ZonesAdapter;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class OutputActivity extends BaseActivity implements OutputView,
        CompoundButton.OnCheckedChangeListener,
        SwipeMenuListView.OnMenuItemClickListener,
        View.OnClickListener {


    private TextView tvOutputName;
    private TextView tvOutputDescription;
    private LinearLayout llHeaderTexts;
    private SwitchCompat switchOutputStatus;
    private ProgressBar progressbarButtons;
    private OutputPresenter presenter;
    private ZonesAdapter adapter;
    private SwipeMenuListView listZones;
    private SwipeRefreshLayoutWrapper swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that getPresenter already returns it while the base
        // class runs its own onCreate.
        presenter = OutputPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_detail);

        findViews();
        configureSecondLevelActivity();
        configureListView();

        // The adapter wraps the presenter's list itself, so any clear, addAll or remove the
        // presenter makes shows up on the next refreshList.
        adapter = new ZonesAdapter(this, presenter.getZones());
        listZones.setAdapter(adapter);

        // Must follow configureListView, because loadData writes straight into the header views
        // found there, and the adapter above, which refreshList notifies.
        presenter.onCreate(getIntent());
    }

    private void findViews() {
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        listZones = (SwipeMenuListView) findViewById(R.id.list_zones);
    }

    private void configureListView() {

        // Only admins get the swipe menu and its click handler; for other users the rows offer no
        // edit or delete.
        if(Subscriber.isAdmin()){
            SwipeMenuCreator creator = getApp().getSwipeMenuCreator();
            listZones.setMenuCreator(creator);
            listZones.setOnMenuItemClickListener(this);
        }

        View headerView = View.inflate(this, R.layout.view_header_output, null);
        findHeaderViews(headerView);
        // The header is added as a non-selectable item, so it scrolls with the zones but is not
        // reported as a selectable row.
        listZones.addHeaderView(headerView, null, false);

        // Pulling down fetches the output again; the spinner is stopped in setOutputData and
        // setStatusIcons once the data arrives.
        swipeContainer.configureListView(listZones, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    private void findHeaderViews(View headerView) {
        tvOutputName = ((TextView) headerView.findViewById(R.id.tv_header_title));
        tvOutputDescription = ((TextView) headerView.findViewById(R.id.tv_header_subtitle));
        switchOutputStatus = ((SwitchCompat) headerView.findViewById(R.id.switch_output_status));
        llHeaderTexts = ((LinearLayout) headerView.findViewById(R.id.ll_header_texts));
        progressbarButtons = ((ProgressBar) headerView.findViewById(R.id.progressbar_buttons));


        // Tapping the header texts opens the edit screen, and toggling the switch goes to the
        // presenter.
        llHeaderTexts.setOnClickListener(this);
        switchOutputStatus.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume fetches the output again by id, which also picks up changes made on the edit
        // screen opened from the header.
        presenter.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires when setStatusIcons changes the switch from code. The presenter ignores
        // a value equal to the stored state, so resetting the switch does not send another update.
        presenter.onOutputStateChanged(isChecked);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setOutputData(String name, String description) {
        tvOutputName.setText(name);
        tvOutputDescription.setText(description);
        // New data means any pull-to-refresh has finished, so the spinner is stopped here.
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void setStatusIcons(boolean activated) {
        switchOutputStatus.setChecked(activated);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void showProgressButtons(boolean show){
        // The switch and the progress bar swap places. INVISIBLE keeps the switch's space, so the
        // header does not shift while the progress bar shows.
        switchOutputStatus.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressbarButtons.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int typeError, String errorMessage) {

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The menu item index picks the action: 0 edits and 1 deletes the zone at that position.
        // Any other index does nothing.
        switch(index){
            case 0:
                presenter.onEditZoneButtonClick(position);
                break;
            case 1:
                presenter.onDeleteZoneButtonClick(position);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_header_texts:
                // Opens the create/edit screen filled with the current output, using request code
                // 1.
                startActivityForResult(CreateOutputPresenter.newCreateOutputActivity(this,
                        presenter.getOutput()),
                        1);
                break;
        }
    }
}
