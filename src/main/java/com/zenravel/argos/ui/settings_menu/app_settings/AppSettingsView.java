package com.zenravel.argos.ui.settings_menu.app_settings;

import com.zenravel.argos.base.BaseFormView;

/**
 * Contract of the view of the AppSettings screen
 */
public interface AppSettingsView extends BaseFormView {

	/**
	 * Called when an update finishes without error.
	 */
	void onSuccess();

	void onError(int errorType, String errorMessage);

}
