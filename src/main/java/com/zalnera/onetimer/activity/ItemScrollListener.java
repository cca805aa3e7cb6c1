/*
 * On each scroll, looks up the note whose audio the adapter is playing and hands its list position
 * to the adapter's pauseIfScrolledDown check. Scroll-state changes are ignored.
 */
package com.zalnera.onetimer.activity;

import android.widget.AbsListView;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.WorldNote;

class ItemScrollListener implements AbsListView.OnScrollListener {
   final ItemActivity activity;

   ItemScrollListener(ItemActivity activity) {
      this.activity = activity;
   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // The search runs only while playingNid is set and notes exist; it stops at the first note
      // whose nid matches, and with no match nothing happens.
      if (!c_2.isNullOrEmpty(this.activity.worldNoteAdapter.playingNid) && this.activity.worldNotes != null && this.activity.worldNotes.size() > 0) {
         int index = 0;

         while(true) {
            if (index >= this.activity.worldNotes.size()) {
               return;
            }

            if (((WorldNote)this.activity.worldNotes.get(index)).nid.equals(this.activity.worldNoteAdapter.playingNid)) {
               // offset by the list's header rows
               this.activity.worldNoteAdapter.pauseIfScrolledDown(this.activity.listView, index + 2);
               return;
            }

            ++index;
         }
      }

   }

   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }
}
