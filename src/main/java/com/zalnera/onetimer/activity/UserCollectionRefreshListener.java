/*
 * Pull-to-refresh listener that loads the page after the last one loaded.
 */
package com.zalnera.onetimer.activity;

import android.widget.ListView;

import com.zalnera.pulltoRefresh.PullToRefreshBase;

/**
 * Each pull asks loadPage for lastLoadedPage + 1, e.g. page 3 after page 2; it never goes back to
 * page one.
 */
class UserCollectionRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final UserCollectionActivity activity;

    UserCollectionRefreshListener(UserCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        //刷新
        this.activity.loadPage(this.activity.lastLoadedPage + 1);
    }
}
