package com.zalnera.onetimer.activity;

/**
 * Finishes the pull-refresh and redraws the followed list.
 */
class UserFollowedRefreshRunnable implements Runnable {
    final UserFollowedListLoader holder;

    UserFollowedRefreshRunnable(UserFollowedListLoader userFollowedListLoader) {
        holder = userFollowedListLoader;
    }

    @Override
    public void run() {
        holder.activity.pullListView.onRefreshComplete();
        holder.activity.adapter.notifyDataSetChanged();
    }
}
