package com.zalnera.onetimer.activity;

import android.view.KeyEvent;
import android.view.View;

import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Statics;

/**
 * Enter in MapClockInActivity's search box searches the typed keyword on the selected tab (at home
 * through the map's place search, abroad through poi_abroad_search). The tabs and the clear button
 * show, the map shrinks to a third of the screen, and the centre marker gives way to the result's.
 */
class SearchKeyListener implements View.OnKeyListener {
    private final MapClockInActivity activity;

    SearchKeyListener(MapClockInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        ComMethod.hideSoftKeyBord(activity, activity.searchEdit);
        activity.keyword = activity.searchEdit.getText() == null ? "" : activity.searchEdit.getText().toString();
        if (Statics.emptyString(activity.keyword)) {
            return true;
        }
        activity.tabLayout.setVisibility(View.VISIBLE);
        activity.emptyView.setVisibility(View.GONE);
        activity.centerMarker.setVisibility(View.GONE);
        if (activity.aMap != null) {
            activity.aMap.clear();
        }
        if (activity.clearButton.getVisibility() != View.VISIBLE) {
            activity.clearButton.setVisibility(View.VISIBLE);
            activity.clearButton.setOnClickListener(activity);
            activity.animateMapLayout(1);
        }
        if (activity.searchMode == 1) {
            MapClockInActivity.requestAbroadPois(activity);
        } else {
            MapClockInActivity.searchNearbyPois(activity);
        }
        return true;
    }
}
