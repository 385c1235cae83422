/*
 * Shows a subscriber's zones as a checklist and returns the chosen ones to the caller. It creates
 * its own presenter, binds the adapter to the presenter's zones list and passes the launching
 * intent to the presenter. It refreshes on each resume so the list fills from the server. Row taps
 * toggle selection through the presenter, and back and toolbar home both end the screen through
 * onSelectZonesFinish, which sets the result.
 */
package com.zenravel.argos.ui.zone.select;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.zone.list.ZonesPresenter;
import com.zenravel.argos.ui.zone.list.ZonesView;

public class ZonesSelectActivity extends BaseActivity implements ZonesView, AdapterView.OnItemClickListener {

    //presenter
    private ZonesPresenter presenter;

    // Views
    private ListView listZones;


    // Adapters
    private ZonesSelectAdapter adapter;

    private void findViews() {
        listZones = (ListView) findViewById(R.id.list_installations);

        listZones.setOnItemClickListener(this);
    }

    @Override
    public void showvProDlg() {
        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();
    }
    /**
     * Overrides
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // getNewInstance gives this activity its own presenter and its own zones list.
        presenter = ZonesPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_items_select);
        findViews();
        configureToolbar();
        configureSecondLevelActivity();
        configureListView();

        // The adapter wraps the presenter's own list object, so notifyDataSetChanged in
        // refreshList shows whatever loadData put there.
        adapter = new ZonesSelectAdapter(this, presenter.getZones());
        listZones.setAdapter(adapter);

        // Reads the subscriber id before onResume triggers refresh, which needs it.
        presenter.onCreate(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refresh();
    }

    private void configureListView() {
        View headerView = View.inflate(this, R.layout.view_header_zone_select, null);
        // Adds a non-selectable header, which shifts list positions by one; onItemClick undoes the
        // shift.
        listZones.addHeaderView(headerView, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            presenter.onSelectZonesFinish();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }


    @Override
    public void onBackPressed() {
        // Back does not call super; the presenter sets the result and finishes the activity.
        presenter.onSelectZonesFinish();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int status, String message) {
        toast(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts a list position to a zone index, e.g. position 1 with one header is zone 0.
        presenter.onSelectZonesListItemClick(position - listZones.getHeaderViewsCount());
    }
}
