/*
 * Closes the private chat's emoji panel whenever the message list's scroll state changes, keeping
 * the panel's visibility, its toggle icon and the emojiPanelShown flag in agreement.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AbsListView;

import com.zalnera.onetimer.R;

class PrivateChatScrollListener implements AbsListView.OnScrollListener {

    final PrivateChatActivity activity;

    PrivateChatScrollListener(PrivateChatActivity act) {
        activity = act;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every state change, including the return to idle, so a fling both starts and
        // ends with the panel hidden.
        activity.emojiPanel.setVisibility(View.GONE);
        activity.emojiToggle.setImageResource(R.drawable.icons8_happy);
        activity.emojiPanelShown = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
