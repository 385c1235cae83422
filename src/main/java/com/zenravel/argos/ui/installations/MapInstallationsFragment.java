/*
 * Plots the shared installation list as markers on a Google map, and opens an installation's
 * detail screen when its marker's info window is tapped. It first checks Google Play services and
 * shows the error dialog when they are not ready. The map is set up only after the check passes,
 * either at view creation or when the dialog returns RESULT_OK. Once the map is ready it adds one
 * pin per installation with a usable location, records which installation each marker id belongs
 * to, and fits the camera around all the pins.
 */
package com.zenravel.argos.ui.installations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFragment;
import com.zenravel.argos.model.Installation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapInstallationsFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener
{
	private static final int REQ_PLAY_SERVICES = 100;
	private InstallationsPresenter presenter;
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Marker id to installation; filled as pins are added and read when an info window is clicked.
	 */
	private Map<String, Installation> mapInstallationsMarkers = new HashMap<String, Installation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_installations_map, null);
		// Uses the shared presenter without registering a view, so no refresh reaches this
		// fragment. It plots the list as it stands when the map becomes ready.
		presenter = InstallationsPresenter.getSharedInstance(null, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		if (checkGooglePlayServices())
		{
			configureMapView();
		}
	}

	/**
	 * Returns true only for SUCCESS. Any other status shows the error dialog under
	 * REQ_PLAY_SERVICES, and the map is not built.
	 */
	private boolean checkGooglePlayServices()
	{
		boolean retValue = false;
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(getContext());
		if (statusCode != ConnectionResult.SUCCESS)
		{
			googleApiAvailability.showErrorDialogFragment(getActivity(), statusCode, REQ_PLAY_SERVICES);
		}
		else
		{
			retValue = true;
		}

		return retValue;
	}

	private void configureMapView()
	{
		mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				map = googleMap;
				// The info-window listener is set before the markers are added, so every pin
				// responds as soon as it appears.
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(true);
				map.setOnInfoWindowClickListener(MapInstallationsFragment.this);
				loadInstallations();
			}
		});
	}

	private void loadInstallations()
	{
		List<Installation> installations = presenter.getInstallations();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean atLeastOneLocation = false;
		if (installations != null)
		{
			for (Installation installation : installations)
			{
				// Installations with no location data or an invalid location get no marker.
				if (installation != null && installation.hasLocationData() && installation.hasValidLocation())
				{
					int resourceId = R.mipmap.ic_pin;
					Marker marker = map.addMarker(
							new MarkerOptions().position(new LatLng(installation.getLat(), installation.getLng()))
									.title(installation.Name).icon(BitmapDescriptorFactory.fromResource(resourceId)));
					builder.include(marker.getPosition());
					mapInstallationsMarkers.put(marker.getId(), installation);
					atLeastOneLocation = true;
				}
			}

			// The bounds are built only when at least one pin was added, because building an empty
			// LatLngBounds.Builder throws.
			if (atLeastOneLocation && map != null && builder != null)
			{
				LatLngBounds bounds = builder.build();
				// The padding keeps pins near the edge inside the visible area.
				int padding = getResources().getDimensionPixelSize(R.dimen.padding_makers_map);
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				map.animateCamera(cu);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_PLAY_SERVICES)
		{
			// Builds the map only if services now pass the check; otherwise it falls back to the
			// shared presenter's map/list menu handler.
			if (resultCode == Activity.RESULT_OK && checkGooglePlayServices())
			{
				configureMapView();
			}
			else
			{
				InstallationsPresenter.getSharedInstance(null, null).onMenuMapListClick();
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// Every marker was added by loadInstallations, so its id leads back to the installation it
		// was drawn for.
		presenter.launchInstallationDetailActivity(mapInstallationsMarkers.get(marker.getId()));
	}
}
