/*
 * Fades the adapter's like animation image from fully opaque to transparent over 200 ms.
 */
package com.zalnera.onetimer.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRunnable implements Runnable {
    final WorldNoteAdapter adapter;

    FadeOutRunnable(WorldNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // fillAfter is not set, so after the fade ends the view draws at its own alpha again.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        adapter.likeAnimImage.startAnimation(animation);
    }
}
