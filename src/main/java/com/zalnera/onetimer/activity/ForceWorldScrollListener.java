/*
 * Runs on every scroll of the world note list. It stores the first visible position in noteCount,
 * asks the note adapter to pause the playing note once its row scrolls away, and caches the height
 * and top of the topmost child in itemRecords under its position. It then shrinks the header by
 * the offset from computeScrollOffset and fades it as it shrinks, hiding it at zero height.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.ItemRecord;

class ForceWorldScrollListener implements AbsListView.OnScrollListener {

    final ForceWorldActivity activity;

    ForceWorldScrollListener(ForceWorldActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //当前可见
        this.activity.noteCount = firstVisibleItem;
        // The search runs only while some note is playing and the note list is non-empty.
        if (!c_2.isNullOrEmpty(this.activity.noteAdapter.playingNid) && this.activity.worldNotes != null && this.activity.worldNotes.size() > 0) {
            for (int i = 0; i < this.activity.worldNotes.size(); i++) {
                if (this.activity.worldNotes.get(i).nid.equals(this.activity.noteAdapter.playingNid)) {
                    // Only the first note whose nid matches playingNid is passed on; the loop
                    // stops there.
                    this.activity.noteAdapter.pauseIfScrolledUp(this.activity.mainList, i + 1);
                    break;
                }
            }
        }
        // 记录顶部item的高度和top值
        View topItemView = view.getChildAt(0); // 滚动过程中顶部第一个 item
        // getChildAt(0) is null when the list has no laid-out children, and then nothing is
        // recorded or resized.
        if (topItemView != null) {
            ItemRecord itemRecord = (ItemRecord) this.activity.itemRecords.get(firstVisibleItem);
            // The first time a position is seen, a new record is made; later scrolls overwrite the
            // same record's fields.
            if (itemRecord == null) itemRecord = new ItemRecord();
            itemRecord.height = topItemView.getHeight();
            itemRecord.top = topItemView.getTop();
            this.activity.itemRecords.append(firstVisibleItem, itemRecord);

            // 悬浮条需要的滑动距离
            int distance = ForceWorldActivity.computeScrollOffset(this.activity);
            int headHeight = this.activity.headerView.getHeight();
            // A distance of zero or less leaves the header's height and alpha as they are.
            if (distance > 0) { // 有悬浮条需要滑动效果
                ViewGroup.LayoutParams layoutParams = this.activity.headerView.getLayoutParams();
                // Example: header 150 px and distance 60 give height 90 and alpha 0.9; distance
                // 200 gives -50, which is clamped to 0 with alpha 0.
                layoutParams.height = (headHeight - distance);
                if (layoutParams.height <= 0) {
                    layoutParams.height = 0;
                    this.activity.headerView.setAlpha(0f);
                } else {
                    this.activity.headerView.setAlpha((float) (layoutParams.height / 100.0));
                }
                // The changed params are set back so the view is laid out again with the new
                // height.
                this.activity.headerView.setLayoutParams(layoutParams);
            }
        }
    }
}
