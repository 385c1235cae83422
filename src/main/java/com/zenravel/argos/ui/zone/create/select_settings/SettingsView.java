/*
 * Defines the calls SettingsPresenter makes on the picker screen: set the title and intro text,
 * redraw the list, and report errors.
 */
package com.zenravel.argos.ui.zone.create.select_settings;

import com.zenravel.argos.base.BaseView;

public interface SettingsView extends BaseView {

    void setTitle(String title);

    void setHeaderIntroText(String text);

    void refreshList();

    void onError(int errorCode, String message);

}
