/*
 * Callbacks the list presenter uses to report errors, redraw the filtered list and show the pro
 * dialog.
 */
package com.zenravel.argos.ui.invitations.list;

import com.zenravel.argos.base.BaseView;

public interface InvitationsView extends BaseView {

	public void onError(int typeError, String message);
	public void refreshList();
	public void showvProDlg();


}
