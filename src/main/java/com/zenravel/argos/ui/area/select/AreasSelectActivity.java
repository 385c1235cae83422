/*
 * Hosts the area selection list and hands all logic to AreasPresenter. It creates the presenter
 * before super.onCreate and builds the list with a header that is not selectable. It binds an
 * adapter to the presenter's own area list, and only then lets the presenter read the intent and
 * start loading. Back and the toolbar home button both finish through the presenter, so the
 * selection is returned either way.
 */
package com.zenravel.argos.ui.area.select;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;

public class AreasSelectActivity extends BaseActivity implements AreasView, AdapterView.OnItemClickListener {
    private ListView listAreas;
    private AreasSelectAdapter adapter;
    private AreasPresenter presenter;

    private void findViews() {
        listAreas = (ListView) findViewById(R.id.list_installations);
        listAreas.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = AreasPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_select);
        findViews();
        configureToolbar();
        configureSecondLevelActivity();
        configureListView();

        // The adapter wraps the presenter's list object itself, so refreshList needs only
        // notifyDataSetChanged after the presenter edits it.
        adapter = new AreasSelectAdapter(this, presenter.getAreas());
        listAreas.setAdapter(adapter);
        presenter.onCreate(getIntent());
    }

    private void configureListView() {
        View headerView = View.inflate(this, R.layout.view_header_intro, null);
        TextView tvHeaderIntro = (TextView) headerView.findViewById(R.id.tv_header_intro);
        tvHeaderIntro.setText(R.string.select_areas_invite_intro);
        // Passing false for isSelectable keeps the header from firing item clicks.
        listAreas.addHeaderView(headerView, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        if(itemId == android.R.id.home){
            presenter.onSelectAreasFinish();
            handled = true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        presenter.onSelectAreasFinish();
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
    public void onError(int code, String message) {
        toast(message);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header, so with one header, position 1 maps to areas index
        // 0.
        final int realPosition = position - listAreas.getHeaderViewsCount();
        presenter.onSelectAreasListItemClick(realPosition);
    }
}
