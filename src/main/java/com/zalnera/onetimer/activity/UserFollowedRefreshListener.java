package com.zalnera.onetimer.activity;

import android.widget.ListView;

import com.zalnera.pulltoRefresh.PullToRefreshBase;

/**
 * On pull-to-refresh, requests the page after the current one, for example page 3 when page is 2.
 */
class UserFollowedRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final UserFollowedActivity activity;

    UserFollowedRefreshListener(UserFollowedActivity userFollowedActivity) {
        activity = userFollowedActivity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        activity.loadPage(1 + activity.page);
    }
}
