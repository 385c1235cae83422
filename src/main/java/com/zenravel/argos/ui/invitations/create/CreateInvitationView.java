/*
 * Callbacks through which CreateInvitationPresenter drives the invitation form: title, field data,
 * area summary text, delete button visibility and field errors keyed by name.
 */
package com.zenravel.argos.ui.invitations.create;

import com.zenravel.argos.base.BaseFormView;
import com.zenravel.argos.model.Invitation;

public interface CreateInvitationView extends BaseFormView {
    void setTitleText(String string);

    void onSuccess();

    @Override
    void onFieldValidationError(String field, String message);

    void showData(Invitation invitation);

    void showAreasText(String text);

    void showDeleteButton(boolean show);

    void onError(int errorID, String errorMessage);
}
