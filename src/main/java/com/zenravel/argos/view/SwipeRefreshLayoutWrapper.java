package com.zenravel.argos.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Pull-to-refresh container for a list or grid that need not be its direct child: the pull starts
 * only when that list or grid is scrolled to its top.
 */
public class SwipeRefreshLayoutWrapper extends SwipeRefreshLayout {

    private AbsListView scrollableView;

    public SwipeRefreshLayoutWrapper(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureListView(ListView list, OnRefreshListener listener) {
        configure(list, listener);
    }

    public void configureGridView(GridView grid, OnRefreshListener listener) {
        configure(grid, listener);
    }

    private void configure(AbsListView view, OnRefreshListener listener) {
        scrollableView = view;
        setOnRefreshListener(listener);
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollableView != null) {
            return scrollableView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
