/*
 * Callbacks the presenter uses to drive the installation form: filling fields, starting the map,
 * and reporting save results and name errors.
 */
package com.zenravel.argos.ui.installations.create;

import com.zenravel.argos.base.BaseFormView;
import com.zenravel.argos.model.Installation;

public interface CreateInstallationView extends BaseFormView {

    void onError(int typeError, String errorMessage);

    void onSuccess();

    void onNameValidationError(String errorMessage);

    void showInstallationData(Installation installation);

    void startMap(boolean hasSavedLocation);

    void showDeleteButton(boolean show);

}
