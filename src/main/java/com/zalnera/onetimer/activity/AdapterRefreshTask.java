package com.zalnera.onetimer.activity;

/**
 * Refreshes MapClockInActivity's place list once the camera has settled.
 */
class AdapterRefreshTask implements Runnable {
    private final MapClockInActivity activity;

    AdapterRefreshTask(MapClockInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
