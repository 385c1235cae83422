/*
 * Screen callbacks the installations presenter drives: redraw the list, show the pro dialog,
 * switch mode.
 */
package com.zenravel.argos.ui.installations;

import com.zenravel.argos.base.BaseView;

public interface InstallationsView extends BaseView
{
	public void refreshList();

	public void showvProDlg();

	public void showInstalacionesInMode(int modo);

	public void onError(int code, String message);
}
