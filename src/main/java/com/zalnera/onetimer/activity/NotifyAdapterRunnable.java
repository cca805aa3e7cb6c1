/*
 * Runnable that calls notifyDataSetChanged on ForceWorldActivity's noteAdapter, so the refresh can
 * be posted to the UI thread.
 */
package com.zalnera.onetimer.activity;

class NotifyAdapterRunnable implements Runnable {
	private final ForceWorldActivity activity;

	NotifyAdapterRunnable(ForceWorldActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.noteAdapter.notifyDataSetChanged();
	}
}
