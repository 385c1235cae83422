/*
 * Callbacks the events screen exposes to its presenter, implemented by EventsActivity: search
 * progress, the pro dialog, date fields, list refresh, event detail and errors.
 */
package com.zenravel.argos.ui.events;

import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Event;

public interface EventsView extends BaseView {
    void startSearchEvProgress();

    void stopSearchEvProgress();

    void showvProDlg();

    void setFromDate(String date);

    void setToDate(String date);

    void refreshList();

    void showEventDetail(Event event);

    void onError(int typeError, String errorMessage);
}
