/*
 * Checks a new password locally and, if it passes, sends the update through a LoginInteractor
 * using the user id kept in shared preferences. Local validation failures and per-field API errors
 * both reach the view as onFieldValidationError calls keyed by field name. On success it shows a
 * toast and finishes the Activity it was given as context. getNewInstance builds a fresh presenter
 * each time, while getSharedInstance keeps a single static one.
 */
package com.zenravel.argos.ui.settings_menu.update_pass;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.LoginInteractor;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;

import java.util.Map;

public class UpdatePassPresenter extends BasePresenter {

    /**
     * This key is used when reporting local errors about the new password, both for length and for
     * mismatch.
     */
    public static final String FIELD_PASSWD = "Passwd";
    public static final String FIELD_OLD_PASSWD = "oldPasswd";

    private static UpdatePassPresenter sInstance;

    private final LoginInteractor interactor;

    private UpdatePassView view;

    /**
     * Only the first call creates the presenter. Later calls ignore their view and context and
     * return that first instance with its original view.
     */
    public static UpdatePassPresenter getSharedInstance(UpdatePassView view, Context context) {
        if (sInstance == null) {
            sInstance = new UpdatePassPresenter(view, context);
        }
        return sInstance;
    }

    public static UpdatePassPresenter getNewInstance(UpdatePassView view, Context context) {
        return new UpdatePassPresenter(view, context);
    }

    private UpdatePassPresenter(UpdatePassView view, Context context) {
        super(context, view);
        this.view = view;
        this.interactor = new LoginInteractor(context, baseView);
    }

    public void onResume() {

    }

    /**
     * The old password is not checked locally. It is only sent along once validation passes.
     */
    public void updatePass(String oldPass, String pass, String passRepeat) {
        if (validatePasswords(oldPass, pass, passRepeat)) {
            performUpdatePass(oldPass, pass);
        }
    }

    /**
     * The first failing rule wins. An empty new password fails first, then a mismatch does, and a
     * null repeat skips the match check. Example: pass "abc", repeat "abd" reports pass_dont_match
     * under FIELD_PASSWD and returns false.
     */
    private boolean validatePasswords(String oldPass, String pass, String repeatPass) {
        boolean valid = false;
        if (pass.length() < 1) {
            // The number 1 is formatted into the minimum-length message, matching the length check
            // above.
            view.onFieldValidationError(FIELD_PASSWD, String.format(context.getString(R.string.min_length_pass), 1));
        } else if (repeatPass != null && !pass.equals(repeatPass)) {
            view.onFieldValidationError(FIELD_PASSWD, context.getString(R.string.pass_dont_match));
        } else {
            valid = true;
        }
        return valid;
    }

    private void performUpdatePass(String oldPass, String pass) {
        User user = User.createUpdatePassParams(oldPass,pass);
        // If no id is stored, the default null is passed to the interactor unchanged.
        String userId = getPrefs().getString(App.SHARED_USER_ID, null);

        interactor.performUpdatePass(userId, user, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // The cast on the next line requires the context to be an Activity. Here it is the
                // UpdatePassActivity that built this presenter.
                baseView.toast(R.string.updated);
                ((Activity)context).finish();
            }

            @Override
            public void onError(ApiError apiError) {
                handleFieldsErrors(apiError);
            }
        });
    }

    /**
     * A null error does nothing. Field errors take priority over the general message. An empty
     * general message shows nothing.
     */
    private void handleFieldsErrors(ApiError apiError) {
        if (apiError != null) {
            if (apiError.hasFieldsErrors()) {
                Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
                for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
                    view.onFieldValidationError(entry.getKey(), entry.getValue());
                }
            } else if (!apiError.getHumanError().isEmpty()) {
                Toast.makeText(context, apiError.getHumanError(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
