package com.zalnera.onetimer.activity;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

/**
 * "[删除]" of the synced recording: hides its row and marks the recording for note_audio_delete on save.
 */
class ItemNoteEditClickableSpan extends MyClickableSpan {
    final ItemNoteEditActivity activity;

    ItemNoteEditClickableSpan(ItemNoteEditActivity itemNoteEditActivity, int i, boolean flag, Context context) {
        super(i, flag, context);
        activity = itemNoteEditActivity;
    }

    @Override
    public void onClick(@NonNull View view) {
        activity.syncAudioRow.setVisibility(View.GONE);
        activity.deleteAudio = true;
    }
}
