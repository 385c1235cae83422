/*
 * Callbacks the presenter uses to draw the zone detail screen.
 */
package com.zenravel.argos.ui.zone.detail;

import com.zenravel.argos.base.BaseView;

public interface ZoneView extends BaseView {

    void onError(int resourceId, String errorText);

    void refreshList();

    void setHeaderText(String name, String status);

    /**
     * status is a boxed Boolean, so callers may pass null.
     */
    void setBypassButtonStatus(boolean visible, Boolean status, String text);

    void setHasCameraInfo(boolean hasCamera);

    /**
     * Shown when more than two images were taken in the last day.
     */
    void showvProDlg();

    void showZoneInfo(String deviceType, String link, String detection, String serialNumber);
}
