/*
 * Fades the like icon from fully visible to invisible over 200 ms; without fill-after, the icon
 * shows again once the animation ends.
 */
package com.zalnera.onetimer.activity;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class SharedItemFadeTask implements Runnable {
    final SharedItemNoteActivity activity;
    SharedItemFadeTask(SharedItemNoteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        activity.likeIcon.startAnimation(alphaAnimation);
    }
}
