/*
 * Hosts the setting picker. It owns the list and its intro header, forwards creation, row taps,
 * and back and home presses to SettingsPresenter, and redraws whenever the presenter asks through
 * SettingsView.
 */
package com.zenravel.argos.ui.zone.create.select_settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;

public class SettingsSelectActivity extends BaseActivity implements SettingsView, AdapterView.OnItemClickListener{

    private SettingsPresenter presenter;
    private ListView listSettings;
    private TextView tvHeaderIntro;
    private SettingsSelectAdapter adapter;

    private void findViews() {
        listSettings = (ListView) findViewById(R.id.list_installations);
        listSettings.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter exists before super.onCreate, so getPresenter already returns it while the
        // base class is being created.
        presenter = SettingsPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_select);

        findViews();
        configureToolbar();
        configureSecondLevelActivity();
        // The header must be built before presenter.onCreate writes the intro text into it, and
        // added before the adapter is set.
        configureListView();

        presenter.onCreate(getIntent());
        // The adapter wraps the presenter's own list, so refreshList only needs to notify it.
        adapter = new SettingsSelectAdapter(this, presenter.getSettings());
        listSettings.setAdapter(adapter);


    }

    private void configureListView() {
        View viewHeaderIntro = View.inflate(this, R.layout.view_header_intro, null);
        tvHeaderIntro = (TextView) viewHeaderIntro.findViewById(R.id.tv_header_intro);
        listSettings.addHeaderView(viewHeaderIntro, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home and back both return the selection through the presenter, which sets the
                // result and finishes the activity.
                presenter.onSelectSettingsFinish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // super is not called here, because the presenter finishes the activity itself after
        // setting the result.
        presenter.onSelectSettingsFinish();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void setHeaderIntroText(String text) {
        tvHeaderIntro.setText(text);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errorCode, String message) {
        toast(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header row. With one header, a tap on the first setting
        // arrives as 1 and becomes 0.
        position -= listSettings.getHeaderViewsCount();
        presenter.onSelectSettingsListItemClick(position);
    }
}
