/*
 * Callbacks a subscriber detail screen implements so a presenter can set its header text and
 * image, night-mode look, per-area status, status icon, last event, code dialog, error blinking
 * and the visibility of invitation-dependent icons, invitations and program icons.
 */
package com.zenravel.argos.ui.subscribers.detail;

import android.graphics.Bitmap;

import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Event;

import java.util.List;

public interface SubscriberDetailView extends BaseView {

    void setHeaderText(String name, String code);

    void setNightModeView(int imgResource, int txtColor, int text, boolean progressVisibility);

    void setAreaStatus(int position, String name, String status);

    void setSubscriberStatusIcon(String status);

    void setHeaderImage(Bitmap image);

    void refreshList();

    void showEnterCodeDialog(String title, String hint);

    void onError(int typeError, String errorMessage);

    void updateLastEvent(Event event);

    void setAllowedForInvitationIcons(boolean allowPictures, boolean allowZones, boolean allowOutputs, boolean allowEvents);

    void showInvitationsIcon(boolean visible);

    void showProgramIcon(boolean visible);

    /** Makes the icon of each error the panel reports blink. */
    void showErrorStatus(List<String> errorStatus);


}
