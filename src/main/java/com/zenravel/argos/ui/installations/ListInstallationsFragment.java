/*
 * Shows the shared installation list in a swipe-menu list with pull-to-refresh and search, and
 * always requests a banner ad. It registers itself with the shared InstallationsPresenter and
 * gives the adapter the presenter's own list object. It reloads through the presenter on resume,
 * on pull and on search, each time with the current search text. A row click opens details, the
 * map icon opens directions and the menu button toggles that row's swipe menu. Menu index 0 edits
 * the installation and index 1 asks for delete confirmation.
 */
package com.zenravel.argos.ui.installations;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFragment;
import com.zenravel.argos.ui.dialogs.ConfirmDlg;
import com.zenravel.argos.view.SearchEditText;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class ListInstallationsFragment extends BaseFragment implements InstallationsView,
		SwipeMenuListView.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener,
		SearchEditText.OnSearchListener
{
	private InstallationsPresenter presenter;
	private SwipeRefreshLayoutWrapper swipeContainer;
	private TextView tvNewInstallation;
	private SwipeMenuListView listInstallations;
	private InstallationsAdapter adapter;
	/**
	 * Position of the row whose swipe menu is open, or -1 when none is open.
	 */
	private int lastOpenItem = -1;
	private SearchEditText searchEdittext;

	private void findViews(View view)
	{
		searchEdittext = (SearchEditText) view.findViewById(R.id.search_edittext);
		listInstallations = (SwipeMenuListView) view.findViewById(R.id.list_installations);
		tvNewInstallation = (TextView) view.findViewById(R.id.tv_new_installation);
		swipeContainer = (SwipeRefreshLayoutWrapper) view.findViewById(R.id.swipe_container);

		tvNewInstallation.setOnClickListener(this);
		searchEdittext.setOnSearchListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_installations_list, null);
		// Registers this fragment as a view of the shared presenter; the null context is used only
		// if this call creates the presenter.
		presenter = InstallationsPresenter.getSharedInstance(this, null);

		findViews(view);
		configureListView();
		// The adapter holds the presenter's list object, so loads that clear and refill it appear
		// after notifyDataSetChanged.
		this.adapter = new InstallationsAdapter(getActivity(), presenter.getInstallations());
		listInstallations.setAdapter(adapter);
		listInstallations.setOnMenuItemClickListener(this);
		listInstallations.setOnItemClickListener(this);

		if ("free".equals("free"))
		{
			// Obtain the banner view.
			AdView mAdView = (AdView) view.findViewById(R.id.adView);

			// Request an ad.
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		return view;
	}

	@Override
	public void showvProDlg()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume with the current search text, so changes made on the create/edit
		// screen show up on return.
		presenter.onResume(getFilterText());
	}

	private void configureListView()
	{
		SwipeMenuCreator creator = baseActivity.getApp().getSwipeMenuCreator();
		listInstallations.setMenuCreator(creator);

		swipeContainer.configureListView(listInstallations, new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				presenter.onRefreshList(getFilterText());
			}
		});
	}

	private String getFilterText()
	{
		return searchEdittext.getText();
	}

	@Override
	public void showInstalacionesInMode(int modo)
	{
	}

	@Override
	public void refreshList()
	{
		// Stops the pull spinner before redrawing; this runs once per load and once more per
		// avatar answer.
		swipeContainer.setRefreshing(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(int code, String message)
	{
		// no implemented yet
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (view.getId())
		{
			case R.id.img_address_map_icon:
			{
				// The position is recomputed from the clicked view instead of using the position
				// argument.
				int itemNumber = listInstallations.getPositionForView(view);
				presenter.launchMapsDirections(itemNumber);
			}
				break;

			case R.id.img_open_swipe_menu:
			{
				// Opening a different row closes the previously open menu first, and clicking the
				// open row again closes it. For example, with lastOpenItem 2, a click on 5 closes
				// 2, opens 5 and stores 5; a second click on 5 closes it and stores -1.
				if (lastOpenItem > -1 && lastOpenItem != position)
				{
					listInstallations.smoothCloseMenu();
				}

				if (lastOpenItem != position)
				{
					listInstallations.smoothOpenMenu(position);
					lastOpenItem = position;
				}
				else
				{
					listInstallations.smoothCloseMenu();
					lastOpenItem = -1;
				}
			}
				break;
			default:
			{
				presenter.onListItemClick(position);
			}
				break;
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
	{
		switch (index)
		{
			case 0:
			{
				String idOwnerInst = presenter.getInstallationOwnerIdFromPosition(position);

				String currUserId = getPrefs().getString(App.SHARED_USER_ID, null);
				String userRole = getPrefs().getString(App.SHARED_ROLE, null);
				// Refused unless the user owns the installation or has the installer role. The
				// presenter then applies its own owner-or-superadministrator check before opening
				// the editor.
				if (!currUserId.equals(idOwnerInst) && !userRole.equals("installer"))
				{
					Toast.makeText(getContext(), R.string.command_privileges_error, Toast.LENGTH_LONG).show();
				}
				else
				{
					presenter.editInstallationFromPosition(position);
				}
			}
				break;

			case 1:
			{
				String idOwner = presenter.getInstallationOwnerIdFromPosition(position);
				String idUsr = getPrefs().getString(App.SHARED_USER_ID, null);

				// Nothing is deleted here; the dialog receives the presenter and the position and
				// acts on its own.
				final ConfirmDlg confDlg = new ConfirmDlg(getActivity());
				confDlg.show();

				String code = presenter.getInstNameFromPosition(position);
				confDlg.set_Title(R.string.confirmation_title);
				confDlg.set_Description(R.string.confirmation_ins_del);
				confDlg.set_Code(code);
				confDlg.set_Icon(R.mipmap.ic_installation_del);
				confDlg.setPresenter(presenter, position);
			}
				break;
		}
		return false;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_new_installation:
				presenter.onNewInstallationButtonClicked();
				break;
		}
	}

	@Override
	public void onSearch(String text)
	{
		// Search takes the same path as pull-to-refresh, so blank text loads the full list.
		presenter.onRefreshList(text);
	}
}
