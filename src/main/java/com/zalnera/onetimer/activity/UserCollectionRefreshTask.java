package com.zalnera.onetimer.activity;

/**
 * Finishes the pull-to-refresh and redraws the collection list.
 */
class UserCollectionRefreshTask implements Runnable {
    final UserCollectionActivity.CollectionCallback activity;

    UserCollectionRefreshTask(UserCollectionActivity.CollectionCallback callback) {
        this.activity = callback;
    }

    @Override
    public void run() {
        this.activity.userCollectionActivity.pullToRefreshList.onRefreshComplete();
        this.activity.userCollectionActivity.adapter.notifyDataSetChanged();
    }
}
