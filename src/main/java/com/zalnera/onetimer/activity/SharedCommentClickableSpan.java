package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.itemlist.ItemListHelper;
import com.zalnera.onetimer.views.MyClickableSpan;

import java.util.Map;
import java.util.Objects;

/**
 * Clickable span in a shared note comment that opens a user note screen.
 */
class SharedCommentClickableSpan extends MyClickableSpan {
   final Map spanData;
   final SharedItemNoteActivity.SharedItemNoteScrollHelper scrollHelper;

   /**
    * spanData must hold an Integer under "position", used to look up likeUsers.
    */
   SharedCommentClickableSpan(SharedItemNoteActivity.SharedItemNoteScrollHelper scrollHelper, int color, boolean underline, Context context, Map spanData) {
      super(color, underline, context);
      this.scrollHelper = scrollHelper;
      this.spanData = spanData;
   }

   public void onClick(@NonNull View view) {
      this.scrollHelper.activity.intent = new Intent(this.scrollHelper.activity, UserNoteActivity.class);
      Intent intent = this.scrollHelper.activity.intent;
      // Throws if the position is missing or out of range, or the entry is null; the intent still
      // gets a null uid.
      Objects.requireNonNull((ItemListHelper)this.scrollHelper.activity.likeUsers.get((Integer)this.spanData.get("position")));
      intent.putExtra("uid", (String)null);
      this.scrollHelper.activity.startActivity(this.scrollHelper.activity.intent);
   }
}
