/*
 * Holds the Installation being created or edited and sits between the form screen and the
 * InstallationInteractor. loadInstallation must run first: it sets the installation field, either
 * new or looked up by id through InstallationsPresenter, which later methods write into or read.
 * Field text arrives through cacheInstallationData; a map tap starts a reverse geocode whose first
 * result overwrites the address data and refreshes the view; saveInstallationRemote chooses create
 * or update by whether the installation has an id. Success finishes the hosting activity, and a
 * server error for the name field is passed back to the view.
 */
package com.zenravel.argos.ui.installations.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InstallationInteractor;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.ui.installations.InstallationsPresenter;

import java.util.List;
import java.util.Map;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateInstallationPresenter extends BasePresenter {

    /**
     * Key compared in handleFieldsErrors; only field errors under exactly this key reach the view.
     */
    private final static String FIELD_NAME = "Name";

    private final InstallationInteractor interactor;
    private static CreateInstallationPresenter sInstance;
    private CreateInstallationView view;

    private Installation installation;

    /**
     * A null id opens the screen for a new installation; any other value opens it for editing that
     * installation.
     */
    public static Intent newCreateInstallationActivity(Context context,
                                                       String editInstallationId) {
        Intent intent = new Intent(context, CreateInstallationActivity.class);
        intent.putExtra(InstallationsPresenter.EXTRA_INSTALLATION_ID, editInstallationId);
        return intent;
    }

    /**
     * Returns a new presenter on every call, so each activity gets its own.
     */
    public static CreateInstallationPresenter getNewInstance(CreateInstallationView view, Context context) {
        return new CreateInstallationPresenter(view, context);
    }

    private CreateInstallationPresenter(CreateInstallationView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new InstallationInteractor(context, baseView);
    }

    public void onResume() {

    }

    public void loadInstallation(String installationId) {
        // The delete button is shown only when editing an existing installation.
        view.showDeleteButton(installationId != null);
        if (installationId == null) {
            installation = new Installation();
            view.startMap(false);
        } else {
            // Taken from InstallationsPresenter rather than loaded again; hasValidLocation decides
            // whether the map shows the saved pin or tries the device location.
            installation = InstallationsPresenter.getInstallationById(installationId);
            view.showInstallationData(installation);
            view.startMap(installation.hasValidLocation());
        }
    }

    public void cacheInstallationData(String name, String descrip,
                                      String address, String postalCode, String city, String town, String country, String location) {
        installation.Name = name;
        installation.Description = descrip;
        installation.setAddressData(address, postalCode, city, town, country, location);
    }

    public void cacheInstallationData(String name, String descrip) {

    }

    /**
     * Asks for at most one address; the lookup runs on the io scheduler and results arrive on the
     * main thread so the view can be updated. The refresh indicator stays on until onNext or
     * onError.
     */
    public void onMapClick(double lat, double lng) {
        baseView.setRefresing(true);
        final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
        Observable<List<android.location.Address>> geocodeObservable = locationProvider.getReverseGeocodeObservable(lat, lng, 1);
        geocodeObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<android.location.Address>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        baseView.setRefresing(false);
                        baseView.toast(R.string.address_could_not_be_obtained);
                    }

                    @Override
                    public void onNext(List<android.location.Address> addresses) {
                        baseView.setRefresing(false);
                        // A null or empty list changes nothing, so the form keeps its text and the
                        // marker stays at the tapped point.
                        if (addresses != null && !addresses.isEmpty()) {
                            /*
                            Extract the most important and needed data from the main address provided by the Service
                             */
                            android.location.Address address = addresses.get(0);
                            // Locality falls back to sub-locality and admin area to sub-admin area
                            // when the first is null; the full location string joins the first
                            // three address lines that the address has.
                            installation.setAddressData(address.getAddressLine(0),
                                    address.getPostalCode(),
                                    address.getLocality() != null ? address.getLocality() : address.getSubLocality(),
                                    address.getAdminArea() != null ? address.getAdminArea() :
                                            address.getSubAdminArea(),
                                    address.getCountryName(),
                                    address.getAddressLine(0) + (address.getAddressLine(1) != null ? ", " + address.getAddressLine(1) : "") +
                                            (address.getAddressLine(2) != null ? ", " + address.getAddressLine(2) : ""),
                                    String.valueOf(address.getLatitude()),
                                    String.valueOf(address.getLongitude()));
                            // The stored coordinates come from the returned address, not from the
                            // tapped point; showInstallationData then rewrites every field from
                            // the installation.
                            view.showInstallationData(installation);
                        }
                    }
                });
    }

    public void saveInstallationRemote() {
        baseView.showProgressDialog(context.getString(R.string.saving));
        // The progress dialog is shown before the request and is not dismissed here.
        if (installation.getId() != null) {
            performUpdateInstallation(installation.getId(), installation);
        } else {
            performCreateInstallation(installation);
        }
    }

    private void performCreateInstallation(Installation installation) {
        interactor.createInstallation(installation, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // Sets RESULT_OK with the installation's _id as the result extra before finishing.
                finishActivityAndReturnData();
            }

            @Override
            public void onError(ApiError apiError) {
                String errorType = "";
                String humanError = "";
                if (apiError != null) {
                    if (apiError.getErrorType() != null) {
                        errorType = apiError.getErrorType().toLowerCase();
                    }
                    if (apiError.getHumanError() != null) {
                        humanError = apiError.getHumanError().toLowerCase();
                    }
                }
                // Both strings are lowercased and a null becomes empty, so the token check ignores
                // case; every other error, including a null apiError, goes to handleFieldsErrors,
                // which ignores null.
                if (errorType.contains("invalidapitoken") || humanError.contains("invalidapitoken")) {
                    /*
                    Invalid API token errors are not treated as field errors.
                     */
                } else {
                    handleFieldsErrors(apiError);
                }
            }
        });
    }

    private void performUpdateInstallation(String installationId, Installation updatedInstallation) {
        interactor.performUpdateInstallation(installationId, updatedInstallation, new BaseInteractorCallback() {
            // Update success finishes without setting a result, unlike create.
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError apiError) {
                String errorType = "";
                String humanError = "";
                if (apiError != null) {
                    if (apiError.getErrorType() != null) {
                        errorType = apiError.getErrorType().toLowerCase();
                    }
                    if (apiError.getHumanError() != null) {
                        humanError = apiError.getHumanError().toLowerCase();
                    }
                }
                if (errorType.contains("invalidapitoken") || humanError.contains("invalidapitoken")) {
                    /*
                    Invalid API token errors are not treated as field errors.
                     */
                } else {
                    handleFieldsErrors(apiError);
                }
            }
        });
    }

    /**
     * Casts context to Activity, so the presenter must be built with an Activity, as
     * CreateInstallationActivity does.
     */
    private void finishActivityAndReturnData() {
        Intent data = new Intent();
        data.putExtra(InstallationsPresenter.EXTRA_INSTALLATION_ID, installation._id);
        Activity activity = ((Activity) context);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public void deleteInstallation() {
        interactor.deleteInstallation(installation.getId(), new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                Activity activity = ((Activity) context);
                // Sets a result code of its own rather than RESULT_OK before finishing.
                activity.setResult(1234);
                activity.finish();
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Only an error on the name field is shown; other field errors are dropped.
     */
    private void handleFieldsErrors(ApiError apiError) {
        if (apiError != null && apiError.hasFieldsErrors()) {
            Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
            for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
                if (entry.getKey().equals(FIELD_NAME)) {
                    view.onNameValidationError(entry.getValue());
                }
            }
        }
    }
}
