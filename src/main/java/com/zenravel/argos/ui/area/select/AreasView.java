/*
 * Callbacks the area selection presenter uses to redraw the list and to report errors.
 */
package com.zenravel.argos.ui.area.select;

import com.zenravel.argos.base.BaseView;

public interface AreasView extends BaseView{

	void refreshList();

    void onError(int code, String message);

}
