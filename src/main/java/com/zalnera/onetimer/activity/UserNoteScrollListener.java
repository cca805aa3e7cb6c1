/*
 * Drives the user notes screen as the list scrolls. While a note is playing, its list row is
 * passed to the adapter's pauseIfScrolledDown. The height and top of the first visible row are
 * stored in itemRecords. The activity's computed scroll offset then shrinks the header, moves the
 * spacer below it, and fades between the header layout and the nickname label.
 */
package com.zalnera.onetimer.activity;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.ItemRecord;

class UserNoteScrollListener implements AbsListView.OnScrollListener {
	private final UserNoteActivity activity;

	UserNoteScrollListener(UserNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// c_2.isNullOrEmpty is treated as an empty check here; nothing is paused while no note is playing.
		if (!c_2.isNullOrEmpty(activity.notesAdapter.playingNid)) {
			if (activity.notes != null && activity.notes.size() > 0) {
				for (int i = 0; i < activity.notes.size(); i++) {
					if (activity.notes.get(i).nid.equals(activity.notesAdapter.playingNid)) {
						// List rows are two ahead of notes indexes, so note 0 is passed as row 2.
						activity.notesAdapter.pauseIfScrolledDown(activity.listView, i + 2);
						break;
					}
				}
			}
		}
		// noteCount tracks the first visible position, not a number of notes.
		activity.noteCount = firstVisibleItem;
		final View topChild = absListView.getChildAt(0);
		if (topChild != null) {
			SparseArray<ItemRecord> itemRecords = activity.itemRecords;
			ItemRecord itemRecord = itemRecords.get(firstVisibleItem);
			// Each first-visible position keeps one record that is updated on later scrolls; it is
			// stored before computeScrollOffset runs.
			if (itemRecord == null) itemRecord = new ItemRecord();
			itemRecord.height = topChild.getHeight();
			itemRecord.top = topChild.getTop();
			itemRecords.append(firstVisibleItem, itemRecord);
			int firstViewTop = UserNoteActivity.computeScrollOffset(activity);
			int hh = ComMethod.getStatusBarHeight(activity);
			int bh = c_2.dpToPx(activity, 44.0F);
			// A zero or negative offset leaves the header, spacer and alphas untouched.
			if (firstViewTop > 0) {
				ViewGroup.LayoutParams lp = activity.headerContainer.getLayoutParams();
				// The header shrinks by the offset: thumbHeight 600 and offset 100 give 500.
				lp.height = activity.thumbHeight - firstViewTop;
				ConstraintLayout.LayoutParams mp2 = (ConstraintLayout.LayoutParams) activity.headerSpace.getLayoutParams();
				float ratio;
				// Once the header would be no taller than the status bar plus the 44 bar plus 20,
				// the spacer is pinned just below the bars, setLayoutParams is not called on the
				// header, and the header layout fades to 0 while the nickname shows fully.
				if (lp.height <= hh + bh + 20) {
					mp2.setMargins(0, hh + bh, 0, 0);
					ratio = 0f;
				} else {
					mp2.setMargins(0, lp.height, 0, 0);
					activity.headerContainer.setLayoutParams(lp);
					// The ratio divides c_2.pxToDp of the header height by hh + bh: a result of
					// 150 with hh + bh = 200 gives 0.75, so the header layout is at 0.75 alpha and
					// the nickname at 0.25.
					ratio = (float) ((double) c_2.pxToDp(activity, lp.height) / (hh + bh));
				}
				activity.headerSpace.setLayoutParams(mp2);
				activity.headerLayout.setAlpha(ratio);
				activity.nicknameLabel.setAlpha((float) (1f - ratio));
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {}
}
