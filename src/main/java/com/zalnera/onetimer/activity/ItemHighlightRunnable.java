/*
 * Briefly highlights one row of the activity's note list. When run, it finds the view for the
 * stored position, but only if that row is on screen. It then animates the view's background color
 * from the first value to the second over two seconds.
 */
package com.zalnera.onetimer.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;

class ItemHighlightRunnable implements Runnable {
    final SharedItemNoteActivity activity;
    final int position;

    ItemHighlightRunnable(SharedItemNoteActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void run() {
        int firstPosition = activity.noteListView.getFirstVisiblePosition();
        int lastPosition = activity.noteListView.getLastVisiblePosition();
        View view = null;
        // getChildAt counts only visible children, so the position is offset by the first visible
        // one; for example, first visible 10 and position 12 give child 2.
        if (position >= firstPosition && position <= lastPosition) {
            view = activity.noteListView.getChildAt(position-firstPosition);
        }
        if (view != null) {
            ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor",
                    new int[]{Color.parseColor("#F5F0DC"),Color.parseColor("#F1F2F3")});
            animator.setDuration(2000);
            // Blends each color channel separately, so the fade stays between the two colors
            // instead of stepping through unrelated integer values.
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
        }
    }
}
