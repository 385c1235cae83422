/*
 * Calls the subscriber form presenter makes on its screen: filling the form, setting the title,
 * installation name and delete button, and reporting success, request errors and per-field errors.
 */
package com.zenravel.argos.ui.subscribers.create;

import com.zenravel.argos.base.BaseFormView;
import com.zenravel.argos.model.Subscriber;

public interface CreateSubscriberView extends BaseFormView {

    public void fillData(Subscriber subscriber);

    public void setInstallationName(String installationName);

    public void showDeleteButton(boolean visible);

    public void onError(int reqId, String errorMsg);

    public void onFieldValidationError(String field, String errorMsg);

    public void setTitle(String title);

    public void onSuccess();
}
