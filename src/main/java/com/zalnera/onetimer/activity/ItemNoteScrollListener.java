/*
 * On every scroll callback, while the adapter has a targetId, searches noteList for the note whose
 * nid, or rowid when nid is empty, equals that id and asks the adapter to scroll the list to it.
 */
package com.zalnera.onetimer.activity;

import android.widget.AbsListView;

import com.heytap.mcssdk.f.c_2;

class ItemNoteScrollListener implements AbsListView.OnScrollListener {
	private final ItemNoteActivity activity;

	ItemNoteScrollListener(ItemNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!c_2.isNullOrEmpty(activity.noteAdapter.targetId)) {
			if (activity.noteList != null && activity.noteList.size() > 0) {
				for (int i = 0; i < activity.noteList.size(); i++) {
					// currentNote is left pointing at the last note examined.
					activity.currentNote = activity.noteList.get(i);
					if (!c_2.isNullOrEmpty(activity.currentNote.nid)) {
						if (activity.currentNote.nid.equals(activity.noteAdapter.targetId)) {
							// List rows are one ahead of noteList indexes, so note 0 is passed as
							// row 1.
							activity.noteAdapter.scrollToPosition(activity.listView, i + 1);
							break;
						}
					} else {
						// Notes without a nid are matched on rowid instead.
						if (activity.currentNote.rowid.equals(activity.noteAdapter.targetId)) {
							activity.noteAdapter.scrollToPosition(activity.listView, i + 1);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {}
}
