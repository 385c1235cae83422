/*
 * Checks the email and password fields of the login, forgot-password and register screens, sends
 * valid input through LoginInteractor and reports field errors, messages or success back to the
 * LoginView. A successful login stores the token, user id, first role and email in the app
 * preferences, then asks for the settings. A not-activated answer switches the forgot-password
 * link to resending the activation mail. The presenter can also look up installations and keeps a
 * single match in uniqueInst. Server field errors reach the view under the server's own field
 * keys.
 */
package com.zenravel.argos.ui.login;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InstallationInteractor;
import com.zenravel.argos.interactor.LoginInteractor;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.auth.Auth;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.util.Util;

import java.util.List;
import java.util.Map;

/**
 * Presenter for the login, forgot-password and register screens. Each screen gets its own
 * instance, bound to it.
 */
public class LoginPresenter extends BasePresenter {

    /**
     * Field keys as used by the server API.
     */
    private static final String FIELD_EMAIL = "Email1";
    private static final String FIELD_PASSWD = "Passwd";

    /**
     * The same object as baseView, kept with its LoginView type for the login-specific calls.
     */
    private LoginView view;

    /**
     * Built with this presenter's view, so the interactor's feedback goes to the same screen.
     */
    private final LoginInteractor interactor;

    /**
     * Set when the last login failed because the account is not activated yet; the
     * forgot-password link then resends the activation mail to lastEmail.
     */
    private boolean userNotActivated;
    /**
     * Set by login just before the request, so it holds the email of the last attempt that passed
     * the field checks, whatever the server answered.
     */
    private String lastEmail;

    /**
     * The only installation found by a push code lookup, if exactly one was found.
     */
    public Installation uniqueInst;

    /**
     * Returns a new presenter on every call, so no state is shared between screens.
     */
    public static LoginPresenter getInstance(LoginView view, Context context) {
        return new LoginPresenter(view, context);
    }

    /**
     * Opens the login screen on a new task, so no signed-in screen is left behind.
     */
    public static Intent newLoginActivity(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        // CLEAR_TASK only acts together with NEW_TASK. The target task is emptied and the login
        // screen becomes its only activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    private LoginPresenter(LoginView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new LoginInteractor(context, baseView);
    }

    //
    // Presenter's public methods
    //

    public void onCreateLogin(Intent intent) {
        // Prefills the last email that logged in successfully, or an empty string when none is
        // stored.
        view.setLastValidEmail(getPrefs().getString(App.SHARED_LAST_VALID_EMAIL, ""));
    }

    public void onResume() {

    }

    public void login(String email, String pass) {
        // A single & makes both checks run, so both field errors show at once. With email "a" and
        // an empty password, the view gets one error for Email1 and one for Passwd, and nothing is
        // sent.
        if (validateEmail(email) & validatePass(pass)) {
            lastEmail = email;
            performLogin(email, pass);
        }
    }

    public void forgotPassResendMailButtonClick() {
        // After a not-activated login, the link resends the activation mail to lastEmail.
        // Otherwise it opens the forgot-password screen.
        if (userNotActivated) {
            interactor.performResendActivationMail(lastEmail, new BaseInteractorCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(ApiError apiError) {
                    handleErrors(apiError);
                }
            });
        } else {
            // Started with the context given to getInstance.
            context.startActivity(new Intent(context, ForgotPassActivity.class));
        }
    }

    public void recoverPass(String email) {
        // Only the email is checked here. An invalid one stops with a field error and no request.
        if (validateEmail(email)) {
            interactor.performRecoverPass(email, new BaseInteractorCallback() {
                @Override
                public void onSuccess() {
                    view.onSuccess();
                }

                @Override
                public void onError(ApiError apiError) {
                    handleErrors(apiError);
                }
            });
        }
    }

    public void register(String email, String pass, String passRepeat) {
        if (validateEmail(email) & validatePass(pass)) {
            // Compared only after both fields pass, and a mismatch is reported as a password field
            // error.
            if (!pass.equals(passRepeat)) {
                view.onFieldValidationError(FIELD_PASSWD, context.getString(R.string.pass_dont_match));
            } else {
                // The same device token value fills two arguments of the register request.
                interactor.performRegister(email, pass, Util.gcmToken, Util.gcmToken, new BaseInteractorCallback() {
                    @Override
                    public void onSuccess() {
                        view.onSuccess();
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        handleErrors(apiError);
                    }
                });
            }
        }
    }

    public void getInstallations() {
        // Creates a new interactor on each call. Both lookups report through the shared
        // installationsCallback.
        new InstallationInteractor(context, baseView).getInstallations(installationsCallback);
    }

    public void getInstallationsFiltered(String code) {
        new InstallationInteractor(context, baseView).getInstallationsFiltered(code, installationsCallback);
    }

    //
    // Validation
    //

    private boolean validateEmail(String email) {
        // matches() needs the whole string to fit the pattern, so an address with leading or
        // trailing spaces fails.
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!valid) {
            view.onFieldValidationError(FIELD_EMAIL, context.getString(R.string.wrong_email));
        }
        return valid;
    }

    private boolean validatePass(String pass) {
        // The only password rule is a length of at least one, so any non-empty password passes.
        // The error message is formatted with that same 1.
        boolean valid = pass.length() >= 1;
        if (!valid) {
            view.onFieldValidationError(FIELD_PASSWD, String.format(context.getString(R.string.min_length_pass), 1));
        }
        return valid;
    }

    //
    // Interactor calls
    //

    private void performLogin(final String email, String pass) {
        interactor.performLogin(email, pass, Util.gcmToken, new LoginInteractor.LoginCallback() {
            @Override
            public void onLoginSuccess(Auth auth) {
                // Only the first entry of Roles is stored. commit writes synchronously, so the
                // values are in place when getSettings runs.
                getPrefs().edit()
                        .putString(App.SHARED_TOKEN, auth.Token)
                        .putString(App.SHARED_USER_ID, auth._id)
                        .putString(App.SHARED_ROLE, auth.Roles.get(0))
                        .putString(App.SHARED_LAST_VALID_EMAIL, email)
                        .commit();
                // Clears the not-activated state, so the forgot-password link opens its screen
                // again.
                userNotActivated = false;
                // Needs the token saved above.
                interactor.getSettings();
                view.onSuccess();
            }

            @Override
            public void onError(ApiError apiError) {
                // Only this error type switches the link mode. The code 1 sets this message apart
                // from the 0 that handleErrors passes.
                if (ApiError.USER_NOT_ACTIVATED.equals(apiError.getErrorType())) {
                    userNotActivated = true;
                    view.onError(1, context.getString(R.string.resend_activation_mail));
                } else {
                    handleErrors(apiError);
                }
            }
        });
    }

    private final InstallationInteractor.InstallationListCallback installationsCallback =
            new InstallationInteractor.InstallationListCallback() {
        @Override
        public void onInstallationsRetrieved(List<Installation> installations) {
            // A lookup with zero or several results leaves uniqueInst as it was, yet success is
            // still reported to the view.
            if (installations != null && installations.size() == 1) {
                uniqueInst = installations.get(0);
            }
            view.onSuccess();
        }

        @Override
        public void onError(ApiError apiError) {

        }
    };

    //
    // Helpers
    //

    private void handleErrors(ApiError apiError) {
        // Field errors take precedence: each goes to the view under its server key, and no general
        // message is shown. Only an error without field errors reaches onError, with code 0.
        if (apiError.hasFieldsErrors()) {
            Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
            for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
                view.onFieldValidationError(entry.getKey(), entry.getValue());
            }
        } else {
            view.onError(0, apiError.getHumanError());
        }
    }
}
