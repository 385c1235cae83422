/*
 * Validates a password change and, when it passes, sends it through a LoginInteractor for the user
 * id stored in shared preferences. updatePass runs validatePasswords first and calls
 * performUpdatePass only when it returns true. On success it shows a toast and finishes the
 * hosting Activity. On failure handleFieldsErrors puts the errors onto form fields or shows them
 * as a toast. Instances come only from getSharedInstance or getNewInstance, since the constructor
 * is private.
 */
package com.zenravel.argos.ui.settings_menu.app_settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.LoginInteractor;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;

import java.util.Map;

/**
 * AppSettings presenter
 */
public class AppSettingsPresenter extends BasePresenter {

	public static final String FIELD_OLD_PASSWD = "oldPasswd";
	public static final String FIELD_PASSWD = "Passwd";
	private final LoginInteractor interactor;

	/**
	 * Kept for the view that asked for it last; another view gets a new instance.
	 */
	private static AppSettingsPresenter sInstance;

	private AppSettingsView view;


	/**
	 * Returns the cached instance for the same view, so a closed screen is not driven by a later one.
	 */
	public static AppSettingsPresenter getSharedInstance(AppSettingsView view, Context context) {
		// Views are compared by identity, so a new activity object always gets a fresh presenter.
		if (sInstance == null || sInstance.view != view) {
			sInstance = new AppSettingsPresenter(view, context);
		}
		return sInstance;
	}

	public static AppSettingsPresenter getNewInstance(AppSettingsView view, Context context) {
		return new AppSettingsPresenter(view, context);
	}

	//
	// Constructor
	//


	private AppSettingsPresenter(AppSettingsView view, Context context) {
		super(context, view);
		this.view = view;
		// Uses baseView from BasePresenter rather than the typed view field.
		interactor = new LoginInteractor(context, baseView);
	}

	//
	// Presenter's public methods
	//


	public void onResume() {

	}


	public void updatePass(String oldPass, String pass, String passRepeat) {
		if (validatePasswords(oldPass, pass, passRepeat)) {
			performUpdatePass(oldPass, pass);
		}
	}

	private boolean validatePasswords(String oldPass, String pass, String repeatPass) {
		boolean valid = false;

		// An empty pass gives the min_length_pass message formatted with 1. A null repeatPass
		// skips the match test, so "abc" with repeat "abd" fails but "abc" with null passes.
		if (pass.length() < 1) {
			view.onFieldValidationError(FIELD_PASSWD,
					String.format(context.getString(R.string.min_length_pass), 1));
		} else if (repeatPass != null && !pass.equals(repeatPass)) {
			view.onFieldValidationError(FIELD_PASSWD,
					context.getString(R.string.pass_dont_match));
		} else {
			valid = true;
		}

		return valid;
	}

	//
	// Interactor calls
	//

	private void performUpdatePass(String oldPass, String pass) {
		User user = User.createUpdatePassParams(oldPass, pass);

		SharedPreferences prefs = getPrefs();
		// Null when no user id has been stored.
		String userId = prefs.getString(App.SHARED_USER_ID, null);

		interactor.performUpdatePass(userId, user, new BaseInteractorCallback() {
			@Override
			public void onSuccess() {
				// The context is cast to Activity and finished after the toast, so it must be one.
				baseView.toast(R.string.updated);
				((Activity) context).finish();

			}

			@Override
			public void onError(ApiError apiError) {
				handleFieldsErrors(apiError);
			}
		});
	}


	//
	// Helpers
	//

	private void handleFieldsErrors(ApiError apiError) {
		if (apiError != null) {
			if (apiError.hasFieldsErrors()) {
				Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
				for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
					view.onFieldValidationError(entry.getKey(), entry.getValue());
				}
			} else {
				// Without field errors, only a non-empty general message is shown as a toast; a
				// null apiError does nothing.
				if (!apiError.getHumanError().isEmpty()) {
					Toast.makeText(context, apiError.getHumanError(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
