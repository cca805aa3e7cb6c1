package com.zalnera.onetimer.activity;

import android.widget.ListView;

import com.zalnera.pulltoRefresh.PullToRefreshBase;

/**
 * On pull-to-refresh, requests the page after the last one that held rows, for example page 3
 * when lastLoadedPage is 2.
 */
class UserFollowedRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final UserFollowedActivity activity;

    UserFollowedRefreshListener(UserFollowedActivity userFollowedActivity) {
        activity = userFollowedActivity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        activity.loadPage(1 + activity.lastLoadedPage);
    }
}
