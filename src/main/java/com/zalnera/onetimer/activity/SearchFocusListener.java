package com.zalnera.onetimer.activity;

import android.view.View;

/**
 * While MapClockInActivity's search box has the focus, settled camera moves only refresh the
 * list (no lookup of the centre); cancel and clear turn the lookup back on.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    private final MapClockInActivity activity;

    SearchFocusListener(MapClockInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.suppressCameraChange = true;
        }
    }
}
