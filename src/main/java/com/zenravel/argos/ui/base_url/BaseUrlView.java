/*
 * View callbacks the base URL presenter uses to fill the form and report errors.
 */
package com.zenravel.argos.ui.base_url;

import com.zenravel.argos.base.BaseView;

public interface BaseUrlView extends BaseView {

    void onFieldValidationError(String fieldName, String errorMessage);

    void onError(int errorType, String errorMessage);

    void fillForm(String url, String port);
}
