/*
 * Display contract the zone form presenter drives: form texts, type and area labels, title,
 * delete-button visibility, plus success and error callbacks.
 */
package com.zenravel.argos.ui.zone.create;

import com.zenravel.argos.base.BaseFormView;

public interface CreateZoneView extends BaseFormView {
    void showTypeData(String deviceType, String linkType, String detectionDigit1, String detectionDigit2);

    void showAreasText(String areasText);

    void showData(String serialNumber, String name, String description);

    void showDeleteButton(boolean show);

    void setTitleText(String titleText);

    void onSuccess();

    void onError(int code, String descriptionError);
}
