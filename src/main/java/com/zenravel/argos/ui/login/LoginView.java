package com.zenravel.argos.ui.login;

import com.zenravel.argos.base.BaseFormView;

/**
 * View contract for the login, forgot-password and register screens.
 */
public interface LoginView extends BaseFormView {

    void setLastValidEmail(String email);

    void onSuccess();

    /**
     * errorType 0 is the general error line; 1 replaces the forgot-password link text.
     */
    void onError(int errorType, String errorMessage);
}
