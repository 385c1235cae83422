/*
 * Shared helper for classes that make API requests: it builds service interfaces through
 * ApiClient, reads the saved session token after a connectivity check, and turns request failures
 * into feedback on an optional BaseView. context must be set before any method runs, since it is
 * passed to ApiClient, the App preferences and Util. baseView may stay null; view feedback is then
 * skipped, but a bad token is still removed. handleError returns the parsed ApiError so callers
 * can react further.
 */
package com.zenravel.argos.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.api.common.ApiClient;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.util.Util;

import rx.functions.Action0;

public class BaseInteractor {

    /**
     * Built from the runtime class, so log lines name the concrete subclass.
     */
    public final String TAG = this.getClass().getSimpleName();

    public Context context;
    /**
     * If the view also implements BaseFormView, errors go to its form intro instead of toasts.
     */
    public BaseView baseView; // Optional callback

    /**
     * Use this callback only when you want to terminate operations in the UI outside the callback
     * when the request has finished
     */
    public Action0 actionTerminate = new Action0() {
        // Ends the refresh indicator and the progress dialog, and for form views also restores the
        // normal intro.
        public void call() {
            if (baseView != null) {
                baseView.setRefresing(false);
                baseView.hideProgressDialog();
            }
            // instanceof is false for null, so no separate null check is needed here.
            if (baseView instanceof BaseFormView) ((BaseFormView) baseView).showValidationErrorsIntro(false, null);
        }
    };

    /**
     * Get API service class
     *
     * @param service API service class
     * @return returns an instance of the API service
     */
    public <T> T getApi(Class<T> service) {
        // Each call returns whatever ApiClient's client builds for the given service interface.
        return ApiClient.getInstance(context).create(service);
    }

    /**
     * Get user token and check that I'm connected to the Internet
     * to make a service call
     *
     * @return returns the user token saved in SharedPreferences
     */
    public String getTokenAndCheck() {
        // Returns null in two cases: when offline, after isConnected has shown a toast, and when
        // no token is stored, after onInvalidToken. Callers must check for null before making the
        // request.
        String token = null;
        if (isConnected()) {
            token = App.getPrefs(context).getString(App.SHARED_TOKEN, null);
            if (token == null) {
                // This should't happen
                Log.e(TAG, "Inside app without token?? wierd");
                if (baseView != null) baseView.onInvalidToken();
            }
        }
        return token;
    }

    /**
     * Handles the error generated when making a request to the service. <br>
     * <br>
     * The user is inside the application, so it is not taking him back to the login just display
     * the error.
     *
     * @param error the error thrown by the request
     * @return the parsed API error
     */
    public ApiError handleError(Throwable error) {
        ApiError apiError = ApiError.parseError(error);
        // Form views get the intro: the default text for validation errors, or the human message
        // otherwise. A token error, on any view, removes the token and signals onInvalidToken; on
        // other views any other error is toasted unless its human error is "notAuthorized" or
        // "oopsSomethingWentWrong". Errors that are not internal only get the generic
        // unexpected-error toast.
        if (apiError.isInternalError()) {
            if (apiError.isValidationError()) {
                if (baseView instanceof BaseFormView) ((BaseFormView) baseView).showValidationErrorsIntro(true, null);
            } else {
                // use baseView error; a token error goes back to login from form views too
                if (baseView instanceof BaseFormView && !apiError.isInvalidTokenRelatedError()) ((BaseFormView) baseView)
                        .showValidationErrorsIntro(true, apiError.getHumanError());
                else {
                    // User authorization has expired, or something else we need to log out and go back to login
                    if (apiError.isInvalidTokenRelatedError()) {
                        // The token is removed even when no view is attached.
                        App.removeTokenSaved(context);
                        if (baseView != null) baseView.onInvalidToken();
                    } else if (baseView != null && !apiError.getHumanError().equals("notAuthorized") && !apiError.getHumanError().equals("oopsSomethingWentWrong")) {
                        // Do not show generic errors
                        baseView.toast(apiError.getHumanError());
                    }
                }
            }
        } else {
            // Not handled error, just warn the user
            if (baseView != null) Toast.makeText(context, R.string.unexpected_error_info, Toast.LENGTH_LONG).show();
        }
        return apiError;
    }

    /**
     * Checks that the phone is connected to the Internet
     *
     * @return true if connected
     */
    public boolean isConnected() {
        // Shows the no_connection toast when offline and a view is attached.
        boolean isConected = Util.isConnected(context);
        if (!isConected && baseView != null) baseView.toast(R.string.no_connection);

        return isConected;
    }

}
