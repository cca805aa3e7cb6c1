/*
 * Builds a full-width, centred TextView with vertical padding from c_2.dpToPx and adds it to the
 * component. Each state change then swaps the view's string resource, and the view itself is the
 * only state kept.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.heytap.mcssdk.f.c_2;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.zalnera.onetimer.R;

/**
 * Pull-up footer of the world feed's refresh layout: one line of text that follows the refresh
 * state.
 */
public class CustomRefreshFooter extends SimpleComponent implements RefreshFooter {
    private final TextView stateText;

    public CustomRefreshFooter(Context context) {
        // A null attribute set and style 0 mean the footer is built in code with default styling,
        // and it has no XML constructor.
        super(context, null, 0);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setPadding(0, c_2.dpToPx(context, 16.0F), 0, c_2.dpToPx(context, 16.0F));
        // Starts on the same text that onStateChanged falls back to, so the footer reads correctly
        // before the first state change.
        stateText.setText(R.string.load_more_pull);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only Loading shows the loading text. Every other state, for example ReleaseToLoad or
        // None, goes back to the pull text, and oldState is ignored.
        stateText.setText(newState == RefreshState.Loading ? R.string.load_more_loading : R.string.load_more_pull);
    }
}
