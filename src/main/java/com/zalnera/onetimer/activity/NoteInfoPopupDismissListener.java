/*
 * When a popup closes, sets ItemNoteInfoActivity's window background alpha back to 1.0 through
 * ComMethod.backgroundAlpha, restoring full opacity.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class NoteInfoPopupDismissListener implements PopupWindow.OnDismissListener {
   final ItemNoteInfoActivity activity;

   NoteInfoPopupDismissListener(ItemNoteInfoActivity activity) {
      this.activity = activity;
   }

   public void onDismiss() {
      ComMethod.backgroundAlpha(1.0F, this.activity.getWindow());
   }
}
