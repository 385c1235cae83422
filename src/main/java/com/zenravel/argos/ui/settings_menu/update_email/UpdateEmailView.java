/*
 * Email update screen contract: BaseFormView plus success and error-message callbacks.
 */
package com.zenravel.argos.ui.settings_menu.update_email;

import com.zenravel.argos.base.BaseFormView;

/**
 * UpdateEmail screen
 */
public interface UpdateEmailView extends BaseFormView {

	void onSuccess();

	void onError(int errorType, String errorMessage);

}
