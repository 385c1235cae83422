/*
 * Lists the subscriber's outputs with pull-to-refresh, an activation switch on each row and a
 * button to add an output. The shared OutputsPresenter instance owns the list that OutputsAdapter
 * wraps. Row taps and switch toggles both arrive in onItemClick. While the screen is in the
 * foreground, a broadcast receiver refreshes the list when a matching push message arrives. onStop
 * flags the presenter's timer to stop and calls delInstance.
 */
package com.zenravel.argos.ui.output.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class OutputsActivity extends BaseModalActivity
        implements OutputsView,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        SwipeMenuListView.OnMenuItemClickListener {

    /**
     * The broadcast action the receiver filters on. Senders must use this action and hold the
     * package's PUSH_EVENTS permission.
     */
    public static final String OUTPUTS_ACTIVITY_ID = "OutActID";

    private SwipeMenuListView listOutputs;
    private OutputsAdapter adapter;
    private OutputsPresenter presenter;
    private TextView tvNewOutput;
    private SwipeRefreshLayoutWrapper swipeContainer;

    // Refreshes the list when a broadcast for this subscriber is received.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is split on underscores, and only a four-part message whose third part
            // equals the subscriber id triggers a refresh. For example, "a_b_42_c" refreshes when
            // the id is "42"; "a_42_c" is ignored.
            String message = intent.getStringExtra("message");
            String[] stringTokens = message.split("_");
            if(stringTokens.length==4) {
                if (presenter.getSubscriberId().equals(stringTokens[2])) {
                    //atualizar a lista aqui
                    presenter.refresh();
                }
            }
        }
    };

    private void findViews() {
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        listOutputs = (SwipeMenuListView) findViewById(R.id.list_outputs);
        tvNewOutput = (TextView)findViewById(R.id.tv_new_output);
        tvNewOutput.setOnClickListener(this);
    }


    @Override
    protected void onStop() {
        // Both are done before super.onStop.
        presenter.flagCmdStopTimer=true;
        OutputsPresenter.delInstance();
        super.onStop();
    }

    @Override
    public void showvProDlg() {
        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Obtained before super.onCreate so that getPresenter already returns it during the base
        // class's onCreate.
        presenter = OutputsPresenter.getSharedInstance(this,this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outputs);
        findViews();
        configureToolbar();
        configureListView();
        presenter.onCreate(getIntent());
        adapter = new OutputsAdapter(this, presenter.getOutputs());
        listOutputs.setAdapter(adapter);

        listOutputs.setOnMenuItemClickListener(this);
        listOutputs.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refresh();

        // Register to receive messages.
        registerReceiver(mMessageReceiver, new IntentFilter(OUTPUTS_ACTIVITY_ID), getPackageName() + ".permission.PUSH_EVENTS", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    private void configureListView() {
        findViews();

        swipeContainer.configureListView(listOutputs, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes header rows so the position indexes the presenter's list. This class adds no
        // header, so the offset is 0 here.
        position = position - listOutputs.getHeaderViewsCount();
        // The adapter reports a switch toggle by passing the switch itself as the view, so the
        // view id separates toggles from taps on a whole row.
        switch(view.getId()) {
            case R.id.switch_output:
                boolean checked = ((SwitchCompat) view).isChecked();
                presenter.onOutputStateChanged(position, checked);
                break;
            default:
                presenter.onListItemClick(position);
                break;
        }
    }

    @Override
    public void refreshList() {
        // Stops any pull-to-refresh spinner before redrawing the rows.
        swipeContainer.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int typeError, String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void setRefresing(boolean refresing){
        super.setRefresing(refresing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_new_output:
                // With the stored role "user", the info dialog is shown instead. Otherwise at most
                // four outputs are allowed: with 4 in the list, 4 >= 4 shows the limit toast.
                String role = App.getPrefs(this).getString("com.zenravel.argos.shared_role",null);
                if("free".equals("free") && role.equals("user")){
                    ProInfDlg pDlg = new ProInfDlg(this);
                    pDlg.show();
                }else {
                    if (presenter.getOutputs().size() >= 4) {
                        Toast.makeText(this, getString(R.string.maxOutputsReached), Toast.LENGTH_LONG).show();
                    } else {
                        presenter.onNewOutputButtonClick();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch(index){
            default:
                break;
        }
        return false;
    }

}
