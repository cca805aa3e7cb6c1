/*
 * When the item activity's popup closes, sets the window's background alpha back to 1f through
 * ComMethod.backgroundAlpha.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class ItemActivityDismissListener implements PopupWindow.OnDismissListener {
  ItemActivityDismissListener(ItemActivity activity) {
    this.activity = activity;
  }

  final ItemActivity activity;
  @Override
  public void onDismiss() {
    ComMethod.backgroundAlpha(1f, activity.getWindow());
  }
}
