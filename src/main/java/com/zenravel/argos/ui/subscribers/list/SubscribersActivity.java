/*
 * Subscriber list of one installation: a header with its name and address (the pin opens
 * directions), the swipe list of its subscribers (menu 0 edits, 1 asks to delete), "new
 * subscriber" and pull to refresh. A row tap opens the panel detail through the presenter, a long
 * press opens the areas view. Pushes for one of these subscribers arrive as the "SubActID"
 * broadcast while the screen is shown. After a login, an installation with a single subscriber
 * opens it at once (firstTime).
 */
package com.zenravel.argos.ui.subscribers.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.base.BaseSettingsActivity;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ConfirmDlg;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.invitations.pending_list.PendingInvitationsPresenter;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class SubscribersActivity extends BaseSettingsActivity implements SubscribersView,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeMenuListView.OnMenuItemClickListener, View.OnClickListener {

    public static final String SUBSCRIBERS_ACTIVITY_ID = "SubActID";

    /**
     * Set by the login: the next load that finds a single subscriber opens it, once.
     */
    public static boolean firstTime;

    private SubscribersPresenter presenter;
    private SubscribersAdapter adapter;
    private SwipeMenuListView listSubscribers;
    private SwipeRefreshLayoutWrapper swipeContainer;
    private TextView tvTitleHeader;
    private TextView tvSubtitleHeader;
    private ImageView imgHeaderMap;
    /**
     * Adapter position of the row whose swipe menu is open, or -1 when none is open.
     */
    private int lastOpenItem = -1;

    private void findViews() {
        listSubscribers = (SwipeMenuListView) findViewById(R.id.list_subscribers);
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        findViewById(R.id.tv_new_subscriber).setOnClickListener(this);

        // One header row: the presenter takes list position 0 as the header
        View headerView = View.inflate(this, R.layout.view_header_subscribers, null);
        tvTitleHeader = (TextView) headerView.findViewById(R.id.tv_header_title);
        tvSubtitleHeader = (TextView) headerView.findViewById(R.id.tv_header_subtitle);
        imgHeaderMap = (ImageView) headerView.findViewById(R.id.img_header_map);
        imgHeaderMap.setOnClickListener(this);
        listSubscribers.addHeaderView(headerView, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = SubscribersPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribers);
        configureSecondLevelActivity();
        findViews();

        presenter.onCreate(getIntent());

        // The adapter holds the presenter's shared list, which each load refills in place
        adapter = new SubscribersAdapter(this, presenter.getSubscribers());
        listSubscribers.setAdapter(adapter);
        listSubscribers.setMenuCreator(getApp().getSwipeMenuCreator());
        listSubscribers.setOnMenuItemClickListener(this);
        listSubscribers.setOnItemClickListener(this);
        listSubscribers.setOnItemLongClickListener(this);
        swipeContainer.configureListView(listSubscribers, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshSubscribers();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        PendingInvitationsPresenter.getNewInstance(this, this).refresh();
        registerReceiver(mMessageReceiver, new IntentFilter(SUBSCRIBERS_ACTIVITY_ID), getPackageName() + ".permission.PUSH_EVENTS", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    // Messages have the form "<x><code>_<accountCode>[_<name>]"
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String[] cmds = message == null ? new String[0] : message.split("_");
            if (cmds.length < 2 || cmds[0].length() != 4) {
                return;
            }
            for (Subscriber subscriber : presenter.getSubscribers()) {
                if (cmds[1].equals(subscriber.accountCode)) {
                    // An activation of a panic or hold-up code is shown as an alarm at once;
                    // anything else reloads the list
                    if (cmds[0].charAt(0) == '1' && cmds[0].substring(1).matches("12[0-2]|13[0-6]")) {
                        subscriber.Status = "alarm";
                        adapter.notifyDataSetChanged();
                    } else {
                        presenter.refreshSubscribers();
                    }
                    return;
                }
            }
        }
    };

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.img_open_swipe_menu_subs:
                // The adapter forwards the menu button with the adapter position; the list opens
                // menus by list position, header included
                if (lastOpenItem > -1 && lastOpenItem != position) {
                    listSubscribers.smoothCloseMenu();
                }
                if (lastOpenItem != position) {
                    listSubscribers.smoothOpenMenu(position + listSubscribers.getHeaderViewsCount());
                    lastOpenItem = position;
                } else {
                    listSubscribers.smoothCloseMenu();
                    lastOpenItem = -1;
                }
                break;
            default:
                presenter.onListItemClick(position);
                break;
        }
    }

    /**
     * Opens the areas view of the subscriber under the same status and role rule as a row tap.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < listSubscribers.getHeaderViewsCount()) {
            return false;
        }
        presenter.onListItemClick(position, true);
        return true;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                String idOwner = presenter.getSubscriberOwnerIdFromPosition(position);
                String currUserId = App.getPrefs(this).getString(App.SHARED_USER_ID, null);
                String userRole = App.getPrefs(this).getString(App.SHARED_ROLE, null);
                // As for installations: the owner or an installer may edit
                if (!idOwner.equals(currUserId) && !App.ROLE_INSTALLER.equals(userRole)) {
                    toast(R.string.command_privileges_error);
                } else {
                    presenter.editSubscriberFromPosition(position);
                }
                break;
            case 1:
                // The dialog's views exist only once it is shown
                ConfirmDlg confDlg = new ConfirmDlg(this);
                confDlg.show();
                confDlg.set_Title(R.string.confirmation_title);
                confDlg.set_Description(R.string.confirmation_subs_del);
                confDlg.set_Code(presenter.getSubscriberCodeFromPosition(position));
                confDlg.set_Icon(R.mipmap.ic_bin);
                confDlg.setPresenter(presenter, position);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_new_subscriber:
                presenter.onNewSubscriberButtonClick();
                break;
            case R.id.img_header_map:
                presenter.onMapIconClick();
                break;
        }
    }

    @Override
    public void refreshList() {
        swipeContainer.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // After a login, a single subscriber is opened directly, through the row tap rules
        if (firstTime && presenter.uniqueSubscriber != null) {
            firstTime = false;
            presenter.onListItemClick(1);
        }
    }

    @Override
    public void showvProDlg() {
        new ProInfDlg(this).show();
    }

    @Override
    public void setHeaderText(String title, String address) {
        tvTitleHeader.setText(title);
        tvSubtitleHeader.setText(address);
        tvSubtitleHeader.setVisibility(address != null ? View.VISIBLE : View.GONE);
    }

    /**
     * A null drawable means the installation has no address, so there are no directions to ask.
     */
    @Override
    public void setHeaderImage(Drawable drawable) {
        imgHeaderMap.setImageDrawable(drawable);
        imgHeaderMap.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(int code, String message) {
        toast(message);
    }

    @Override
    public void setRefresing(boolean isRefreshing) {
        super.setRefresing(isRefreshing);
        swipeContainer.setRefreshing(isRefreshing);
    }
}
