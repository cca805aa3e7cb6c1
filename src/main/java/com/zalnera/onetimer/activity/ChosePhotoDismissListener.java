/*
 * When the photo activity's popup is dismissed, spins the activity's arrow image from -180 back to
 * 0 degrees around its own centre over 500 ms, speeding up as it turns.
 */
package com.zalnera.onetimer.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;

class ChosePhotoDismissListener implements PopupWindow.OnDismissListener {
  ChosePhotoDismissListener(ChosePhotoActivity activity) {
    this.activity = activity;
  }

  final ChosePhotoActivity activity;
  @Override
  public void onDismiss() {
    Animation a = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    // Fill-after keeps the arrow at 0 degrees once the animation ends instead of snapping back to
    // its start.
    a.setFillAfter(true);
    a.setDuration(500);
    a.setInterpolator(new AccelerateInterpolator());
    a.setFillAfter(true);
    activity.arrowImage.startAnimation(a);
  }
}
