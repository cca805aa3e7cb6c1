/*
 * Selecting a tab stores its position as the note type, clears lastPostTime and reloads notes for
 * that type; reselecting does nothing.
 */
package com.zalnera.onetimer.activity;

import com.flyco.tablayout.listener.OnTabSelectListener;

class ItemTabSelectListener implements OnTabSelectListener {
   final ItemActivity activity;

   ItemTabSelectListener(ItemActivity activity) {
      this.activity = activity;
   }

   public void onTabReselect(int position) {
   }

   public void onTabSelect(int position) {
      this.activity.type = position;
      this.activity.lastPostTime = "";
      this.activity.loadNotes(this.activity.type);
   }
}
