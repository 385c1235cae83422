/*
 * Loads the signed-in user's account, caches edits made in the form, turns map taps into the
 * user's address, and sends updates or deletions to the server through UserInteractor. refresh
 * reads the stored user id and fetches the user. The result lands in the user field, which every
 * later action reads, so saving, deleting and map taps do nothing until a fetch has delivered a
 * user. Saving sends a partial copy of the user, and success closes the activity. A validation
 * error shows the field errors and asks for the password, which setPassword writes into the cached
 * user before the next save.
 */
package com.zenravel.argos.ui.my_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.UserInteractor;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.ui.login.LoginPresenter;

import java.util.List;
import java.util.Map;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyAccountPresenter extends BasePresenter {

    /**
     * Request code handled in onActivityResult, which redisplays the cached user for it.
     */
    private static final int REQ_SELECT_LANG = 101;

    private MyAccountView view;

    /**
     * Last user delivered by the server; null until the first fetch completes, then changed in
     * place by cacheAccountData, onMapClick and setPassword.
     */
    private User user;
    private String originalLang;

    private final UserInteractor interactor;

    public static MyAccountPresenter getNewInstance(MyAccountView view, Context context) {
        return new MyAccountPresenter(view, context);
    }

    private MyAccountPresenter(MyAccountView view, Context context) {
        super(context, view);
        this.view = view;
        this.interactor = new UserInteractor(context, baseView);
    }

    public void onCreate() {
        refresh();
    }

    public void refresh() {
        // The id comes from the app's stored value rather than an argument, so refresh always
        // reloads the currently signed-in user.
        String userId = getApp().getStoredUserId();
        performGetUser(userId);
    }

    /**
     * Stores the user even when it is null. saveUserRemote and deleteUser do nothing until a user
     * has been loaded.
     */
    private void showUserData(User user) {
        this.user = user;
        if (user != null) {
            view.showAccountData(user);
            view.startMap(user.hasValidLocation());
        } else {
            view.startMap(false);
        }
    }

    /**
     * Only the fields copied here are sent, with the password that setPassword stored after a
     * validation error.
     */
    public void saveUserRemote() {
        if (user == null) return;
        baseView.showProgressDialog(context.getString(R.string.saving));
        // Fields not copied below are left as a new User has them, and the user's id travels as a
        // separate argument rather than inside this object.
        User updatedUser = new User();
        updatedUser.displayName = user.displayName;
        updatedUser.firstName = user.firstName;
        updatedUser.lastName = user.lastName;
        updatedUser.Phone1 = user.Phone1;
        updatedUser.Phone2 = user.Phone2;
        updatedUser.Addresses = user.Addresses;
        updatedUser.Avatar = user.Avatar;
        updatedUser.oldPasswd = user.oldPasswd;
        performUpdateUser(user._id, updatedUser);
    }

    private void performGetUser(String userId) {
        interactor.performGetUser(userId, new UserInteractor.UserCallback() {
            @Override
            public void onUserRetrieved(User user) {
                showUserData(user);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    private void performUpdateUser(String userId, User user) {
        interactor.performUpdateUser(userId, user, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError apiError) {
                // Both strings start empty so a null error, or a null type or message, reaches the
                // contains checks without throwing; lower-casing makes the match case-insensitive.
                String errorType = "", errorMsg = "";
                if (apiError != null) {
                    if (apiError.getErrorType() != null) errorType = apiError.getErrorType().toLowerCase();
                    if (apiError.getHumanError() != null) errorMsg = apiError.getHumanError().toLowerCase();
                }
                // For example a type of "InvalidApiToken" lower-cases to "invalidapitoken" and
                // matches, so that error returns here without field errors or the password dialog.
                if (errorType.contains("invalidapitoken") || errorMsg.contains("invalidapitoken")) {
                    return;
                } else {
                    handleFieldsErrors(apiError);
                    // Validation errors also open the password prompt, whose answer setPassword
                    // stores in the cached user for the next save.
                    if (apiError != null && apiError.isValidationError()) {
                        view.showValidationErrorsIntro(false, null);
                        view.showEnterPasswordDialog();
                    }
                }
            }
        });
    }

    public void deleteUser() {
        if (user == null) return;
        interactor.performDeleteUser(user._id, new BaseInteractorCallback() {

            @Override
            public void onSuccess() {
                // The token is removed before login is opened; commit writes the preference change
                // synchronously.
                App.getPrefs(context).edit().remove(App.SHARED_TOKEN).commit();
                context.startActivity(LoginPresenter.newLoginActivity(context));
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Sends each server field error to the view under its field name, one call per map entry; a
     * null error or one without field errors does nothing.
     */
    private void handleFieldsErrors(ApiError apiError) {
        if (apiError != null && apiError.hasFieldsErrors()) {
            Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
            for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
                view.onFieldValidationError(entry.getKey(), entry.getValue());
            }
        }
    }

    public void onMapClick(double lat, double lon) {
        if (user != null) {
            // The refresh indicator stays on until the geocoder answers; onError and onNext both
            // clear it.
            baseView.setRefresing(true);
            ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
            // Asks for at most one address at the tapped point; the lookup runs on the io
            // scheduler and results come back on the main thread so the view can be updated.
            Observable<List<Address>> reverseGeocodeObservable = locationProvider.getReverseGeocodeObservable(lat, lon, 1);
            reverseGeocodeObservable.
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Address>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            baseView.setRefresing(false);
                            baseView.toast(R.string.address_could_not_be_obtained);
                        }

                        @Override
                        public void onNext(List<Address> addresses) {
                            baseView.setRefresing(false);
                            if (addresses != null && !addresses.isEmpty()) {
                                // Only the first match is used. Locality and admin area fall back
                                // to their sub-levels when missing, so a result with no locality
                                // but a sub-locality passes the sub-locality in that slot.
                                Address address = addresses.get(0);
                                user.setAddressData(address.getAddressLine(0),
                                        address.getPostalCode(),
                                        address.getLocality() != null ? address.getLocality() : address.getSubLocality(),
                                        address.getAdminArea() != null ? address.getAdminArea() : address.getSubAdminArea(),
                                        address.getCountryName(),
                                        address.getAddressLine(0),
                                        String.valueOf(address.getLatitude()),
                                        String.valueOf(address.getLongitude()));
                                // Redisplaying runs startMap again with the updated user.
                                showUserData(user);
                            }
                        }
                    });
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case REQ_SELECT_LANG:
                showUserData(user);
                break;
        }
    }

    /**
     * Copies the form's profile fields into the cached user so saveUserRemote sends what was
     * typed; with no user loaded the values are dropped.
     */
    public void cacheAccountData(String displayName, String firstName, String lastName, String phone1,
                                 String phone2, String address, String zipCode, String city, String province,
                                 String country, String avatar) {
        if (user != null) {
            user.displayName = displayName;
            user.firstName = firstName;
            user.lastName = lastName;
            user.Phone1 = phone1;
            user.Phone2 = phone2;
            user.Avatar = avatar;
        }
    }

    /**
     * Stored as oldPasswd on the cached user, which saveUserRemote copies into the request; a user
     * must already be loaded when this is called.
     */
    public void setPassword(String password) {
        user.oldPasswd = password;
    }
}
