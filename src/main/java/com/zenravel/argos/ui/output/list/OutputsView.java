/*
 * Screen callbacks the outputs presenter drives: list redraws, the pro dialog and errors.
 */
package com.zenravel.argos.ui.output.list;

import com.zenravel.argos.base.BaseView;

public interface OutputsView extends BaseView {
    void refreshList();
    void showvProDlg();
    void onError(int errorMessageResourceId, String tag);
}
