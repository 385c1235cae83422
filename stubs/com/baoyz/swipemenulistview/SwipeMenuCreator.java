/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (the library is not served): fills
 * the menu of a SwipeMenuListView row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
