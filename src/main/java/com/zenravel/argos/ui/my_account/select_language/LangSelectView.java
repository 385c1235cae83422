/*
 * Callbacks for the language screen: redraw the list after selection changes, and report errors.
 */
package com.zenravel.argos.ui.my_account.select_language;

import com.zenravel.argos.base.BaseView;

public interface LangSelectView extends BaseView {


    void onError(int errorType, String errorMessage);
    void refreshList();
}
