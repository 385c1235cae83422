/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu (the library is not served): the items of
 * one row's swipe menu, in the order the creator added them (that order is the index reported
 * to onMenuItemClick).
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
