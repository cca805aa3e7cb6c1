/*
 * A clickable span in SharedItemNoteActivity that opens UserNoteActivity for one liked user,
 * passing that user's uid as the "uid" extra.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.itemlist.ItemListHelper;
import com.zalnera.onetimer.views.MyClickableSpan;

import java.util.Map;
import java.util.Objects;

class SharedCommentClickableSpan extends MyClickableSpan {
   /**
    * Holds under "position" the Integer index into activity.likeUsers for this span.
    */
   final Map spanData;
   final SharedItemNoteActivity activity;

   SharedCommentClickableSpan(SharedItemNoteActivity activity, int color, boolean underline, Context context, Map spanData) {
      super(color, underline, context);
      this.activity = activity;
      this.spanData = spanData;
   }

   public void onClick(@NonNull View view) {
      // The new intent replaces the activity's shared intent field before it is filled and
      // started.
      this.activity.intent = new Intent(this.activity, UserNoteActivity.class);
      Intent intent = this.activity.intent;
      // Throws if the position is missing or out of range, or the entry is null.
      intent.putExtra("uid", Objects.requireNonNull((ItemListHelper)this.activity.likeUsers.get((Integer)this.spanData.get("position"))).uid);
      this.activity.startActivity(this.activity.intent);
   }
}
