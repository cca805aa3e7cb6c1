package com.zalnera.onetimer.activity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Refresh handler that clears the keyword and reloads the current page.
 */
class ForceWorldRefreshListener implements OnRefreshListener {

    final ForceWorldActivity activity;

    ForceWorldRefreshListener(ForceWorldActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onRefresh(RefreshLayout refreshLayout) {
        // The search keyword is cleared first so loadPage uses no filter.
        this.activity.keyword = "";
        this.activity.loadPage(this.activity.page);
        // The refresh indicator is ended immediately, not when loading finishes.
        refreshLayout.finishRefresh();
    }
}
