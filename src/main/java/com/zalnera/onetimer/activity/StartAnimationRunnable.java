/*
 * Defers starting the given AnimationDrawable until this Runnable is run, for example after being
 * posted to a view.
 */
package com.zalnera.onetimer.activity;

import android.graphics.drawable.AnimationDrawable;

class StartAnimationRunnable implements Runnable {
	private final AnimationDrawable drawable;

	StartAnimationRunnable(PrivateChatActivity activity, AnimationDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void run() {
		drawable.start();
	}
}
