package com.zalnera.onetimer.activity;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

/**
 * Hides the tip and records that it was dismissed.
 */
class ItemNoteEditClickableSpan extends MyClickableSpan {
    final ItemNoteEditActivity activity;

    ItemNoteEditClickableSpan(ItemNoteEditActivity itemNoteEditActivity, int i, boolean flag, Context context) {
        super(i, flag, context);
        activity = itemNoteEditActivity;
    }

    @Override
    public void onClick(@NonNull View view) {
        activity.tipLayout.setVisibility(8);
        activity.tipDismissed = true;
    }
}
