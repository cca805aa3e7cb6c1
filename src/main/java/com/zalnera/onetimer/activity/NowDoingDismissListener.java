/*
 * When a NowDoingActivity popup closes, hides the owner's overlay view and reapplies the bar
 * setup: white status bar, hidden navigation bar, white navigation bar color.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;

class NowDoingDismissListener implements PopupWindow.OnDismissListener {
	private final NowDoingActivity.ItemAdapter adapter;

	NowDoingDismissListener(NowDoingActivity.ItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDismiss() {
		adapter.owner.overlayView.setVisibility(View.GONE);
		// The chained settings take effect only when init() is called.
		ImmersionBar.with(adapter.owner).statusBarColor(R.color.white).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).navigationBarColor(R.color.white).init();
	}
}
