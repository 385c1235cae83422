/*
 * Callbacks the output form presenter uses to set the title, fill fields and zone text, toggle the
 * delete button and mark field errors.
 */
package com.zenravel.argos.ui.output.create;

import com.zenravel.argos.base.BaseFormView;

public interface CreateOutputView extends BaseFormView {
    void setTitleText(String title);

    void onSuccess();

    void showData(String name, String description);

    void showZonesText(String zoneName);

    void showDeleteButton(boolean show);

    void onError(int errorType, String errorMessage);

    @Override
    void onFieldValidationError(String fieldName, String fieldErrorMessage);
}
