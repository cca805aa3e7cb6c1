/*
 * Runnable that starts the activity's animation when run; animation must already be set by then.
 */
package com.zalnera.onetimer.activity;

class InteractiveStartRunnable implements Runnable {
    final InteractiveActivity activity;

    InteractiveStartRunnable(InteractiveActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.animation.start();
    }
}
