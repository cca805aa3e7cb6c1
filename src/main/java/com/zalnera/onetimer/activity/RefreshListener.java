/*
 * Reloads the user's notes through UserNoteActivity.loadNotes each time the pull-to-refresh list
 * is pulled.
 */
package com.zalnera.onetimer.activity;

import android.widget.ListView;

import com.zalnera.pulltoRefresh.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final UserNoteActivity activity;

	RefreshListener(UserNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		activity.loadNotes();
	}
}
