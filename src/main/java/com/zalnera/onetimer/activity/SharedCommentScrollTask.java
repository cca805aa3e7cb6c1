/*
 * Scrolls the shared note list to the comment whose cid matches the activity's cid and, 600 ms
 * later, highlights that row.
 */
package com.zalnera.onetimer.activity;

import android.os.Handler;

import com.heytap.mcssdk.f.c_2;

class SharedCommentScrollTask implements Runnable {
    final SharedItemNoteActivity activity;
    SharedCommentScrollTask(SharedItemNoteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if(!c_2.isNullOrEmpty(activity.cid) && activity.comments != null && activity.comments.size() > 0) {
            for(int i = 0; i < activity.comments.size(); i++){
                if(activity.comments.get(i).cid.equals(activity.cid)){
                    // List positions are one ahead of comment indexes, so comment 0 sits at
                    // position 1.
                    activity.noteListView.smoothScrollToPosition(i + 1);
                    new Handler().postDelayed(new ItemHighlightRunnable(activity, i + 1), 600);
                }
            }
        }
    }
}
