/*
 * A row tap passes the adapter's row id l, narrowed to int, to showCommentReply, rather than the
 * row position i. Nothing filters negative ids here.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AdapterView;

class SharedItemNoteItemClickListener implements AdapterView.OnItemClickListener {
    final SharedItemNoteActivity activity;

    SharedItemNoteItemClickListener(SharedItemNoteActivity sharedItemNoteActivity) {
        activity = sharedItemNoteActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SharedItemNoteActivity.showCommentReply(activity, (int)l);
    }
}
