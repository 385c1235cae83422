/*
 * View contract the account presenter drives: it shows user data, starts the map, asks for the
 * password after validation errors and marks field errors.
 */
package com.zenravel.argos.ui.my_account;

import com.zenravel.argos.base.BaseFormView;
import com.zenravel.argos.model.User;

public interface MyAccountView extends BaseFormView {

    void showAccountData(User user);

    void startMap(boolean goCamera);

    void showEnterPasswordDialog();

    void onSuccess();

    void onError(int errorType, String errorMessage);

    @Override
    void onFieldValidationError(String fieldName, String fieldErrorMessage);

    void showDeleteButton(boolean bShow);
}
