/*
 * Wraps one ComMethod.setAlert call on a NowDoingActivity in a Runnable, so the alert with its
 * message and color resource can be queued and shown later.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.common.ComMethod;

class AlertRunnable implements Runnable {
	private final NowDoingActivity activity;
	private final String message;
	private final int resId;

	AlertRunnable(NowDoingActivity activity, String message, int resId) {
		this.activity = activity;
		this.message = message;
		this.resId = resId;
	}

	@Override
	public void run() {
		ComMethod.setAlert(activity, message, resId);
	}
}
