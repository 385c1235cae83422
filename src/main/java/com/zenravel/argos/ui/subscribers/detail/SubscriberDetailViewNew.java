/*
 * Callbacks the subscriber detail screen implements for SubscriberDetailPresenterNew, which drives
 * the header, progress buttons, icons, code dialog and area list through them.
 */
package com.zenravel.argos.ui.subscribers.detail;

import com.zenravel.argos.base.BaseView;

import java.util.List;

public interface SubscriberDetailViewNew extends BaseView {

    void setHeaderText(String name, String code);

    void refreshList();

    void showProgressButtons(boolean show);

    /**
     * The presenter passes a null title and the error message as hint.
     */
    void showEnterCodeDialog(String title, String hint);

    void onError(int typeError, String errorMessage);

    void setAllowedForInvitationIcons(boolean allowPictures, boolean allowZones, boolean allowOutputs, boolean allowEvents);

    void showInvitationsIcon(boolean visible);

    void showProgramIcon(boolean visible);

    /** Makes the icon of each error the panel reports blink. */
    void showErrorStatus(List<String> errorStatus);

    /**
     * Receives the raw status string, including alarm from setAlarm.
     */
    void setImageAnimForStatus(String status);

    /**
     * The presenter sets only the night-mode flag, true for partialarmed.
     */
    void setStatusIcons(boolean isNightModeSelected, boolean isDisarmedSelected, boolean isArmedSelected);

}
