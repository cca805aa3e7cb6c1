/*
 * Closes the comment UI whenever the note list's scroll state changes. It hides the emoji panel
 * and resets its toggle icon, clears the input, hides the mask and input layout, sets the status
 * bar back to white and hides the keyboard.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AbsListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;

class SharedItemScrollListener implements AbsListView.OnScrollListener {

    final SharedItemNoteActivity activity;

    SharedItemScrollListener(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The flag and the icon are reset together so the next emoji toggle starts from the closed
        // state.
        this.activity.emojiShown = false;
        this.activity.emojiToggle.setImageResource(R.drawable.chat_icon_emoji);
        this.activity.emojiPanel.setVisibility(View.GONE);
        // Any comment typed but not sent is discarded here.
        this.activity.commentInput.setText("");
        this.activity.commentMask.setVisibility(View.GONE);
        this.activity.commentInputLayout.setVisibility(View.GONE);
        ImmersionBar.with(this.activity).statusBarColor(R.color.white).init();
        ComMethod.hideSoftKeyBord(this.activity, this.activity.noteListView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
