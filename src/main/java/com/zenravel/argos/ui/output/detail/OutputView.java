/*
 * Callbacks the output detail presenter uses to update header text, switch state, progress and
 * zone list.
 */
package com.zenravel.argos.ui.output.detail;

import com.zenravel.argos.base.BaseView;

public interface OutputView extends BaseView {

    void setOutputData(String name, String description);

    void setStatusIcons(boolean activated);

    void refreshList();

    void onError(int typeError, String errorMessage);

    void showProgressButtons(boolean show);

}
