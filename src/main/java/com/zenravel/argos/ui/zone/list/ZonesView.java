/*
 * Callbacks the zone presenter uses to redraw, report errors and show the pro dialog.
 */
package com.zenravel.argos.ui.zone.list;

import com.zenravel.argos.base.BaseView;

public interface ZonesView extends BaseView{

    void refreshList();

    void onError(int status, String message);

    void showvProDlg();
}
