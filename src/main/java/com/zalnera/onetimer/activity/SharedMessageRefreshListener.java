/*
 * Pull-to-refresh handler for the shared message list: every pull calls the activity's
 * loadMessages with 1.
 */
package com.zalnera.onetimer.activity;

import android.widget.ListView;

import com.zalnera.pulltoRefresh.PullToRefreshBase;

class SharedMessageRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final SharedMessageActivity activity;

    SharedMessageRefreshListener(SharedMessageActivity act) {
        activity = act;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadMessages(1);
    }
}
