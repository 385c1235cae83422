/*
 * Lists a subscriber's invitations under accepted, pending and rejected tabs, with
 * pull-to-refresh, a swipe menu on each row and a button to create an invitation. The adapter
 * wraps the presenter's filtered list object. The presenter refills that list in place and calls
 * refreshList, which only has to notify the adapter. Each tab's tag holds the status string the
 * presenter filters on. Row taps open the detail screen, and the first swipe-menu item opens a
 * confirmation dialog that receives the presenter and the row position.
 */
package com.zenravel.argos.ui.invitations.list;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.ui.dialogs.ConfirmDlg;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class InvitationsActivity extends BaseModalActivity implements
		InvitationsView, AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener, TabLayout.OnTabSelectedListener {

	private InvitationsPresenter presenter;
	private SwipeRefreshLayoutWrapper swipeContainer;
	private SwipeMenuListView listInvitations;
	private TextView tvNewInvitation;
	private TabLayout tabLayout;

	/**
	 * Adapter position of the row whose swipe menu is open, or -1 when none is open.
	 */
	private int lastOpenItem = -1;

	private void findViews() {
		swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
		listInvitations = (SwipeMenuListView) findViewById(R.id.list_invitations);
		tvNewInvitation = (TextView) findViewById(R.id.tv_new_invitation);
		tabLayout = (TabLayout) findViewById(R.id.tabs);

		// The listener is attached before configureTabs adds the tabs, so the first tab added is
		// reported as selected and the presenter filters on its status.
		tabLayout.setOnTabSelectedListener(this);

		tvNewInvitation.setOnClickListener(this);
	}

	@Override
	public void showvProDlg() {

		ProInfDlg mdDlg = new ProInfDlg(this);
		mdDlg.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so getPresenter is not null while the base class sets up.
		presenter = InvitationsPresenter.getNewInstance(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitations);

		findViews();
		configureToolbar();
		configureListView();
		presenter.onCreate(getIntent());
		// The adapter keeps the presenter's filtered list object itself. Later refilters show up
		// through notifyDataSetChanged without setting a new adapter.
		adapter = new InvitationsAdapter(this, presenter.getInvitations());
		listInvitations.setAdapter(adapter);
		listInvitations.setOnItemClickListener(this);
		listInvitations.setOnMenuItemClickListener(this);
		configureTabs();
	}

	private void configureTabs() {
		tabLayout.addTab(tabLayout.newTab().setText(R.string.accepted).setTag(Invitation.STATUS_ACCEPTED));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.pending).setTag(Invitation.STATUS_PENDING));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.rejected).setTag(Invitation.STATUS_REJECTED));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A pull calls presenter.refresh; its success or error callback calls refreshList, which
		// stops the spinner.
		swipeContainer.configureListView(listInvitations,
				new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						presenter.refresh();

					}
				});
	}

	private void configureListView() {
		SwipeMenuCreator creator = getApp().getSwipeDeleteItem();
		listInvitations.setMenuCreator(creator);
		listInvitations.setOnMenuItemClickListener(this);

	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	// Handles taps on list items and on their swipe menu toggle
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Header rows are subtracted so the index matches the presenter's filtered list. The
		// swipe-menu calls below keep the raw list position.
		int positionInList = position - listInvitations.getHeaderViewsCount();
		switch (view.getId()) {
			case R.id.img_open_swipe_menu:
				// With the menu open on row 3, tapping row 5 closes row 3, opens row 5 and sets
				// lastOpenItem to 5. Tapping row 5 again closes it and resets lastOpenItem to -1.
				if (lastOpenItem > -1 && lastOpenItem != position) {
					listInvitations.smoothCloseMenu();
				}
				if (lastOpenItem != position) {
					listInvitations.smoothOpenMenu(position);
					lastOpenItem = position;
				} else {
					listInvitations.smoothCloseMenu();
					lastOpenItem = -1;
				}
				break;
			default:
				presenter.onListItemClick(positionInList);
				break;
		}
	}

	private InvitationsAdapter adapter;

	@Override
	public void refreshList() {
		// Stops the pull-to-refresh spinner before redrawing, so it also stops after a failed
		// fetch.
		swipeContainer.setRefreshing(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(int typeError, String errorMessage) {
		toast(errorMessage);
	}

	@Override
	public void setRefresing(boolean refresing) {
		super.setRefresing(refresing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_new_invitation:
				presenter.onNewInvitationButtonClick();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
			// Index 0 is the first swipe-menu item. Nothing is deleted here; the dialog is given
			// the presenter and position to act on.
			case 0:
				ConfirmDlg cmdDlg = new ConfirmDlg(this);
				cmdDlg.show();
				cmdDlg.set_Title(R.string.confirmation_title);
				cmdDlg.set_Description(R.string.confirmation_inv_del);
				cmdDlg.set_Code("");
				cmdDlg.set_Icon(R.mipmap.ic_installation_del);
				cmdDlg.setPresenter(presenter, position);
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// The tag is the Invitation status constant attached in configureTabs.
		presenter.onTabSelected((String)tab.getTag());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}


}
