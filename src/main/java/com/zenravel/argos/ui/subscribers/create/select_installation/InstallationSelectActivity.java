/*
 * Lists installations so the user can pick one for a subscriber. InstallationsPresenter holds the
 * list and the selection logic. The activity forwards intent extras, list taps, the
 * new-installation header tap, results from launched screens and back or up navigation to it. It
 * redraws the list when the presenter calls refreshList. The adapter is built only after the
 * presenter has read the intent, from the list the presenter returns.
 */
package com.zenravel.argos.ui.subscribers.create.select_installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.installations.InstallationsView;

public class InstallationSelectActivity extends BaseActivity implements InstallationsView, AdapterView.OnItemClickListener, View.OnClickListener {

    private InstallationsPresenter presenter;
    private InstallationSelectAdapter adapter;
    private ListView listInstallattions;
    private TextView tvHeaderNewInstallation;

    private void findViews() {
        listInstallattions = (ListView) findViewById(R.id.list_installations);
        listInstallattions.setOnItemClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so getPresenter returns it from that point on.
        presenter = InstallationsPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_select);
        findViews();
        configureToolbar();
        configureSecondLevelActivity();
        configureListView();
        presenter.onCreateSelectInstallation(getIntent());

        // Built only after onCreateSelectInstallation has processed the intent.
        adapter = new InstallationSelectAdapter(this, presenter.getInstallations());
        listInstallattions.setAdapter(adapter);
    }

    private void configureListView() {
        View headerView = View.inflate(this, R.layout.view_header_installation_select, null);
        tvHeaderNewInstallation = (TextView) headerView.findViewById(R.id.tv_header_new_installation);
        tvHeaderNewInstallation.setOnClickListener(this);
        // Added as not selectable, so taps on the header reach its own click listener and not
        // onItemClick.
        listInstallattions.addHeaderView(headerView, null, false);
    }

    @Override
    public void showInstalacionesInMode(int mode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onSelectInstActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;
        if (item.getItemId() == android.R.id.home) {
            // Up and back both hand closing to the presenter; onBackPressed does not call super,
            // so the default finish does not run.
            presenter.onSelectInstallationFinish();
            action = true;
        } else {
            action = super.onOptionsItemSelected(item);
        }
        return action;
    }

    @Override
    public void onBackPressed() {
        presenter.onSelectInstallationFinish();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onError(int reqId, String errorMsg) {
        toast(errorMsg);
    }

    @Override
    public void showvProDlg() {
        //Not implemented
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, so it is subtracted: with one header, tapping position
        // 1 selects installation 0.
        presenter.onSelectInstallationListItemClick(position - listInstallattions.getHeaderViewsCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_new_installation:
                presenter.onNewInstallationButtonClicked();
                break;
        }
    }
}
