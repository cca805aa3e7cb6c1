/*
 * Runnable that ends the pull-to-refresh animation and then redraws the list from the adapter's
 * current data.
 */
package com.zalnera.onetimer.activity;

class UserCollectionRefreshTask implements Runnable {
    final UserCollectionActivity activity;

    UserCollectionRefreshTask(UserCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.pullToRefreshListView.onRefreshComplete();
        this.activity.adapter.notifyDataSetChanged();
    }
}
