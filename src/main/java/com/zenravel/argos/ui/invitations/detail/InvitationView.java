package com.zenravel.argos.ui.invitations.detail;

import com.zenravel.argos.base.BaseView;

public interface InvitationView extends BaseView {

	public void onError(int typeError, String message);

	public void setAcceptedOrRejectedLabel(String text);

	/**
	 * The second argument carries the status text, whatever its name says.
	 */
	public void showInvitationDetail(String email, String name, String sent,
									 String accepted, String userKeyfobSerial,boolean allowGallery,
									 boolean alloZones, boolean allowOutputs, boolean allowEvents);

}
