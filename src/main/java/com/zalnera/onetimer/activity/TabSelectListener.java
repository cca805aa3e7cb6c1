/*
 * Stores the chosen settings tab in selectedTab and lastTab, then shows its fragment; reselecting
 * a tab only updates lastTab.
 */
package com.zalnera.onetimer.activity;

import com.flyco.tablayout.listener.OnTabSelectListener;

class TabSelectListener implements OnTabSelectListener {
	private final SettingActivity activity;

	TabSelectListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabSelect(int position) {
		activity.selectedTab = position;
		if (activity.lastTab != activity.selectedTab) {
			activity.lastTab = activity.selectedTab;
		}
		// The fragment is shown even when the same position was already recorded.
		activity.showFragment(position);
	}

	@Override
	public void onTabReselect(int position) {
		if (position != activity.lastTab) activity.lastTab = position;
	}
}
