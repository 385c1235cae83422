/*
 * Presents the installation list shared by the list and map screens. It fetches installations
 * through InstallationInteractor and keeps them in one static list, which the screens, the
 * adapters and the static lookups all read. When the data changes it tells every registered
 * InstallationsView to redraw. A full fetch also looks up each owner through UserInteractor and
 * copies the owner's avatar onto the installation, redrawing again as each answer arrives. It
 * starts the create/edit, subscribers and map-directions activities from list positions, and in
 * its selection role it remembers one installation id, marks it in the list and returns it to the
 * calling activity.
 */
package com.zenravel.argos.ui.installations;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InstallationInteractor;
import com.zenravel.argos.interactor.UserInteractor;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.ui.installations.create.CreateInstallationPresenter;
import com.zenravel.argos.ui.subscribers.list.SubscribersPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstallationsPresenter extends BasePresenter
{
	/**
	 * Request code for the create/edit activity; onSelectInstActivityResult takes a new selection
	 * only from results that carry this code.
	 */
	public static final int REQ_CODE_NEW_INSTALLATION = 500;
	public static final String EXTRA_INSTALLATION_ID = "extra_installation_id";
	public static final String EXTRA_INSTALLATION_NAME = "extra_installation_name";

	/**
	 * Singleton handed out by getSharedInstance; getNewInstance builds a separate presenter and
	 * never stores it here.
	 */
	private static InstallationsPresenter sInstance;
	/**
	 * Static, so every presenter instance and the static helpers getInstallationById and
	 * clearInstallations share one list. Loads clear and refill it in place, so adapters that were
	 * given this list object see each new load.
	 */
	private static List<Installation> installations = new ArrayList<Installation>();
	private final InstallationInteractor interactor;
	private final UserInteractor userInteractor;
	/**
	 * Avatars already fetched, keyed by owner id. It is emptied at the start of each full-list
	 * result, and an owner is requested only while no avatar for it is stored.
	 */
	private HashMap<String, String> avatarByUserId = new HashMap<String, String>();
	/**
	 * Installation to mark and return as the selection; set from an intent, a list click or an
	 * activity result.
	 */
	private String selectedInstallationId;

	public static final int MODE_LIST = 0;
	public static final int MODE_MAP = MODE_LIST + 1;
	/**
	 * Current display mode, toggled between MODE_LIST and MODE_MAP.
	 */
	private int modeShowInstalaciones = MODE_LIST;

	/**
	 * Views to notify; index 0 gets the pro dialog and index 1 gets the extra refresh in
	 * setRefresing.
	 */
	private final List<InstallationsView> views = new ArrayList<InstallationsView>();

	/**
	 * Filter used by the last fetch, reused to reload the same list after a delete.
	 */
	private String lastFilterText;

	private InstallationsPresenter(InstallationsView view, Context context)
	{
		super(context, view);
		views.add(view);
		this.interactor = new InstallationInteractor(context, baseView);
		this.userInteractor = new UserInteractor(context, baseView);
	}

	/**
	 * A call with a context (a new installations screen) creates the shared presenter with this view
	 * and context. Calls without one append a non-null view with no duplicate check, so a view passed
	 * twice is notified twice.
	 */
	public static InstallationsPresenter getSharedInstance(InstallationsView view, Context context)
	{
		if (sInstance == null || context != null)
		{
			sInstance = new InstallationsPresenter(view, context);
		}
		else if (view != null)
		{
			sInstance.addView(view);
		}

		return sInstance;
	}

	public static InstallationsPresenter getNewInstance(InstallationsView view, Context context)
	{
		return new InstallationsPresenter(view, context);
	}

	private void addView(InstallationsView view)
	{
		views.add(view);
	}

	public void clearViews()
	{
		views.clear();
	}

	/**
	 * Returns nothing: when more than one view is registered it keeps only the most recently added
	 * one. For example, views [A, B, C] become [C], while one or zero views are left as they are.
	 */
	public void keepOnlyLastView()
	{
		int lastViewItem = views.size();
		if (lastViewItem > 1)
		{
			InstallationsView lastView = views.get(lastViewItem - 1);
			clearViews();
			addView(lastView);
		}
	}

	public void onMenuMapListClick()
	{
		String userId = getPrefs().getString("com.zenravel.argos.shared_user_id", null);
		String role = getPrefs().getString("com.zenravel.argos.shared_role", null);

		if ("free".equals("free"))
		{
			if (views != null && views.get(0) != null)
			{
				views.get(0).showvProDlg();
			}
		}
		else
		{
			modeShowInstalaciones = (modeShowInstalaciones == MODE_LIST) ? MODE_MAP : MODE_LIST;
			for (InstallationsView view : views)
			{
				view.showInstalacionesInMode(modeShowInstalaciones);
			}
		}
	}

	public void onResume(String filterText)
	{
		getInstallationsRemote(filterText);
	}

	public void onRefreshList(String search)
	{
		getInstallationsRemote(search);
	}

	/**
	 * Stores the filter for later reloads, then uses the search endpoint only for non-blank text.
	 * Null, empty and whitespace-only text all load the full list.
	 */
	private void getInstallationsRemote(String filterText)
	{
		this.lastFilterText = filterText;
		if (filterText != null && !filterText.trim().isEmpty())
		{
			getInstallationsFiltered(filterText);
		}
		else
		{
			getInstallationsFullList();
		}
	}

	private void getInstallationsFullList()
	{
		interactor.getInstallations(new InstallationInteractor.InstallationListCallback()
		{
			@Override
			public void onInstallationsRetrieved(List<Installation> installations)
			{
				// Replace the contents rather than the list object, so the adapters keep reading
				// the same list.
				InstallationsPresenter.installations.clear();
				InstallationsPresenter.installations.addAll(installations);

				// Reapply the selection mark to the newly loaded objects.
				if (selectedInstallationId != null)
				{
					selectInstallationFromList();
				}

				// Each full load starts with an empty cache, so every owner is looked up again.
				avatarByUserId.clear();
				for (int itemCount = 0; itemCount < InstallationsPresenter.installations.size(); itemCount++)
				{
					final Installation myInst = InstallationsPresenter.installations.get(itemCount);

					final String keyUserId = myInst.Parent;
					if (!avatarByUserId.containsKey(keyUserId))
					{
						// Each lookup answers on its own. The avatar is written onto the
						// installation captured here, and the views refresh once per answer, even
						// when no avatar came back.
						userInteractor.performGetUser(keyUserId, new UserInteractor.UserCallback()
						{
							@Override
							public void onUserRetrieved(User user)
							{
								if (user != null && user.Avatar != null)
								{
									avatarByUserId.put(keyUserId, user.Avatar);
									myInst.ownerAvatar = user.Avatar;
								}
								refreshList();
							}

							@Override
							public void onError(ApiError apiError)
							{
								// empty method
							}
						});
					}
				}

				// This first refresh shows the list at once, before any avatar arrives.
				refreshList();
			}

			@Override
			public void onError(ApiError apiError)
			{

			}
		});
	}

	private void getInstallationsFiltered(String filterText)
	{
		interactor.getInstallationsFiltered(filterText, new InstallationInteractor.InstallationListCallback()
		{
			@Override
			public void onInstallationsRetrieved(List<Installation> installations)
			{
				// Filtered results skip the avatar lookups and do not reapply the selection mark.
				InstallationsPresenter.installations.clear();
				InstallationsPresenter.installations.addAll(installations);
				refreshList();
			}

			@Override
			public void onError(ApiError apiError)
			{

			}
		});
	}

	public void deleteInstallation(String id)
	{
		interactor.deleteInstallation(id, new BaseInteractorCallback()
		{
			@Override
			public void onSuccess()
			{
				// After the server confirms the delete, reload with the filter the list was last
				// fetched with.
				getInstallationsRemote(lastFilterText);
			}

			@Override
			public void onError(ApiError apiError)
			{

			}
		});
	}

	/**
	 * Linear search of the shared list by id; returns null when nothing matches, including when
	 * the list is empty.
	 */
	public static Installation getInstallationById(String id)
	{
		for (Installation installation : installations)
		{
			if (installation.getId().equals(id))
			{
				return installation;
			}
		}
		return null;
	}

	public static void clearInstallations()
	{
		installations.clear();
	}

	public List<Installation> getInstallations()
	{
		return installations;
	}

	public void onNewInstallationButtonClicked()
	{
		String role = getPrefs().getString(App.SHARED_ROLE, null);

		if (installations == null)
		{
			installations = new ArrayList<Installation>();
		}
		lauchNewOrEditInstallationActivity(null);
	}

	public void editInstallationFromPosition(int position)
	{
		String id = getInstallationIdFromPosition(position);
		Installation instToEdit = InstallationsPresenter.getInstallationById(id);

		String idUsr = getPrefs().getString(App.SHARED_USER_ID, null);
		String role = getPrefs().getString(App.SHARED_ROLE, null);

		// Only the owner or a superadministrator gets the edit screen; anyone else gets a
		// privileges toast.
		if (!instToEdit.Parent.equals(idUsr) && !role.equals("superadministrator"))
		{
			Toast.makeText(context, R.string.command_privileges_error, Toast.LENGTH_LONG).show();
		}
		else
		{
			lauchNewOrEditInstallationActivity(id);
		}
	}

	/**
	 * Returns an empty string rather than null when the item or its owner is missing. An
	 * out-of-range position throws from List.get.
	 */
	public String getInstallationOwnerIdFromPosition(int pos)
	{
		Installation installation = installations.get(pos);
		String res = "";
		if (installation != null && installation.Parent != null)
		{
			res = installation.Parent;
		}
		return res;
	}

	/**
	 * A null item gives an empty string, but a null Name is returned as null.
	 */
	public String getInstNameFromPosition(int pos)
	{
		Installation installation = installations.get(pos);
		String res = "";
		if (installation != null)
		{
			res = installation.Name;
		}
		return res;
	}

	public void deleteInstallationFromPosition(int position)
	{
		String id = getInstallations().get(position).getId();
		Installation instToDel = InstallationsPresenter.getInstallationById(id);

		String idUsr = getPrefs().getString(App.SHARED_USER_ID, null);
		String role = getPrefs().getString(App.SHARED_ROLE, null);

		// The list reloads only after the interactor reports success.
		deleteInstallation(id);
	}

	public String getInstallationIdFromPosition(int position)
	{
		return getInstallations().get(position).getId();
	}

	/**
	 * Opens the create/edit screen expecting a result under REQ_CODE_NEW_INSTALLATION; context
	 * must be an Activity or the cast throws.
	 */
	private void lauchNewOrEditInstallationActivity(String installationId)
	{
		Intent intent = CreateInstallationPresenter.newCreateInstallationActivity(context, installationId);
		((Activity) context).startActivityForResult(intent, REQ_CODE_NEW_INSTALLATION);
	}

	private void refreshList()
	{
		for (InstallationsView view : views)
		{
			view.refreshList();
		}
	}

	public void onListItemClick(int position)
	{
		Installation installation = getInstallations().get(position);
		launchInstallationDetailActivity(installation);
	}

	public void launchInstallationDetailActivity(Installation installation)
	{
		Intent intent = SubscribersPresenter.newSubscribersActivity(context, installation);
		context.startActivity(intent);
	}

	public void onCreateSelectInstallation(Intent intent)
	{
		// The preselected id is marked on the list when the next full load arrives.
		selectedInstallationId = intent.getStringExtra(EXTRA_INSTALLATION_ID);
	}

	/**
	 * Sets the flag on installations whose id equals selectedInstallationId and clears it on all
	 * others. With a null selection every flag becomes false, because equals(null) is false.
	 */
	private void selectInstallationFromList()
	{
		for (Installation installation : installations)
		{
			installation._selected_ = installation.getId().equals(selectedInstallationId);
		}
	}

	public void onSelectInstallationListItemClick(int position)
	{
		selectedInstallationId = installations.get(position).getId();
		selectInstallationFromList();
		refreshList();
	}

	public void onSelectInstActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or unrelated results keep the previous selection.
		if (requestCode == REQ_CODE_NEW_INSTALLATION && resultCode == Activity.RESULT_OK)
		{
			selectedInstallationId = data.getStringExtra(EXTRA_INSTALLATION_ID);
		}
	}

	public void onSelectInstallationFinish()
	{
		Intent data = new Intent();
		// Returns RESULT_OK even when nothing is selected, in which case the intent has no extras.
		// A selection not in the shared list (not loaded yet, or left out by a search) has no name.
		if (selectedInstallationId != null)
		{
			Installation selected = getInstallationById(selectedInstallationId);
			data.putExtra(EXTRA_INSTALLATION_ID, selectedInstallationId);
			data.putExtra(EXTRA_INSTALLATION_NAME, selected != null ? selected.Name : null);
		}

		Activity activity = (Activity) context;
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	public void launchMapsDirections(int positionInList)
	{
		Installation installation = installations.get(positionInList);
		lauchMapsDirections(context, installation.getLat(), installation.getLng());
	}

	public static void lauchMapsDirections(Context context, String idInst)
	{
		Installation inst = getInstallationById(idInst);
		lauchMapsDirections(context, inst.getLat(), inst.getLng());
	}

	/**
	 * Builds a maps URL. With a last known position it asks for directions from that position
	 * (saddr) to the installation (daddr); without one it only shows the destination. For example,
	 * destination 40.4,-3.7 with no fix gives the query q=40.4,-3.7.
	 */
	public static void lauchMapsDirections(Context context, double instLat, double instLng)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String bestProvider = locationManager.getBestProvider(criteria, true);
		Location myLocation = null;
		// The last known location is read only when a provider is enabled and both fine and coarse
		// location are granted; otherwise the route has no start point.
		if (bestProvider != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED)
		{
			myLocation = locationManager.getLastKnownLocation(bestProvider);
		}

		String baseSchema = "http://maps.google.com/maps?";
		String geoUri = baseSchema + "q=" + instLat + "," + instLng;
		if (myLocation != null)
		{
			double myLat = myLocation.getLatitude();
			double myLng = myLocation.getLongitude();
			geoUri = baseSchema + "saddr=" + myLat + "," + myLng + "&daddr=" + instLat + "," + instLng;
		}

		try
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(context, R.string.google_maps_app_not_found, Toast.LENGTH_LONG).show();
		}
	}

	public void setRefresing(boolean refrescando)
	{
		// Only the second registered view is refreshed, and only when refrescando is true and at
		// least two views exist.
		if (views != null && views.size() > 1 && refrescando)
		{
			views.get(1).refreshList();
		}
	}
}
