/*
 * View contract for form screens, adding form-level and per-field validation error display to
 * BaseView.
 */
package com.zenravel.argos.base;

public interface BaseFormView extends BaseView {

    /**
     * Shows a validation error on the {@link com.zenravel.argos.view.CustomEditText} mapped to the given field name
     * (field names as used by the server API, i.e "tel")
     */
    void onFieldValidationError(String fieldName, String errorMessage);

    void showValidationErrorsIntro(boolean activated, String message);

}
