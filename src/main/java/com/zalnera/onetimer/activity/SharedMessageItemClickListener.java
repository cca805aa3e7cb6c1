/*
 * Opens SharedItemNoteActivity for the tapped shared message, passing its nid and cid as extras.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnera.onetimer.model.SharedMessage;

class SharedMessageItemClickListener implements AdapterView.OnItemClickListener {
   final SharedMessageActivity activity;

   SharedMessageItemClickListener(SharedMessageActivity activity) {
      this.activity = activity;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The row id, not the position, indexes messages; rows reporting id -1, such as ListView
      // headers, are skipped.
      position = (int)id;
      if (position > -1) {
         SharedMessage message = (SharedMessage)this.activity.messages.get(position);
         Intent intent = new Intent(this.activity, SharedItemNoteActivity.class);
         intent.putExtra("nid", message.nid);
         intent.putExtra("cid", message.cid);
         this.activity.startActivity(intent);
      }

   }
}
