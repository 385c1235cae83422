/*
 * Screen callbacks the subscribers presenter drives: installation header text and pin image, and a
 * list refresh after each fetch.
 */
package com.zenravel.argos.ui.subscribers.list;

import android.graphics.drawable.Drawable;

import com.zenravel.argos.base.BaseView;

public interface SubscribersView extends BaseView {

    void refreshList();

    void showvProDlg();

    void setHeaderText(String title, String address);

    void setHeaderImage(Drawable drawable);

    void onError(int code, String message);
}
