package com.zalnera.onetimer.activity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * Load-more handler that requests the next page of the current tab from the paging cursor.
 */
class ForceWorldLoadMoreListener implements OnLoadMoreListener {

    final ForceWorldActivity activity;

    ForceWorldLoadMoreListener(ForceWorldActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onLoadMore(RefreshLayout refreshLayout) {
        this.activity.loadNotes(this.activity.noteType);
        // The load-more indicator closes after a fixed 1000 ms delay, whatever the load outcome.
        refreshLayout.finishLoadMore(1000);
    }
}
