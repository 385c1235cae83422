/*
 * Adds success and error callbacks for the password update screen to the BaseFormView contract.
 */
package com.zenravel.argos.ui.settings_menu.update_pass;

import com.zenravel.argos.base.BaseFormView;

public interface UpdatePassView extends BaseFormView {
    void onSuccess();
    void onError(int errorType, String errorMessage);
}
