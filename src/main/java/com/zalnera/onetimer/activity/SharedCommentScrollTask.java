package com.zalnera.onetimer.activity;

import android.os.Handler;

import com.heytap.mcssdk.f.c_2;

/**
 * Scrolls to the comment whose cid matches the activity's cid and highlights it after 600 ms.
 */
class SharedCommentScrollTask implements Runnable {
    final SharedItemNoteActivity.SharedItemNoteScrollHelper scroller;
    SharedCommentScrollTask(SharedItemNoteActivity.SharedItemNoteScrollHelper scroller) {
        this.scroller = scroller;
    }
    @Override
    public void run() {
        if(!c_2.f0(scroller.activity.cid) && scroller.activity.comments != null && scroller.activity.comments.size() > 0) {
            for(int i = 0; i < scroller.activity.comments.size(); i++){
                if(scroller.activity.comments.get(i).cid.equals(scroller.activity.cid)){
                    // Position i + 1 allows for one row ahead of the comments in the list view;
                    // every matching comment is scrolled to, not just the first.
                    scroller.activity.noteListView.smoothScrollToPosition(i + 1);
                    new Handler().postDelayed(new ItemHighlightRunnable(scroller.activity.commentAdapter, i + 1), 600);
                }
            }
        }
    }
}
