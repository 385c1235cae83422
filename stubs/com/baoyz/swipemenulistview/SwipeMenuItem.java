/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (the library is not served): one
 * button of a row's swipe menu, drawn with an icon over a background, at a width in pixels.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    private int background;
    private int width;
    private int icon;

    /**
     * The item's views are made by the list, with the list's context.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public int getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public int getIcon() {
        return icon;
    }
}
