/*
 * Calls the presenter makes on the events filter screen: redraw the list or report an error.
 */
package com.zenravel.argos.ui.events.events_filter;

import com.zenravel.argos.base.BaseView;

/**
 * Events filter Screen contract.
 */

public interface EventsFilterView extends BaseView {

    void refreshList();

    void onError(int errType, String errorMessage);
}
