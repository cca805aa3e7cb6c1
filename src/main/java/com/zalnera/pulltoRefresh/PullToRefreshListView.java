/*
 * Supplies a plain ListView as the refreshable view. It then reports a pull as ready only when the
 * list has no rows or is scrolled flush against the requested edge, judged from the visible
 * positions and child geometry.
 */
package com.zalnera.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh: past its first row, or past its last row in
 * PULL_FROM_END mode.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull(boolean fromStart) {
        ListView list = getRefreshableView();
        // An empty list counts as ready in both directions, so an empty feed can still be pulled.
        if (list.getCount() == 0) return true;
        if (fromStart) {
            View first = list.getChildAt(0);
            // Ready only when row 0 is showing and its top is not above the top padding. A null
            // child means nothing has been laid out yet, which counts as not ready.
            return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The mirror of the start case: the last row must be showing with its bottom inside the
        // bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1 && last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
