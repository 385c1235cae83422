/*
 * Checks a new email address and its repeat, then sends it through LoginInteractor's
 * performUpdatePass call for the user id stored in shared preferences. updateEmail runs
 * validateEmail first and goes on only when it returns true. On success it shows a toast and
 * finishes the hosting Activity. On failure it shows per-field messages from the ApiError.
 */
package com.zenravel.argos.ui.settings_menu.update_email;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.LoginInteractor;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;

import java.util.Map;

public class UpdateEmailPresenter extends BasePresenter {

	private final LoginInteractor interactor;

	private static final String FIELD_EMAIL = "Email1";

	private static UpdateEmailPresenter sInstance;

	private UpdateEmailView view;


	/**
	 * Returns the instance made on the first call to every later caller, whatever view is passed.
	 */
	public static UpdateEmailPresenter getSharedInstance(UpdateEmailView view, Context context) {
		if (sInstance == null) {
			sInstance = new UpdateEmailPresenter(view, context);
		}
		return sInstance;
	}

	public static UpdateEmailPresenter getNewInstance(UpdateEmailView view, Context context) {
		return new UpdateEmailPresenter(view, context);
	}

	//
	// Constructor
	//


	private UpdateEmailPresenter(UpdateEmailView view, Context context) {
		super(context, view);
		this.view = view;
		interactor = new LoginInteractor(context, baseView);
	}

	//
	// Presenter's public methods
	//


	public void onResume() {

	}


	public void updateEmail(String email, String emailRepeat) {
		if (validateEmail(email, emailRepeat)) {
			performUpdateEmail(email);
		}
	}

	private boolean validateEmail(String email, String emailRepeat) {
		boolean valid = false;

		// validate all fields
		final boolean correctEmail =
				Patterns.EMAIL_ADDRESS.matcher(email).matches();


		if (!correctEmail) {
			view.onFieldValidationError(FIELD_EMAIL,
					context.getString(R.string.wrong_email)
			);
		} else if (!email.equals(emailRepeat)) {
			view.onFieldValidationError(FIELD_EMAIL,
					context.getString(R.string.emails_dont_match)
			);

		} else {
			valid = true;
		}

		return valid;
	}

	//
	// Interactor calls
	//

	private void performUpdateEmail(String email) {
		User user = User.createUpdateEmailParams(email);

		SharedPreferences prefs = getPrefs();
		String userId = prefs.getString(App.SHARED_USER_ID, null);

		// The email-only User params travel through the interactor's performUpdatePass call.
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
			// Only field errors reach the view; an ApiError without them, or a null one, shows
			// nothing.
			if (apiError.hasFieldsErrors()) {
				Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
				for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
					view.onFieldValidationError(entry.getKey(), entry.getValue());
				}
			}
		}
	}

}
