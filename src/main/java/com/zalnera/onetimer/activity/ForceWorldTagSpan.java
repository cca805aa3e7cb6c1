/*
 * A clickable span for one world tag. A click opens ItemActivity and passes the tag's name as the
 * tag_name extra, looking the tag up by index in the owning activity's worldTags list.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.model.WorldTag;
import com.zalnera.onetimer.views.MyClickableSpan;

class ForceWorldTagSpan extends MyClickableSpan {
    /**
     * The position in owner.activity.worldTags that is read at click time, so that list must still
     * hold this index when the span is clicked.
     */
    final int tagIndex;

    ForceWorldTagSpan(ForceWorldTagsCallback tagsCallback, int i, boolean flag, Context context, int j) {
        super(i, flag, context);
        owner = tagsCallback;
        tagIndex = j;
    }
    final ForceWorldTagsCallback owner;

    @Override
    public void onClick(@NonNull View view) {
        owner.activity.intent = new Intent(owner.activity, ItemActivity.class);
        owner.activity.intent.putExtra("tag_name", ((WorldTag) owner.activity.worldTags.get(tagIndex)).name);
        owner.activity.startActivity(owner.activity.intent);
    }
}
