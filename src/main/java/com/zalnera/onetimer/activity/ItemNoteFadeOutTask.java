/*
 * Runnable that fades the adapter's fadeView from fully opaque to transparent over 200 ms.
 */
package com.zalnera.onetimer.activity;

import android.view.animation.AlphaAnimation;

class ItemNoteFadeOutTask implements Runnable {

    final ItemNoteActivity.NoteListAdapter adapter;

    ItemNoteFadeOutTask(ItemNoteActivity.NoteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // No fill-after is set, so when the animation ends the view is drawn at its own alpha
        // again.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        this.adapter.fadeView.startAnimation(alphaAnimation);
    }
}
