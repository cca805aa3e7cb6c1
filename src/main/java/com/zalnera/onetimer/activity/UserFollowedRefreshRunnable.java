/*
 * Ends the list's pull-to-refresh state, then notifies the adapter so the rows redraw from its
 * current data.
 */
package com.zalnera.onetimer.activity;

class UserFollowedRefreshRunnable implements Runnable {
    final UserFollowedActivity activity;

    UserFollowedRefreshRunnable(UserFollowedActivity userFollowedActivity) {
        activity = userFollowedActivity;
    }

    @Override
    public void run() {
        activity.pullToRefreshListView.onRefreshComplete();
        activity.adapter.notifyDataSetChanged();
    }
}
