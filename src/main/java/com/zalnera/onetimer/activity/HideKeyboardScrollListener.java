/*
 * Hides the soft keyboard of the note editor's content field as soon as the user starts dragging
 * the list; flings and the idle state leave it alone.
 */
package com.zalnera.onetimer.activity;

import android.widget.AbsListView;

import com.zalnera.onetimer.common.ComMethod;

class HideKeyboardScrollListener implements AbsListView.OnScrollListener {
	private final ItemNoteEditActivity activity;

	HideKeyboardScrollListener(ItemNoteEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
			ComMethod.hideSoftKeyBord(activity, activity.contentEdit);
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}
}
