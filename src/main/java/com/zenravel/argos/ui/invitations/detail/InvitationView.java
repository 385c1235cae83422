/*
 * Callbacks the detail presenter uses to render one invitation. A null label for
 * setAcceptedOrRejectedLabel hides the decision-date row.
 */
package com.zenravel.argos.ui.invitations.detail;

import com.zenravel.argos.base.BaseView;

public interface InvitationView extends BaseView {

	public void onError(int typeError, String message);

	public void setAcceptedOrRejectedLabel(String text);

	public void showInvitationDetail(String email, String status, String sent,
									 String accepted, String userKeyfobSerial,boolean allowGallery,
									 boolean allowZones, boolean allowOutputs, boolean allowEvents);

}
