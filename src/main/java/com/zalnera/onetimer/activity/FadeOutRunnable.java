/*
 * A Runnable that fades the activity's likeAnimImage from fully opaque to transparent over 200 ms.
 */
package com.zalnera.onetimer.activity;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRunnable implements Runnable {

    final ItemNoteInfoActivity activity;

    FadeOutRunnable(ItemNoteInfoActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // No fillAfter is set, so the image is drawn at its own alpha again once the animation
        // ends.
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(200);
        activity.likeAnimImage.startAnimation(alpha);
    }
}
