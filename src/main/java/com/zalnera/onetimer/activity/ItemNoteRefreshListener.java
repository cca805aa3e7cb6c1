package com.zalnera.onetimer.activity;

import android.widget.ListView;

import com.zalnera.pulltoRefresh.PullToRefreshBase;

class ItemNoteRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final ItemNoteActivity activity;

    ItemNoteRefreshListener(ItemNoteActivity activity) {
        this.activity = activity;
    }

    /**
     * A pull-to-refresh reloads from the server only for a logged-in user. Otherwise the refresh
     * is completed at once.
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activity.currentUser != null && activity.currentUser.logined()) {
            activity.loadNotesFromServer();
        } else {
            refreshView.onRefreshComplete();
        }
    }
}
