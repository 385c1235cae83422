/*
 * Lists selectable languages under a non-clickable intro header and lets the user toggle one. All
 * selection state lives in LangSelectPresenter, which this screen creates, sets up from the
 * launching intent and then reads for the adapter's list. Item clicks become list indexes passed
 * to the presenter, which flips the selection and calls refreshList back. The toolbar home button
 * and the back key both hand control to the presenter, which returns the chosen language as the
 * result and closes the screen.
 */
package com.zenravel.argos.ui.my_account.select_language;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;

public class LangSelectActivity extends BaseActivity implements LangSelectView, AdapterView.OnItemClickListener {

    private LangSelectPresenter presenter;

    private ListView listLangSelect;

    private LangSelectAdapter adapter;

    private void findViews() {
        listLangSelect = (ListView) findViewById(R.id.list_installations);
        listLangSelect.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so getPresenter already returns it if the base class asks
        // during its own onCreate.
        presenter = LangSelectPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_select);
        findViews();
        configureToolbar();
        configureSecondLevelActivity();
        configureListView();
        // Must run before the adapter is built: it marks the incoming selection on the same list
        // objects the adapter then shows.
        presenter.onCreate(getIntent());
        adapter = new LangSelectAdapter(this, presenter.getLanguages());
        listLangSelect.setAdapter(adapter);
    }

    private void configureListView() {
        View headerView = View.inflate(this, R.layout.view_header_intro, null);
        ((TextView)headerView.findViewById(R.id.tv_header_intro)).setText(R.string.select_language_intro);
        // Passing false makes the header unselectable, but it still takes position 0, so the first
        // language arrives in onItemClick as position 1 and becomes index 0.
        listLangSelect.addHeaderView(headerView, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            presenter.onSelectLanguagesFinish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        presenter.onSelectLanguagesFinish();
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
    public void onError(int errorType, String errorMessage) {
        toast(errorMessage);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions include the header view
        int realPosition = position - listLangSelect.getHeaderViewsCount();
        presenter.onSelectLanguagesListItemClick(realPosition);
    }
}
