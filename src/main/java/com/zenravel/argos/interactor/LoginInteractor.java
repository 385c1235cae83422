/*
 * Handles the sign-in server calls: login, registration, resending the activation mail, and
 * password recovery, update and reset. It also fetches four setting lists once and caches them in
 * shared preferences. Each call first gates on isConnected, or for the password update on
 * getTokenAndCheck. It then shows a progress dialog or the refresh indicator on baseView and sends
 * a request built from its arguments through AuthApi or UserApi. The request runs on a new thread
 * and is observed on the Android main thread. There the callback receives the parsed result or the
 * ApiError produced by handleError, and actionTerminate runs on termination.
 */
package com.zenravel.argos.interactor;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.api.AuthApi;
import com.zenravel.argos.api.UserApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Setting;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.auth.Auth;
import com.zenravel.argos.model.auth.AuthRequest;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.util.Util;

import java.util.Locale;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginInteractor extends BaseInteractor {

    /**
     * Setting labels fetched by getSettings; each entry is sent as the label to performGetSettings
     * and also forms the suffix of the preference key its result is stored under.
     */
    private String[] settingsTypes = { "deviceType", "zoneType", "linkZone", "subscriberType"};

    public LoginInteractor(Context context, BaseView baseView) {

        this.baseView = baseView;
        this.context = context;
    }

    /**
     * Starts one independent request per entry of settingsTypes, four in all, each subscribed on
     * its own new thread. Results may be stored in any order, and a failure for one type does not
     * stop the others. Nothing signals when all of them have finished.
     */
    public void getSettings(){

        // Built with a null view, so no progress indicator comes from here. SettingInteractor
        // sends nothing unless its getTokenAndCheck yields a token, so this method only has an
        // effect once a session token is available.
        final SettingInteractor settingInteractor = new SettingInteractor(context, null);

        for (int i=0; i< settingsTypes.length; i++) {

            // Copied into a final local so each anonymous callback stores its result under its own
            // type rather than one read from the loop index later.
            final String settingType = settingsTypes[i];

            settingInteractor.performGetSettings(settingType, new SettingInteractor.SettingCallback() {
                @Override
                public void onSettingRetrieved(BaseResponse<Setting> setting) {

                    Gson gson = new Gson();
                    // The whole BaseResponse wrapper is serialized, not only its results, so
                    // readers of this preference must deserialize the same BaseResponse<Setting>
                    // shape.
                    String serializedList = gson.toJson(setting);

                    // The key is SHARED_SETTINGS_BASE followed by the type; for example, the
                    // zoneType response goes to SHARED_SETTINGS_BASE + "zoneType". commit writes
                    // synchronously on the main thread, and a later fetch overwrites the earlier
                    // value.
                    App.getPrefs(context).edit()
                            .putString(App.SHARED_SETTINGS_BASE + settingType, serializedList).commit();
                }

                @Override
                public void onError(ApiError apiError) {
                    // Shown once per failing type, so up to four toasts can appear if every
                    // request fails; the ApiError itself is dropped.
                    Toast.makeText(context, R.string.settings_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends the credentials together with the device language and Util.gcmToken. When isConnected
     * is false nothing is sent and callback is never called, so the caller gets no signal in that
     * case.
     */
    public void performLogin(String email, String password, String Token, final LoginCallback callback) {

        if (isConnected()) {

            baseView.showProgressDialog(context.getString(R.string.loading));

            // Only the language part of the default locale is sent; for example, "es" for a
            // Spanish-Spain locale.
            String lang = Locale.getDefault().getLanguage();
            String gcmId = Util.gcmToken;

            // Argument order matters here: email, password, Token, lang, gcmId.
            AuthRequest authReq = new AuthRequest(email,password,Token,lang, gcmId);

            getAuthApi().login(authReq).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<BaseResponse<Auth>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(BaseResponse<Auth> response) {

                            // Only the results field of the wrapper reaches the caller; the rest
                            // of the BaseResponse is discarded.
                            callback.onLoginSuccess(response.results);
                        }
                    });
        }
    }


    /**
     * Builds a User from the four arguments and posts it. Success and the validation-mail toast
     * come from onNext, and the dialog is hidden again in onCompleted, which runs after onNext.
     */
    public void performRegister(String email, String pass, String device, String Token, final BaseInteractorCallback callback) {

        if (isConnected()) {

            baseView.showProgressDialog(context.getString(R.string.loading));

            User user = new User(email, pass, device, Token);

            getApi().create(user).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                            baseView.hideProgressDialog();
                            baseView.setRefresing(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(JSONObject resp) {

                            callback.onSuccess();

                            baseView.toast(R.string.email_validation_sent);
                        }
                    });
        }
    }



    /**
     * Unlike registration, success is reported from onCompleted, after the dialog is hidden and
     * the toast shown. The callback therefore fires even if the stream completes without emitting
     * an item, and the JSON body is never read.
     */
    public void performResendActivationMail(String email,  final BaseInteractorCallback callback) {

        if (isConnected()) {

            baseView.showProgressDialog(context.getString(R.string.loading));

            getApi().resendActivationMail(email).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                            baseView.hideProgressDialog();
                            baseView.setRefresing(false);
                            baseView.toast(R.string.email_was_sent);

                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(JSONObject resp) {

                        }
                    });
        }
    }

    /**
     * Success is reported from onCompleted after the email-sent toast; the JSON returned by the
     * server is not read.
     */
    public void performRecoverPass(String email, final BaseInteractorCallback callback) {

        if (isConnected()) {

            baseView.showProgressDialog(context.getString(R.string.loading));

            // Only the email is set; the other three User fields are passed as null.
            User user = new User(email,null, null, null);

            getApi().forgotPass(user).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                            baseView.toast(R.string.email_was_sent);

                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(JSONObject resp) {

                        }
                    });
        }
    }

    /**
     * Unlike the other calls in this class, this one needs a session token. When getTokenAndCheck
     * returns null, both the request and the callback are skipped. It shows the refresh indicator
     * rather than a dialog and reports success from onCompleted.
     */
    public void performUpdatePass(String userId, User user, final BaseInteractorCallback callback) {

        String token = getTokenAndCheck();
        if (token != null) {

            baseView.setRefresing(true);

            getApi().updateUser(token, userId, user).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                        }
                    });

        }
    }

    /**
     * The reset goes out with rtoken alone: the user is signed out, so no session token is needed.
     */
    public void performResetPass(String rtoken, User updatedUser, final BaseInteractorCallback callback) {

        if (isConnected()) {

            // Uses the refresh indicator. Success comes from onNext, so a stream that completes
            // without emitting produces neither onSuccess nor onError.
            baseView.setRefresing(true);

            getApi().resetPassword(rtoken, updatedUser).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate)
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            callback.onError(handleError(e));
                        }

                        @Override
                        public void onNext(JSONObject response) {

                            callback.onSuccess();
                        }
                    });
        }
    }

    /**
     * These helpers pick which interface the base class getApi(Class) returns: AuthApi for login,
     * UserApi for every other request here.
     */
    private AuthApi getAuthApi(){
        return getApi(AuthApi.class);
    }

    private UserApi getApi(){
        return getApi(UserApi.class);
    }


    /**
     * Result contract for performLogin. onError receives the ApiError built by handleError, and
     * onLoginSuccess receives the results field of the response, both on the main thread.
     */
    public interface LoginCallback{
        public void onError(ApiError error);
        public void onLoginSuccess(Auth auth);
    }
}
