package com.zalnera.onetimer.activity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Refresh handler that clears the paging cursor and reloads the current tab.
 */
class ForceWorldRefreshListener implements OnRefreshListener {

    final ForceWorldActivity activity;

    ForceWorldRefreshListener(ForceWorldActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onRefresh(RefreshLayout refreshLayout) {
        // The paging cursor is cleared first so loadNotes asks for the first page again.
        this.activity.lastPostTime = "";
        this.activity.loadNotes(this.activity.noteType);
        // The refresh indicator is ended immediately, not when loading finishes.
        refreshLayout.finishRefresh();
    }
}
