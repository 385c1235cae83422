/*
 * Callbacks that AreaPresenter uses to draw the area detail screen: header, status icons and
 * animation, progress and new-zone buttons, the zone list, and the code prompt shown after a
 * failed status change.
 */
package com.zenravel.argos.ui.area.detail;

import com.zenravel.argos.base.BaseView;

public interface AreaView extends BaseView {

	void refreshList();

    void setHeaderText(String areaName, String centralName);

    void setStatusIcons(boolean isNoche, boolean isDesarmada, boolean isArmada);

    void setImageAnimForStatus(String status);

    void showEnterCodeDialog(String title, String message);

    void showProgressButtons(boolean show);

    void showNewZoneButton(boolean show);

    void onError(int errorType, String error);
}
