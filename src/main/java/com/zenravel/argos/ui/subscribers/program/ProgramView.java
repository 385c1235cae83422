/*
 * Callbacks the programming presenter uses to report success, errors and per-field validation
 * messages to its screen.
 */
package com.zenravel.argos.ui.subscribers.program;

import com.zenravel.argos.base.BaseView;

public interface ProgramView extends BaseView {

    void onSuccess();

    void onError(int errorType, String errorMessage);

    void onFieldValidationError(String fieldName, String errorText);
}
