/*
 * Only the change into SCROLL_STATE_TOUCH_SCROLL acts, so an idle state or the fling that follows
 * a finger lift leaves the keyboard as it is. The per-frame onScroll callback is empty, so
 * ordinary scrolling does no extra work.
 */
package com.zalnera.onetimer.activity;

import android.widget.AbsListView;

import com.zalnera.onetimer.common.ComMethod;

/**
 * Hides the keyboard of MapClockInActivity's search box once the user drags the place list.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    private final MapClockInActivity activity;

    ListScrollListener(MapClockInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            ComMethod.hideSoftKeyBord(activity, activity.searchEdit);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
