/*
 * When the main activity's popup is dismissed, sets the window's background alpha back to 1f
 * through ComMethod.backgroundAlpha.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class MainPopupDismissListener implements PopupWindow.OnDismissListener {
  MainPopupDismissListener(MainActivity activity) {
    this.activity = activity;
  }

  final MainActivity activity;
  @Override
  public void onDismiss() {
    ComMethod.backgroundAlpha(1f, activity.getWindow());
  }
}
